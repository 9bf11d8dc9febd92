package ru.torlarex.vaadin.ganttdiagram.model;

/**
 * The prebuilt task columns. The id is the column's property id in the tree table and the key of
 * its column formatter and field editor.
 */
public enum GANTTCOLUMN
{
	STARTTIME("startTime", false),
	ENDTIME("endTime", false),
	// The duration follows from the start and the end, so it is never written back.
	DURATION("duration", true),
	COMPLETE("complete", false);

	private String id;

	private boolean readOnly;

	private GANTTCOLUMN(String id, boolean readOnly)
	{
		this.id = id;
		this.readOnly = readOnly;
	}

	public String getId()
	{
		return id;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}
}
