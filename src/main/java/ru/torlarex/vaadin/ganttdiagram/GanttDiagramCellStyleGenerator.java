/*
 * Callback for styling a GanttDiagram: one method for a table row, a cell overload each for
 * prebuilt and named columns, and three for the diagram cell, the task and its complete state.
 */
package ru.torlarex.vaadin.ganttdiagram;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

public interface GanttDiagramCellStyleGenerator {

    public String getRowStyle(GanttDiagram diagram, GanttTask task);

    public String getCellStyle(GanttDiagram diagram, GanttTask task, GANTTCOLUMN column);
    public String getCellStyle(GanttDiagram diagram, GanttTask task, String column);

    public String getDiagramCellStyle(GanttDiagram diagram, GanttTask task);
    public String getDiagramTaskStyle(GanttDiagram diagram, GanttTask task);
    public String getDiagramTaskCompleteStyle(GanttDiagram diagram, GanttTask task);
}
