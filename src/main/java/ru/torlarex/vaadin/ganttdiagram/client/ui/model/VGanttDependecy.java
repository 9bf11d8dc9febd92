package ru.torlarex.vaadin.ganttdiagram.client.ui.model;

/**
 * Plain data holder: the task depended on and the dependency type's name.
 */
public class VGanttDependecy {

    public long dependentTaskId;
    public String type;

    public VGanttDependecy() {
    }

}
