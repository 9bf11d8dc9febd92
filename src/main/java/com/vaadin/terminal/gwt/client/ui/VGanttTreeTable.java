package com.vaadin.terminal.gwt.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.terminal.gwt.client.ApplicationConnection;
import com.vaadin.terminal.gwt.client.UIDL;
import com.vaadin.terminal.gwt.client.Util;

import ru.torlarex.vaadin.ganttdiagram.client.ui.VGanttDiagramCanvas;

/**
 * The tree table of a Gantt diagram. It lies in Vaadin's package because the tree table's body and
 * rows are package-private there. The chart beside it (element id "ganttCanvas" + uuid) is told of
 * every update and of the rows the pointer enters and leaves.
 */
public class VGanttTreeTable extends VTreeTable {

    private String uuid;
    private boolean dirty = false;
    private VGanttTreeTableScrollBody ganttScrollBody;

    @Override
    public void updateFromUIDL(UIDL uidl, ApplicationConnection client) {
        super.updateFromUIDL(uidl, client);
        uuid = uidl.getStringAttribute("uuid");
        // the chart scrolls the table's scrolling body by this id
        getWidget(1).getElement().setId("ganttTreeTableBody" + uuid);
        dirty = false;
        VGanttDiagramCanvas canvas = getCanvas();
        if (canvas != null) {
            canvas.repaintComponent();
        }
        if (uidl.getBooleanAttribute("columnResized")) {
            client.updateVariable(paintableId, "redrawCanvas", true, true);
        }
    }

    private VGanttDiagramCanvas getCanvas() {
        return Util.findWidget(DOM.getElementById("ganttCanvas" + uuid), VGanttDiagramCanvas.class);
    }

    @Override
    protected VScrollTableBody createScrollBody() {
        ganttScrollBody = new VGanttTreeTableScrollBody();
        return ganttScrollBody;
    }

    /**
     * Marks that the table changes in the same response, so the chart waits for it.
     */
    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getRowsCount() {
        int count = 0;
        for (Widget row : ganttScrollBody) {
            count++;
        }
        return count;
    }

    public VGanttTreeTableScrollBody.VGanttTreeTableRow getRowByIndex(int index) {
        return (VGanttTreeTableScrollBody.VGanttTreeTableRow) ganttScrollBody.getRowByRowIndex(index);
    }

    public VGanttTreeTableScrollBody.VGanttTreeTableRow getSelectedRow() {
        for (Widget row : ganttScrollBody) {
            if (((VScrollTableBody.VScrollTableRow) row).isSelected()) {
                return (VGanttTreeTableScrollBody.VGanttTreeTableRow) row;
            }
        }
        return null;
    }

    /**
     * Selects the row as a click on it does and returns it.
     */
    public VGanttTreeTableScrollBody.VGanttTreeTableRow selectRow(int index) {
        VGanttTreeTableScrollBody.VGanttTreeTableRow row = getRowByIndex(index);
        if (!row.isSelected()) {
            deselectAll();
            row.toggleSelection();
            setRowFocus(row);
            sendSelectedRows();
        }
        return row;
    }

    public class VGanttTreeTableScrollBody extends VTreeTableScrollBody {

        @Override
        protected VScrollTableRow createRow(UIDL uidl, char[] aligns2) {
            return new VGanttTreeTableRow(uidl, aligns2);
        }

        public class VGanttTreeTableRow extends VTreeTableRow {

            public VGanttTreeTableRow(UIDL uidl, char[] aligns2) {
                super(uidl, aligns2);
            }

            @Override
            public void onBrowserEvent(Event event) {
                super.onBrowserEvent(event);
                VGanttDiagramCanvas canvas = getCanvas();
                if (canvas != null) {
                    canvas.onTreeTableBrowserEvent(event, this);
                }
            }
        }
    }
}
