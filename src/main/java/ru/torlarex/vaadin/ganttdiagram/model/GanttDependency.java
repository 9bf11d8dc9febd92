package ru.torlarex.vaadin.ganttdiagram.model;

import java.io.Serializable;

/**
 * A dependency on another task, kept in the model under the dependent task.
 */
public class GanttDependency implements Serializable
{

	private static final long serialVersionUID = 1L;

	private GanttTask task;

	private GANTTDEPENDENCYTYPE type;

	public GanttDependency(GanttTask task, GANTTDEPENDENCYTYPE type)
	{
		this.task = task;
		this.type = type;
	}

	public GanttTask getTask()
	{
		return task;
	}

	public GANTTDEPENDENCYTYPE getType()
	{
		return type;
	}
}
