/*
 * A dated point on a task with its tooltip text; each instance takes a unique id from a class-wide
 * counter that starts at 1.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * A marked moment of a task, drawn as a point on its bar.
 */
public class GanttTaskControlPoint implements Serializable
{

	private static final long serialVersionUID = 1L;

	private static long nextIdentifier = 1;

	private long id;

	private DateTime dateTime;

	private String tooltipText;

	public GanttTaskControlPoint(DateTime dateTime, String tooltipText)
	{
		// Locks the class so two threads constructing at once cannot read the same counter value.
		synchronized (GanttTaskControlPoint.class)
		{
			this.id = nextIdentifier++;
		}
		this.dateTime = dateTime;
		this.tooltipText = tooltipText;
	}

	public long getId()
	{
		return id;
	}

	public DateTime getDateTime()
	{
		return dateTime;
	}

	public String getTooltipText()
	{
		return tooltipText;
	}
}
