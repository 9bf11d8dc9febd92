package ru.torlarex.vaadin.ganttdiagram;

import java.io.Serializable;

/**
 * Gives the text of a cell in a column of the tree table.
 */
public interface GanttColumnFormatter extends Serializable {

    public String formatValue(String columnId, Object value);
}
