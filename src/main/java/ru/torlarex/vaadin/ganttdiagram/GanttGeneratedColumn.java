package ru.torlarex.vaadin.ganttdiagram;

import com.vaadin.ui.Table;

/**
 * Generates the cells of a column that is no task parameter.
 */
public interface GanttGeneratedColumn extends Table.ColumnGenerator {
}
