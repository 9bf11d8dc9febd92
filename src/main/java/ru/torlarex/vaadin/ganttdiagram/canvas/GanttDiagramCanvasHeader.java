package ru.torlarex.vaadin.ganttdiagram.canvas;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMPERIOD;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.utils.GJodaUtils;

/**
 * The chart's two header rows: one bottom label per column of the scale's period, and one top
 * label per run of columns that share it.
 */
public class GanttDiagramCanvasHeader implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Empty columns before the first task and after the last one.
	 */
	public int shift = 1;

	public int columnCount;

	public List<Integer> topHeaderSpans = new ArrayList<Integer>();

	public List<String> topHeader = new ArrayList<String>();

	public List<String> bottomHeader = new ArrayList<String>();

	/**
	 * Columns are counted from the start normalized with shift, as the bars are measured, and go
	 * on until the end fits in.
	 */
	public void build(DateTime start, DateTime end, GANTTDIAGRAMSCALE scale)
	{
		topHeaderSpans.clear();
		topHeader.clear();
		bottomHeader.clear();
		columnCount = 0;
		if (start == null)
		{
			return;
		}
		GANTTDIAGRAMPERIOD period = scale.getGanttDiagramPeriod();
		DateTime column = GJodaUtils.normalizeDateTime(start, shift, period);
		columnCount = (int) Math.ceil(GJodaUtils.unitBetween(column, end, period)) + shift;
		for (int i = 0; i < columnCount; i++)
		{
			bottomHeader.add(label(column, scale.getBottomHeaderPattern()));
			String top = label(column, scale.getTopHeaderPattern());
			int last = topHeader.size() - 1;
			if (last >= 0 && topHeader.get(last).equals(top))
			{
				topHeaderSpans.set(last, topHeaderSpans.get(last) + 1);
			}
			else
			{
				topHeader.add(top);
				topHeaderSpans.add(1);
			}
			// a shift of -1 moves on to the next period
			column = GJodaUtils.normalizeDateTime(column, -1, period);
		}
	}

	private static String label(DateTime date, String pattern)
	{
		if (pattern.equals("Q"))
		{
			return "Q" + GJodaUtils.quarterOfYear(date);
		}
		return date.toString(pattern);
	}
}
