/*
 * Builds the canvas header directly and checks its column count, bottom labels and how top-header
 * groups span them.
 */
package ru.torlarex.vaadin.ganttdiagram.canvas;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.Test;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;

public class GanttDiagramCanvasHeaderTest {

    private GanttDiagramCanvasHeader header = new GanttDiagramCanvasHeader();

    @Test
    public void groupsColumnsByTheLargerPeriod() {
        // The start falls in Q2, so six columns run from Q1 to the next year's Q2, grouped 4 and 2
        // by year.
        header.build(new DateTime(2026, 5, 20, 10, 0), new DateTime(2027, 2, 1, 0, 0), GANTTDIAGRAMSCALE.QUARTER);
        // from the quarter before the start, until the end fits in, plus one
        assertEquals(6, header.columnCount);
        assertEquals(Arrays.asList("Q1", "Q2", "Q3", "Q4", "Q1", "Q2"), header.bottomHeader);
        assertEquals(Arrays.asList("2026", "2027"), header.topHeader);
        assertEquals(Arrays.asList(4, 2), header.topHeaderSpans);

        // With shift 0 the hour header starts at the start's own hour, 22, and runs to 01, split 2
        // and 2 across the two days.
        header.shift = 0;
        header.build(new DateTime(2026, 3, 2, 22, 0), new DateTime(2026, 3, 3, 1, 30), GANTTDIAGRAMSCALE.HOUR);
        assertEquals(Arrays.asList("22", "23", "00", "01"), header.bottomHeader);
        assertEquals(Arrays.asList("02.03.2026", "03.03.2026"), header.topHeader);
        assertEquals(Arrays.asList(2, 2), header.topHeaderSpans);
    }

    @Test
    public void hasNoColumnsWithoutTasks() {
        // Null start and end, as a model without tasks gives, leave no columns and no groups.
        header.build(null, null, GANTTDIAGRAMSCALE.DAY);
        assertEquals(0, header.columnCount);
        assertEquals(0, header.topHeader.size());
    }
}
