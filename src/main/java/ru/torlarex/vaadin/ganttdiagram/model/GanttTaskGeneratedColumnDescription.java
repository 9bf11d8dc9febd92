/*
 * Holds how one generated column is presented: a name, the GanttGeneratedColumn that supplies its
 * values, and an optional display name, icon and alignment. Constructors chain from fewest to most
 * arguments, and each later one overwrites only the fields it receives.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import com.vaadin.terminal.Resource;

import java.io.Serializable;

import ru.torlarex.vaadin.ganttdiagram.GanttGeneratedColumn;

public class GanttTaskGeneratedColumnDescription implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String name;

	private String columnDisplayName;

	private Resource columnIcon;

	/**
	 * Kept as a plain string; no value is checked here.
	 */
	private String columnAlignment;

	private GanttGeneratedColumn generatedColumn;

	/**
	 * Base constructor that every other one calls. The display name falls back to the name, and
	 * icon and alignment start null.
	 */
	public GanttTaskGeneratedColumnDescription(String name, GanttGeneratedColumn generatedColumn)
	{
		super();
		this.name = name;
		this.generatedColumn = generatedColumn;
		columnDisplayName = name;
		columnIcon = null;
		columnAlignment = null;
	}

	/**
	 * Example: name "cost" with display name "Cost" keeps "cost" as the name and shows "Cost" as
	 * the label.
	 */
	public GanttTaskGeneratedColumnDescription(String name, GanttGeneratedColumn generatedColumn, String columnDisplayName)
	{
		this(name, generatedColumn);
		this.columnDisplayName = columnDisplayName;
	}

	public GanttTaskGeneratedColumnDescription(String name, GanttGeneratedColumn generatedColumn, String columnDisplayName,
			Resource columnIcon, String columnAlignment)
	{
		this(name, generatedColumn, columnDisplayName);
		this.columnIcon = columnIcon;
		this.columnAlignment = columnAlignment;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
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

	public GanttGeneratedColumn getGeneratedColumn()
	{
		return generatedColumn;
	}

	public void setGeneratedColumn(GanttGeneratedColumn generatedColumn)
	{
		this.generatedColumn = generatedColumn;
	}

}
