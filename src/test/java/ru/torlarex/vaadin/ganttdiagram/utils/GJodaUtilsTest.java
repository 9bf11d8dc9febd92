/*
 * Checks GJodaUtils' time measures: fractional period counts between two moments, rounding down to
 * a period's start with a backward shift, and quarter and week numbering.
 */
package ru.torlarex.vaadin.ganttdiagram.utils;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMPERIOD;

public class GJodaUtilsTest {

    private static final DateTime START = new DateTime(2026, 1, 1, 0, 0);

    @Test
    public void measuresFractionsOfEachPeriod() {
        // 90 minutes is 1.5 hours, 54 hours is 2.25 days, and 10 days is one week plus 3/7.
        assertEquals(1.5, GJodaUtils.unitBetween(START, START.plusMinutes(90), GANTTDIAGRAMPERIOD.HOUR), 1e-9);
        assertEquals(2.25, GJodaUtils.unitBetween(START, START.plusDays(2).plusHours(6), GANTTDIAGRAMPERIOD.DAY), 1e-9);
        assertEquals(1 + 3 / 7.0, GJodaUtils.unitBetween(START, START.plusDays(10), GANTTDIAGRAMPERIOD.WEEK), 1e-9);
        // the remaining days count in the month reached: 15 days of February's 28
        assertEquals(1 + 15 / 28.0, GJodaUtils.unitBetween(START, START.plusMonths(1).plusDays(15), GANTTDIAGRAMPERIOD.MONTH), 1e-9);
        // Three months plus half of the next month make 3.5 months, which is 3.5/3 of a quarter.
        assertEquals(3.5 / 3, GJodaUtils.unitBetween(START, START.plusMonths(3).plusDays(15), GANTTDIAGRAMPERIOD.QUARTER), 1e-9);
        // Eighteen months are 1.5 years; the extra 20 days leave the result at 1.5.
        assertEquals(1.5, GJodaUtils.unitBetween(START, START.plusMonths(18).plusDays(20), GANTTDIAGRAMPERIOD.YEAR), 1e-9);
        // An end before the start gives a negative count.
        assertEquals(-0.5, GJodaUtils.unitBetween(START, START.minusHours(12), GANTTDIAGRAMPERIOD.DAY), 1e-9);
        assertEquals(0, GJodaUtils.unitBetween(START, START.plusHours(2), GANTTDIAGRAMPERIOD.MINUTE), 0);
    }

    @Test
    public void normalizesToThePeriodStartAndShiftsBack() {
        DateTime date = new DateTime(2026, 5, 14, 15, 40);
        // The moment goes to the start of its period, then back by the given number of periods:
        // one day back, a Monday-start week, a negative shift moving a month forward, one quarter
        // back from Q2 to Q1.
        assertEquals(new DateTime(2026, 5, 14, 15, 0), GJodaUtils.normalizeDateTime(date, 0, GANTTDIAGRAMPERIOD.HOUR));
        assertEquals(new DateTime(2026, 5, 13, 0, 0), GJodaUtils.normalizeDateTime(date, 1, GANTTDIAGRAMPERIOD.DAY));
        assertEquals(new DateTime(2026, 5, 11, 0, 0), GJodaUtils.normalizeDateTime(date, 0, GANTTDIAGRAMPERIOD.WEEK));
        assertEquals(new DateTime(2026, 6, 1, 0, 0), GJodaUtils.normalizeDateTime(date, -1, GANTTDIAGRAMPERIOD.MONTH));
        assertEquals(new DateTime(2026, 1, 1, 0, 0), GJodaUtils.normalizeDateTime(date, 1, GANTTDIAGRAMPERIOD.QUARTER));
        assertEquals(new DateTime(2026, 1, 1, 0, 0), GJodaUtils.normalizeDateTime(date, 0, GANTTDIAGRAMPERIOD.YEAR));
        // Month 5 is in quarter 2 and month 12 in quarter 4, and month 6 is the third month of its
        // quarter.
        assertEquals(2, GJodaUtils.quarterOfYear(date));
        assertEquals(4, GJodaUtils.quarterOfYear(date.withMonthOfYear(12)));
        assertEquals(3, GJodaUtils.monthOfQuarter(date.withMonthOfYear(6)));
    }

    @Test
    public void countsWeeksOfMonthsAcrossTheEndOfAWeekyear() {
        assertEquals(3, GJodaUtils.weeksInMonth(new DateTime(2026, 12, 10, 0, 0)));
        // The assertions expect week numbering to restart with each month, even across the end of
        // a week-based year.
        assertEquals(4, GJodaUtils.weekOfMonth(new DateTime(2026, 12, 28, 0, 0)));
        assertEquals(1, GJodaUtils.weekOfMonth(new DateTime(2027, 1, 4, 0, 0)));
    }
}
