/*
 * Builds a single-column Table whose columns the user cannot sort, reorder, collapse or resize,
 * and which sends the UUID it was given on every paint. resetFieldValue passes a one-shot
 * resetTextField flag to the client with the next full repaint.
 */
package ru.torlarex.vaadin.ganttdiagram.treetable;

import com.vaadin.terminal.PaintException;
import com.vaadin.terminal.PaintTarget;
import com.vaadin.ui.ClientWidget;
import com.vaadin.ui.Table;

import java.util.UUID;

import ru.torlarex.vaadin.ganttdiagram.client.ui.VHeaderOnlyTable;

@ClientWidget(VHeaderOnlyTable.class)
public class HeaderOnlyTable extends Table
{
    private boolean resetTextField = false;
    private String uuid;
    
    public HeaderOnlyTable(String uuid)
    {
        this.uuid = uuid;
        
        setWidth("100%");
        setDebugId("vheader" + UUID.randomUUID());
        setSortDisabled(true);
        setColumnReorderingAllowed(false);
        setColumnCollapsingAllowed(false);
        setImmediate(true);
        addListener(new ColumnResizeListener()
        {
            @Override
            public void columnResize(ColumnResizeEvent event)
            {
                Table source = (Table) event.getSource();
                // Puts back the width the column had before the drag, which undoes every user
                // resize.
                source.setColumnWidth(event.getPropertyId(), event.getPreviousWidth());
                source.requestRepaint();
            }
        });
        // One column with an empty header and expand ratio 100 takes up the whole 100% width.
        addContainerProperty("ghost", String.class, "", "", null, null);
        setColumnExpandRatio("ghost", 100);
    }

    @Override
    public void paintContent(PaintTarget target) throws PaintException
    {
        super.paintContent(target);
        // A null UUID is sent as an empty string.
        target.addAttribute("uuid", uuid == null ? "" : uuid);
        target.addAttribute("resetTextField", resetTextField);
        // Reset after writing, so the flag reaches the client in one paint per resetFieldValue
        // call.
        resetTextField = false;
    }
    
    public void resetFieldValue()
    {
        resetTextField = true;
        requestRepaintAll();
    }
}
