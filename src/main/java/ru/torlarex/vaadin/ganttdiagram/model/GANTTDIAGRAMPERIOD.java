/*
 * The time units a chart column can span, from minute to year.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

public enum GANTTDIAGRAMPERIOD
{
	MINUTE, HOUR, DAY, WEEK, MONTH, QUARTER, YEAR
}
