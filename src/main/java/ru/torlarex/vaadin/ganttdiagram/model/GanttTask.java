/*
 * Models one Gantt diagram task as a node in a parent/child tree. Each task has its own start, end
 * and percent-complete values, a free-form parameter map and a list of control points. setParent
 * keeps both ends of a tree link in step by moving the task between parents' children lists. While
 * a task has children and autoCalculation is on, the start, end and complete-state getters ignore
 * the task's own fields and derive values recursively from its children. Identity for equals and
 * hashCode is the numeric id taken from a class-wide counter at construction.
 */
package ru.torlarex.vaadin.ganttdiagram.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import ru.torlarex.vaadin.ganttdiagram.utils.GJodaUtils;

/**
 * Class GanttTask represents single task on Diagram. Additional task data is kept in the "parameters" map.
 */
public class GanttTask implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances; it is read and incremented under the class lock in the no-argument
	 * constructor, so concurrent constructions get distinct ids, starting from 1.
	 */
	private static long nextIdentifier = 1;

	private Long id;

	private DateTime startTime;

	private DateTime endTime;

	/**
	 * Used only by leaf tasks or when autoCalculation is off; setCompleteState keeps it within
	 * 0..100.
	 */
	private double completeState = 0;

	/**
	 * Insertion-ordered, so parameters iterate in the order their names were first added.
	 */
	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	private GanttTask parent = null;

	private List<GanttTask> children = new LinkedList<GanttTask>();

	/**
	 * When true, a task with children reports start, end and complete state derived from them
	 * instead of its own fields.
	 */
	private boolean autoCalculation = true;

	private boolean collapsed = false;

	private boolean visible = true;

	private List<GanttTaskControlPoint> controlPoints = new LinkedList<GanttTaskControlPoint>();

	/**
	 * Every other constructor chains here, so each task gets an id; this constructor alone leaves
	 * start and end null.
	 */
	public GanttTask()
	{
		super();
		synchronized (GanttTask.class)
		{
			this.id = nextIdentifier++;
		}
	}

	/**
	 * Start and end both default to the current instant, so the task has no length until they are
	 * set.
	 */
	public GanttTask(GanttTask parent)
	{
		this();
		this.setParent(parent);
		startTime = new DateTime();
		endTime = new DateTime();
	}

	public GanttTask(DateTime startTime, DateTime endTime)
	{
		this();
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public GanttTask(DateTime startTime, DateTime endTime, GanttTask parent)
	{
		this(startTime, endTime);
		this.setParent(parent);
	}

	public GanttTask(DateTime startTime, DateTime endTime, double completeState)
	{
		this(startTime, endTime);
		this.setCompleteState(completeState);
	}

	public GanttTask(DateTime startTime, DateTime endTime, double completeState, GanttTask parent)
	{
		this(startTime, endTime, completeState);
		this.setParent(parent);
	}

	public DateTime getStartTime()
	{
		// Composite tasks with auto calculation start at the earliest child start
		if (this.isComposite() && this.autoCalculation)
		{
			// The children list is non-empty here, so the loop assigns date at least once.
			// Example: children starting at 10:00 and 09:00 give 09:00, and a nested composite
			// child contributes its own derived start.
			DateTime date = null;
			for (GanttTask task : this.children)
			{
				if ((date == null) || (date.isAfter(task.getStartTime())))
				{
					date = task.getStartTime();
				}
			}
			return date;
		}
		return startTime;
	}

	public void setStartTime(DateTime startTime)
	{
		this.startTime = startTime;
	}

	public DateTime getEndTime()
	{
		// Composite tasks with auto calculation end at the latest child end
		if (this.isComposite() && this.autoCalculation)
		{
			// Mirrors getStartTime but keeps the latest child end; for example, ends at 17:00 and
			// 18:00 give 18:00.
			DateTime date = null;
			for (GanttTask task : this.children)
			{
				if ((date == null) || (date.isBefore(task.getEndTime())))
				{
					date = task.getEndTime();
				}
			}
			return date;
		}
		return endTime;
	}

	/**
	 * Uses the possibly derived start and end, so a composite's duration spans its children;
	 * GJodaUtils.unitBetween converts the span into the unit named by period.
	 */
	public double getDuration(GANTTDIAGRAMPERIOD period)
	{
		return GJodaUtils.unitBetween(this.getStartTime(), this.getEndTime(), period);
	}

	public void setEndTime(DateTime endTime)
	{
		this.endTime = endTime;
	}

	public double getCompleteState()
	{
		if (this.isComposite() && this.autoCalculation)
		{
			// Unweighted mean of the children, so children at 100 and 50 give 75 whatever their
			// durations; size is non-zero because isComposite was true.
			double sum = 0;
			for (GanttTask task : this.children)
			{
				sum += task.getCompleteState();
			}
			return sum / this.children.size();
		}
		return completeState;
	}

	public void setCompleteState(double completeState)
	{
		// Bounds are inclusive, so 0 and 100 are accepted.
		if ((completeState < 0) || (completeState > 100))
		{
			throw new IllegalArgumentException("Task complete state value must be between 0 and 100");
		}
		this.completeState = completeState;
	}

	public void setCollapsed(boolean collapsed)
	{
		// Pushes the flag down the whole subtree before setting this task, so every descendant
		// ends in the same state.
		if (this.isComposite())
		{
			for (GanttTask child : this.getChildren())
			{
				child.setCollapsed(collapsed);
			}
		}
		this.collapsed = collapsed;
	}

	public boolean isCollapsed()
	{
		return collapsed;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}

	public Object getParameter(String name)
	{
		return parameters.get(name);
	}

	public void addParameter(String name, Object value)
	{
		parameters.put(name, value);
	}

	/**
	 * Removes by name only; the value argument is not consulted.
	 */
	public void removeParameter(String name, Object value)
	{
		this.parameters.remove(name);
	}

	public GanttTask getParent()
	{
		return parent;
	}

	/**
	 * Detaches from the old parent's children first, so the task is listed under only one parent;
	 * null makes it a root. Setting the same parent again moves the task to the end of that list.
	 * The list removes by equals, which compares ids.
	 */
	public void setParent(GanttTask parent)
	{
		if (this.parent != null)
		{
			this.parent.children.remove(this);
		}
		this.parent = parent;
		if (parent != null)
		{
			parent.children.add(this);
		}
	}

	/**
	 * Returns the live list; adding to it directly does not set the child's parent field, which
	 * only setParent does.
	 */
	public List<GanttTask> getChildren()
	{
		return children;
	}

	public boolean isComposite()
	{
		if (this.children.size() != 0)
		{
			return true;
		}
		return false;
	}

	public Long getId()
	{
		return id;
	}

	/**
	 * Based on id alone, matching equals, so tasks with the same id are equal whatever their
	 * times, parameters or place in the tree.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		GanttTask other = (GanttTask) obj;
		if (id == null)
		{
			if (other.id != null)
			{
				return false;
			}
		}
		else if (!id.equals(other.id))
		{
			return false;
		}
		return true;
	}

	public boolean isAutoCalculation()
	{
		return autoCalculation;
	}

	public void setAutoCalculation(boolean autoCalculation)
	{
		this.autoCalculation = autoCalculation;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public List<GanttTaskControlPoint> getControlPoints()
	{
		return controlPoints;
	}

	public void addControlPoint(GanttTaskControlPoint controlPoint)
	{
		controlPoints.add(controlPoint);
	}

	public void removeControlPoint(GanttTaskControlPoint controlPoint)
	{
		controlPoints.remove(controlPoint);
	}
}
