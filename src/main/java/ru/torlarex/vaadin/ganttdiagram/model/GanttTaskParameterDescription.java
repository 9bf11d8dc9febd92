/*
 * Describes one custom task parameter: its name, expected class, default value, how its column is
 * shown and whether it may be edited. The two-argument constructor sets every field and derives
 * the default from the type. Each longer constructor chains to a shorter one and then overwrites
 * only the fields it is given. A default passed explicitly, even null, replaces the derived one.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import com.vaadin.terminal.Resource;

import java.io.Serializable;

public class GanttTaskParameterDescription implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String name;

	private Class<? extends Object> type;

	private Object defaultValue;

	private String columnDisplayName;

	private Resource columnIcon;

	private String columnAlignment;

	private boolean readOnly;

	/**
	 * The display name falls back to the name, icon and alignment start null, and the parameter
	 * starts editable.
	 */
	public GanttTaskParameterDescription(String name, Class<? extends Object> type)
	{
		super();
		this.name = name;
		this.type = type;
		defaultValue = getDefaultValueForType(type);
		columnDisplayName = name;
		columnIcon = null;
		columnAlignment = null;
		readOnly = false;
	}

	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue)
	{
		this(name, type);
		this.defaultValue = defaultValue;
	}

	/**
	 * Chains to the two-argument constructor rather than the three-argument one, then sets the
	 * default and the read-only flag itself; the result is the same.
	 */
	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue, boolean readOnly)
	{
		this(name, type);
		this.defaultValue = defaultValue;
		this.readOnly = readOnly;
	}

	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue,
			String columnDisplayName)
	{
		this(name, type, defaultValue);
		this.columnDisplayName = columnDisplayName;
	}

	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue,
			String columnDisplayName, boolean readOnly)
	{
		this(name, type, defaultValue);
		this.columnDisplayName = columnDisplayName;
		this.readOnly = readOnly;
	}

	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue,
			String columnDisplayName, Resource columnIcon, String columnAlignment)
	{
		this(name, type, defaultValue, columnDisplayName);
		this.columnIcon = columnIcon;
		this.columnAlignment = columnAlignment;
	}

	public GanttTaskParameterDescription(String name, Class<? extends Object> type, Object defaultValue,
			String columnDisplayName, Resource columnIcon, String columnAlignment, boolean readOnly)
	{
		this(name, type, defaultValue, columnDisplayName);
		this.columnIcon = columnIcon;
		this.columnAlignment = columnAlignment;
		this.readOnly = readOnly;
	}

	/**
	 * Any Number subclass yields the boxed Integer 0, so a Double type still gets Integer 0;
	 * String yields an empty string; any other type yields null. A null type throws
	 * NullPointerException from isAssignableFrom.
	 */
	private Object getDefaultValueForType(Class<? extends Object> type)
	{
		if (Number.class.isAssignableFrom(type))
		{
			return 0;
		}
		if (String.class.isAssignableFrom(type))
		{
			return "";
		}
		return null;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Class<? extends Object> getType()
	{
		return type;
	}

	/**
	 * Changing the type later does not recompute the default value.
	 */
	public void setType(Class<? extends Object> type)
	{
		this.type = type;
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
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

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
}
