/*
 * Server-side chart component that sends the header and the task rows to its client widget. The
 * constructor listens for repaint requests of the diagram's tree table; those requests, refresh
 * and refreshData set the redraw flags and request a repaint. paintContent rebuilds the header
 * from the model's start, end and scale and the rows from the model, writes them as nested tags
 * together with the flags, then clears the flags. changeVariables answers the client: editTask
 * opens the edit window for the task with that id, and showContextMenu opens a scale menu at the
 * given point.
 */
package ru.torlarex.vaadin.ganttdiagram.canvas;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.terminal.Paintable;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.ClientWidget;
import com.vaadin.ui.Window;

import java.util.Map;

import ru.torlarex.vaadin.ganttdiagram.GanttDiagram;
import ru.torlarex.vaadin.ganttdiagram.client.ui.VGanttDiagramCanvas;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttDependecy;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTask;
import ru.torlarex.vaadin.ganttdiagram.client.ui.model.VGanttTaskControlPoint;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * The chart beside the diagram's tree table: its header and one row per visible task.
 */
@ClientWidget(VGanttDiagramCanvas.class)
public class GanttDiagramCanvas extends AbstractComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Read on every paint to build the header and sent to the client by name; assigning it does
     * not request a repaint by itself.
     */
    public GANTTDIAGRAMSCALE scale = GANTTDIAGRAMSCALE.DAY;

    /**
     * Rebuilt from the model on every paint, so its lists hold only the last build.
     */
    public GanttDiagramCanvasHeader header = new GanttDiagramCanvasHeader();

    private GanttDiagram diagram;

    private GanttDiagramCanvasTasks tasks = new GanttDiagramCanvasTasks(this);

    /**
     * Both start true so the first paint draws everything; paintContent resets all three flags
     * after each paint.
     */
    private boolean redrawHeader = true;
    private boolean redrawBody = true;
    /**
     * Set only by a repaint request of the tree table, telling the client to wait for that table.
     */
    private boolean markTreeTableDirty = false;

    public GanttDiagramCanvas(GanttDiagram diagram)
    {
        this.diagram = diagram;
        setSizeFull();
        // Whenever the tree table changes, the chart is painted in the same response and waits on
        // the client until the table's rows are there.
        diagram.treeTable.addListener(new Paintable.RepaintRequestListener()
        {
            @Override
            public void repaintRequested(Paintable.RepaintRequestEvent event)
            {
                // refresh sets both redraw flags and requests a repaint, so the table and the
                // chart go out in the same response.
                markTreeTableDirty = true;
                refresh();
            }
        });
    }

    public GanttDiagram getDiagram()
    {
        return diagram;
    }

    /**
     * Redraws the header and the bars.
     */
    public void refresh()
    {
        redrawHeader = true;
        refreshData();
    }

    /**
     * Redraws the bars.
     */
    public void refreshData()
    {
        redrawBody = true;
        requestRepaint();
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException
    {
        super.paintContent(target);
        GanttDiagramModel model = diagram.getModel();
        target.addAttribute("empty", model == null);
        if (model != null)
        {
            // The header and the tasks are rebuilt even when the redraw flags are false, because
            // their attributes are always written.
            header.build(model.getStartTime(), model.getEndTime(), scale);
            tasks.buildTasks(model);
            target.startTag("ganntDiagramm");
            target.addAttribute("uuid", diagram.getUUID());
            target.addAttribute("redrawHeader", redrawHeader);
            target.addAttribute("redrawBody", redrawBody);
            target.addAttribute("columnCount", header.columnCount);
            // The spans sum to columnCount: five day columns with three in one month give two top
            // labels and spans [3, 2].
            target.addAttribute("topHeaderSpans", header.topHeaderSpans.toArray());
            target.addAttribute("topHeader", header.topHeader.toArray());
            target.addAttribute("bottomHeader", header.bottomHeader.toArray());
            target.addAttribute("scale", scale.name());
            // A full repaint paints the table before the chart, so the chart must not wait then.
            target.addAttribute("markTreeTableDirty", markTreeTableDirty && !target.isFullRepaint());
            // Each task tag nests its control points first and then its dependencies.
            for (VGanttTask task : tasks.vGanttTasks)
            {
                target.startTag("ganttTask");
                target.addAttribute("id", task.id);
                target.addAttribute("rowNumber", task.rowNumber);
                target.addAttribute("startColumn", task.startColumn);
                target.addAttribute("endColumn", task.endColumn);
                target.addAttribute("complete", task.complete);
                target.addAttribute("composite", task.composite);
                target.addAttribute("autoCalculation", task.autoCalculation);
                target.addAttribute("tooltipText", task.tooltipText);
                for (VGanttTaskControlPoint controlPoint : task.controlPoints)
                {
                    target.startTag("ganttTaskControPoint");
                    target.addAttribute("id", controlPoint.id);
                    target.addAttribute("position", controlPoint.position);
                    target.addAttribute("tooltipText", controlPoint.tooltipText);
                    target.endTag("ganttTaskControPoint");
                }
                for (VGanttDependecy dependency : task.dependencies)
                {
                    target.startTag("ganttDependency");
                    // A dependency sends, under the attribute id, the id of the task depended on,
                    // and then the type's name.
                    target.addAttribute("id", dependency.dependentTaskId);
                    target.addAttribute("type", dependency.type);
                    target.endTag("ganttDependency");
                }
                target.endTag("ganttTask");
            }
            target.endTag("ganntDiagramm");
        }
        // Cleared even when the model is null, so the next paint redraws only after another
        // refresh or table change.
        redrawHeader = false;
        redrawBody = false;
        markTreeTableDirty = false;
    }

    @Override
    public void changeVariables(Object source, Map<String, Object> variables)
    {
        super.changeVariables(source, variables);
        if (variables.containsKey("editTask"))
        {
            // The client sends a Long; every task in the flattened list with an equal id gets the
            // edit window, as the loop does not stop at the first match.
            Long id = (Long) variables.get("editTask");
            for (GanttTask task : diagram.getModel().getFlattenTasksList())
            {
                if (task.getId().equals(id))
                {
                    diagram.openGanttTaskEditWindow(task);
                }
            }
        }
        if (variables.containsKey("showContextMenu"))
        {
            // The value is x;y, such as 120;45, which becomes the menu window's position.
            String[] point = ((String) variables.get("showContextMenu")).split(";");
            showScaleMenu(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
        }
    }

    /**
     * Offers the diagram's available scales by name in a small window at the given point.
     */
    private void showScaleMenu(int x, int y)
    {
        Map<String, GANTTDIAGRAMSCALE> scales = diagram.getGanttPeriodsNames();
        // With no scale registered, no menu opens.
        if (scales.isEmpty())
        {
            return;
        }
        final Window menu = new Window();
        menu.setDebugId("ganttScaleMenu" + diagram.getUUID());
        menu.setPositionX(x);
        menu.setPositionY(y);
        menu.setResizable(false);
        menu.setWidth("150px");
        // One link-styled button per entry, labeled with the map key, in the map's iteration
        // order.
        for (final Map.Entry<String, GANTTDIAGRAMSCALE> scale : scales.entrySet())
        {
            Button button = new Button(scale.getKey(), new Button.ClickListener()
            {
                @Override
                public void buttonClick(Button.ClickEvent event)
                {
                    // The menu is removed before the scale changes, so the click that picks a
                    // scale also closes the menu.
                    diagram.getApplication().getMainWindow().removeWindow(menu);
                    diagram.setScale(scale.getValue());
                }
            });
            button.setStyleName(Button.STYLE_LINK);
            menu.addComponent(button);
        }
        // The menu opens as a subwindow of the application's main window, the same window the
        // buttons remove it from.
        diagram.getApplication().getMainWindow().addWindow(menu);
    }
}
