package ru.torlarex.vaadin.ganttdiagram.client.ui.model;

import java.util.LinkedList;
import java.util.List;

/**
 * Plain data holder of one chart row. Columns are counted in periods of the chart's scale.
 */
public class VGanttTask {

    public long id;
    public int rowNumber;
    public double startColumn;
    public double endColumn;
    public double complete;
    public boolean composite;
    public boolean autoCalculation;
    public String tooltipText;
    public List<VGanttTaskControlPoint> controlPoints = new LinkedList<VGanttTaskControlPoint>();
    public List<VGanttDependecy> dependencies = new LinkedList<VGanttDependecy>();

    public VGanttTask() {
    }

}
