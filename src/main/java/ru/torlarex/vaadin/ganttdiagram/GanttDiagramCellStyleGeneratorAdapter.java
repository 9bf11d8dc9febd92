/*
 * Implements every GanttDiagramCellStyleGenerator method by returning null, so a subclass
 * overrides only the styles it needs and inherits null for the rest. An instance passed to
 * setGanttDiagramCellStyleGenerator is wrapped in GanttTreeTableCellStyleGenerator before the
 * table uses it.
 */
package ru.torlarex.vaadin.ganttdiagram;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

public class GanttDiagramCellStyleGeneratorAdapter implements GanttDiagramCellStyleGenerator {

    @Override
    public String getRowStyle(GanttDiagram diagram, GanttTask task) {
        return null;
    }

    @Override
    public String getCellStyle(GanttDiagram diagram, GanttTask task, GANTTCOLUMN column) {
        return null;
    }

    @Override
    public String getCellStyle(GanttDiagram diagram, GanttTask task, String column) {
        return null;
    }

    @Override
    public String getDiagramCellStyle(GanttDiagram diagram, GanttTask task) {
        return null;
    }

    @Override
    public String getDiagramTaskStyle(GanttDiagram diagram, GanttTask task) {
        return null;
    }

    @Override
    public String getDiagramTaskCompleteStyle(GanttDiagram diagram, GanttTask task) {
        return null;
    }
}
