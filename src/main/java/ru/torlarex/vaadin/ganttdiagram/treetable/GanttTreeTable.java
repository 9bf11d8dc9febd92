/*
 * Serves as the tree-table half of a Gantt diagram and ties its paints, client events and cell
 * text to the GanttDiagram it was built with. Each paint adds the diagram's UUID, a one-shot
 * column-resize flag and an immediate attribute to the base table's output. When the client
 * toggles a row or asks for a redraw, the collapsed state is copied into the GanttTask and the
 * diagram's canvas reloads its data. Cell text goes through the model's formatter for that column,
 * if it has one.
 */
package ru.torlarex.vaadin.ganttdiagram.treetable;

import com.vaadin.data.Container;
import com.vaadin.data.Property;
import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.terminal.gwt.client.ui.VGanttTreeTable;
import com.vaadin.ui.ClientWidget;
import com.vaadin.ui.TreeTable;

import java.util.Map;

import ru.torlarex.vaadin.ganttdiagram.GanttColumnFormatter;
import ru.torlarex.vaadin.ganttdiagram.GanttDiagram;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

@ClientWidget(VGanttTreeTable.class)
public class GanttTreeTable extends TreeTable
{
    private GanttDiagram diagram;
    
    /**
     * Set by the resize listener and cleared by paintContent, so one paint reports each burst of
     * resizes.
     */
    private boolean     columnResized   = false;


    public GanttTreeTable(GanttDiagram diagram) {
        super();
        
        this.enableContentRefreshing(true);
        this.diagram = diagram;
        // Only this constructor registers the resize listener, so tables built with the other two
        // never send a true columnResized.
        this.addListener(new ColumnResizeListener()
        {
            @Override
            public void columnResize(ColumnResizeEvent event)
            {
                // The flag goes out with the next paint only, and requestRepaintAll makes that
                // paint happen.
                columnResized = true;
                requestRepaintAll();
            }
        });
    }

    public GanttTreeTable(String caption, GanttDiagram diagram) {
        super(caption);
        this.enableContentRefreshing(true);
        this.diagram = diagram;
    }

    public GanttTreeTable(String caption, Container dataSource, GanttDiagram diagram) {
        super(caption, dataSource);
        this.enableContentRefreshing(true);
        this.diagram = diagram;
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException
    {
        super.paintContent(target);

        target.addAttribute("uuid", diagram.getUUID());
        target.addAttribute("columnResized", columnResized);
        // Cleared right after being written, so later paints send false until the next resize.
        columnResized = false;
        // Sent as true on every paint, whatever setImmediate was given.
        target.addAttribute("immediate", true);
    }

    @Override
    public void changeVariables(Object source, Map<String, Object> variables)
    {
        super.changeVariables(source, variables);
        
        // This runs after super.changeVariables, so isCollapsed reads the row's state as the base
        // class left it; rows whose item id is not a GanttTask are ignored.
        if(variables.containsKey("toggleCollapsed"))
        {
            String key = (String) variables.get("toggleCollapsed");
            Object itemId = itemIdMapper.get(key);
            if(itemId instanceof GanttTask)
            {
                GanttTask task = (GanttTask) itemId;
                task.setCollapsed(isCollapsed(itemId));
                diagram.ganttCanvas.refreshData();
            }
        }
        
        if(variables.containsKey("redrawCanvas"))
        {
            Boolean redraw = (Boolean) variables.get("redrawCanvas");
            if(redraw)
                diagram.ganttCanvas.refreshData();
        }
    }

    @Override
    protected String formatPropertyValue(Object rowId, Object colId, Property property)
    {
        // A formatter is used only when the model has one for this column and the value is an
        // instance of the property's type; a null value fails isInstance and gets the base table's
        // formatting.
        GanttColumnFormatter columnFormat = diagram.getModel().getColumnFormatter((String)colId);
        if(columnFormat != null && property.getType().isInstance(property.getValue()))
        {
            return columnFormat.formatValue((String)colId, property.getValue());
        }
        
        return super.formatPropertyValue(rowId, colId, property);
    }
    
    public GanttDiagram getDiagram()
    {
        return diagram;
    }
}
