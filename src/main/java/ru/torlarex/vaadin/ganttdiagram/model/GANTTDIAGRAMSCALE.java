package ru.torlarex.vaadin.ganttdiagram.model;

/**
 * A scale of the chart: one column per period, grouped in the top header by a larger period. The
 * patterns are Joda-Time patterns of the header labels; "Q" stands for the quarter.
 */
public enum GANTTDIAGRAMSCALE
{
	HOUR(GANTTDIAGRAMPERIOD.HOUR, "dd.MM.yyyy", "HH"),
	DAY(GANTTDIAGRAMPERIOD.DAY, "MMMM yyyy", "dd"),
	WEEK(GANTTDIAGRAMPERIOD.WEEK, "MMMM yyyy", "w"),
	MONTH(GANTTDIAGRAMPERIOD.MONTH, "yyyy", "MMM"),
	QUARTER(GANTTDIAGRAMPERIOD.QUARTER, "yyyy", "Q"),
	YEAR(GANTTDIAGRAMPERIOD.YEAR, "yyyy", "yyyy");

	private GANTTDIAGRAMPERIOD ganttDiagramPeriod;

	private String topHeaderPattern;

	private String bottomHeaderPattern;

	private GANTTDIAGRAMSCALE(GANTTDIAGRAMPERIOD ganttDiagramPeriod, String topHeaderPattern, String bottomHeaderPattern)
	{
		this.ganttDiagramPeriod = ganttDiagramPeriod;
		this.topHeaderPattern = topHeaderPattern;
		this.bottomHeaderPattern = bottomHeaderPattern;
	}

	public GANTTDIAGRAMPERIOD getGanttDiagramPeriod()
	{
		return ganttDiagramPeriod;
	}

	public String getTopHeaderPattern()
	{
		return topHeaderPattern;
	}

	public String getBottomHeaderPattern()
	{
		return bottomHeaderPattern;
	}
}
