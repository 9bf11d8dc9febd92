package ru.torlarex.vaadin.ganttdiagram.model;

/**
 * Which end of the dependent task is tied to which end of the task it depends on.
 */
public enum GANTTDEPENDENCYTYPE
{
	BEGIN_BEGIN, BEGIN_END, END_BEGIN, END_END
}
