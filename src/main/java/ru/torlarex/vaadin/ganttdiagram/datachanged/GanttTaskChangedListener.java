package ru.torlarex.vaadin.ganttdiagram.datachanged;

import java.io.Serializable;

import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * Told of every task that the edit window has saved.
 */
public interface GanttTaskChangedListener extends Serializable {

    public void dataChanged(GanttTask task);
}
