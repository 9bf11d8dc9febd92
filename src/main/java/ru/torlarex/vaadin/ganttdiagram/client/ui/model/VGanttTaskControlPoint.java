/*
 * Plain holder of an id, a double position and tooltip text in public fields.
 */
package ru.torlarex.vaadin.ganttdiagram.client.ui.model;

public class VGanttTaskControlPoint {

    public long id;
    public double position;
    public String tooltipText;

    public VGanttTaskControlPoint() {
    }

}
