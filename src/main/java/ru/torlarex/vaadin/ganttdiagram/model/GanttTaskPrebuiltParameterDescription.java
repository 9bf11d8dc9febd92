/*
 * Holds display settings for one built-in GANTTCOLUMN: its label, icon, alignment, read-only flag
 * and visibility. The constructor takes the label from the column's id and the read-only flag from
 * the column itself. Icon and alignment start null, and the column stays hidden until
 * setVisible(true) is called.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import com.vaadin.terminal.Resource;

import java.io.Serializable;

public class GanttTaskPrebuiltParameterDescription implements Serializable
{

	private static final long serialVersionUID = 1L;

	private GANTTCOLUMN column;

	private String columnDisplayName;

	private Resource columnIcon = null;

	private String columnAlignment = null;

	private boolean readOnly = false;

	private boolean visible = false;

	/**
	 * The column is fixed at construction and has no setter; a null column throws
	 * NullPointerException at getId.
	 */
	public GanttTaskPrebuiltParameterDescription(GANTTCOLUMN column)
	{
		this.column = column;
		this.columnDisplayName = column.getId();
		this.readOnly = column.isReadOnly();
	}

	public GANTTCOLUMN getColumn()
	{
		return column;
	}

	public String getColumnDisplayName()
	{
		return columnDisplayName;
	}

	public void setColumnDisplayName(String columnDisplayName)
	{
		this.columnDisplayName = columnDisplayName;
	}

	public Resource getColumnIcon()
	{
		return columnIcon;
	}

	public void setColumnIcon(Resource columnIcon)
	{
		this.columnIcon = columnIcon;
	}

	public String getColumnAlignment()
	{
		return columnAlignment;
	}

	public void setColumnAlignment(String columnAlignment)
	{
		this.columnAlignment = columnAlignment;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

}
