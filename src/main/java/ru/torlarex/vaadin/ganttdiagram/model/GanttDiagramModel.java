/*
 * Holds one diagram's data: top-level tasks whose children form a tree, dependencies keyed by the
 * dependent task, and the column descriptions, order, formatters, field editors, tooltip template
 * and date pattern the view reads. getFlattenTasksList walks the tree depth-first so each parent
 * precedes its children. getStartTime and getEndTime scan that flat list for the chart's span, so
 * nested tasks widen it too. The constructor puts one prebuilt description per GANTTCOLUMN
 * constant. Getters hand out the live collections, so changes made through them change the model
 * itself.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.torlarex.vaadin.ganttdiagram.GanttColumnFormatter;
import ru.torlarex.vaadin.ganttdiagram.taskediting.GanttFieldEditor;

/**
 * The tasks of one diagram with their dependencies, and how their columns are shown and edited.
 */
public class GanttDiagramModel implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Meant for roots; nested tasks are reached through getChildren, and a task added here and
	 * also as a child would appear twice in getFlattenTasksList.
	 */
	private List<GanttTask> tasks = new LinkedList<GanttTask>();

	/**
	 * Each value lists what its key task depends on. The list is created by the first
	 * addDependency for that task, so a task without dependencies has no entry and get returns
	 * null for it.
	 */
	private Map<GanttTask, List<GanttDependency>> dependecies = new HashMap<GanttTask, List<GanttDependency>>();

	/**
	 * Filled in GANTTCOLUMN.values() order by the constructor; LinkedHashMap keeps that order.
	 */
	private Map<GANTTCOLUMN, GanttTaskPrebuiltParameterDescription> prebuiltParametersDescription =
			new LinkedHashMap<GANTTCOLUMN, GanttTaskPrebuiltParameterDescription>();

	/**
	 * Keyed by parameter name in the order first added; adding a description under an existing
	 * name replaces it but keeps its place.
	 */
	private Map<String, GanttTaskParameterDescription> parametersDescription =
			new LinkedHashMap<String, GanttTaskParameterDescription>();

	private Map<String, GanttTaskGeneratedColumnDescription> generatedColumnDescriptions =
			new LinkedHashMap<String, GanttTaskGeneratedColumnDescription>();

	/**
	 * GANTTCOLUMN constants and String names of parameter or generated columns.
	 */
	private List<Object> columnsOrder = new LinkedList<Object>();

	/**
	 * Keyed by column id; a column without an entry yields null from getColumnFormatter.
	 */
	private Map<String, GanttColumnFormatter> columnFormatters = new HashMap<String, GanttColumnFormatter>();

	private Map<String, GanttFieldEditor> columnFieldEditors = new HashMap<String, GanttFieldEditor>();

	/**
	 * Names in the template are startTime, endTime, completeState, duration plus a period such as
	 * durationDay, and the parameter names.
	 */
	private String taskTooltipTemplate = "";

	/**
	 * A pattern that SimpleDateFormat and Joda-Time read alike.
	 */
	private String dateFormat = "dd.MM.yyyy HH:mm";

	public GanttDiagramModel()
	{
		for (GANTTCOLUMN column : GANTTCOLUMN.values())
		{
			prebuiltParametersDescription.put(column, new GanttTaskPrebuiltParameterDescription(column));
		}
	}

	/**
	 * The top-level tasks.
	 */
	public List<GanttTask> getTasks()
	{
		return tasks;
	}

	public void addTask(GanttTask task)
	{
		tasks.add(task);
	}

	/**
	 * All tasks, each parent before its children, in the order of the tree table's rows.
	 */
	public List<GanttTask> getFlattenTasksList()
	{
		// Pre-order walk: for roots A (with child B) and C, the list is A, B, C.
		List<GanttTask> retVal = new LinkedList<GanttTask>();
		addFlatten(tasks, retVal);
		return retVal;
	}

	private void addFlatten(List<GanttTask> level, List<GanttTask> retVal)
	{
		for (GanttTask task : level)
		{
			retVal.add(task);
			addFlatten(task.getChildren(), retVal);
		}
	}

	/**
	 * The earliest task start, where the chart begins; null without tasks.
	 */
	public DateTime getStartTime()
	{
		// Stays null when there are no tasks, so callers must handle a null start.
		DateTime date = null;
		for (GanttTask task : getFlattenTasksList())
		{
			if ((date == null) || (date.isAfter(task.getStartTime())))
			{
				date = task.getStartTime();
			}
		}
		return date;
	}

	/**
	 * The latest task end, where the chart ends; null without tasks.
	 */
	public DateTime getEndTime()
	{
		DateTime date = null;
		for (GanttTask task : getFlattenTasksList())
		{
			// isBefore keeps the latest end seen, and children count as well as roots.
			if ((date == null) || (date.isBefore(task.getEndTime())))
			{
				date = task.getEndTime();
			}
		}
		return date;
	}

	public Map<GanttTask, List<GanttDependency>> getDependecies()
	{
		return dependecies;
	}

	/**
	 * Makes task depend on dependsOn.
	 */
	public void addDependency(GanttTask task, GanttTask dependsOn, GANTTDEPENDENCYTYPE type)
	{
		// The first dependency of a task creates its list and later ones append, so the same pair
		// added twice is stored twice.
		if (!dependecies.containsKey(task))
		{
			dependecies.put(task, new LinkedList<GanttDependency>());
		}
		dependecies.get(task).add(new GanttDependency(dependsOn, type));
	}

	public Map<GANTTCOLUMN, GanttTaskPrebuiltParameterDescription> getPrebuiltParametersDescription()
	{
		return prebuiltParametersDescription;
	}

	public Map<String, GanttTaskParameterDescription> getParametersDescription()
	{
		return parametersDescription;
	}

	public void addParameterDescription(GanttTaskParameterDescription parameter)
	{
		parametersDescription.put(parameter.getName(), parameter);
	}

	public Map<String, GanttTaskGeneratedColumnDescription> getGanttGeneratedColumnDescriptions()
	{
		return generatedColumnDescriptions;
	}

	public void addGeneratedColumnDescription(GanttTaskGeneratedColumnDescription generatedColumn)
	{
		generatedColumnDescriptions.put(generatedColumn.getName(), generatedColumn);
	}

	public List<Object> getColumnsOrder()
	{
		return columnsOrder;
	}

	public String getTaskTooltipTemplate()
	{
		return taskTooltipTemplate;
	}

	public void setTaskTooltipTemplate(String taskTooltipTemplate)
	{
		this.taskTooltipTemplate = taskTooltipTemplate;
	}

	public String getDateFormat()
	{
		return dateFormat;
	}

	public void setDateFormat(String dateFormat)
	{
		this.dateFormat = dateFormat;
	}

	public DateTimeFormatter getJodaDateFormatter()
	{
		// Built anew on each call from the current pattern, so setDateFormat takes effect at once;
		// an invalid pattern throws IllegalArgumentException here, not in the setter.
		return DateTimeFormat.forPattern(dateFormat);
	}

	public GanttColumnFormatter getColumnFormatter(String columnId)
	{
		return columnFormatters.get(columnId);
	}

	public void setColumnFormatter(String columnId, GanttColumnFormatter formatter)
	{
		columnFormatters.put(columnId, formatter);
	}

	public GanttFieldEditor getColumnFieldEditor(String columnId)
	{
		return columnFieldEditors.get(columnId);
	}

	public void setColumnFieldEditor(String columnId, GanttFieldEditor editor)
	{
		columnFieldEditors.put(columnId, editor);
	}
}
