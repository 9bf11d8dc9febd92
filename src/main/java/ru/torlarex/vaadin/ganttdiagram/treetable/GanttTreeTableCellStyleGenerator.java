/*
 * Adapts the table's style callbacks to a GanttDiagramCellStyleGenerator and passes the diagram
 * along with every call.
 */
package ru.torlarex.vaadin.ganttdiagram.treetable;

import com.vaadin.ui.Table;

import ru.torlarex.vaadin.ganttdiagram.GanttDiagram;
import ru.torlarex.vaadin.ganttdiagram.GanttDiagramCellStyleGenerator;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

public class GanttTreeTableCellStyleGenerator implements Table.CellStyleGenerator
{
    private GanttDiagram                diagram;
    private GanttDiagramCellStyleGenerator   generator;

    public GanttTreeTableCellStyleGenerator(GanttDiagram diagram, GanttDiagramCellStyleGenerator generator)
    {
        this.diagram = diagram;
        this.generator = generator;
    }

    @Override
    public String getStyle(Object itemId, Object propertyId)
    {
        // A null property id is the table asking for a row style.
        if(propertyId == null)
            return generator.getRowStyle(diagram, (GanttTask)itemId);
        // Ids that match a GANTTCOLUMN go to the enum overload, and any other id goes to the
        // String overload; every item id is cast to GanttTask, so the container must use tasks as
        // ids.
        for(GANTTCOLUMN column:GANTTCOLUMN.values())
        {
            if(column.getId().equals(propertyId))
                return generator.getCellStyle(diagram, (GanttTask)itemId, column);
        }
        return generator.getCellStyle(diagram, (GanttTask)itemId, (String) propertyId);
    }

}
