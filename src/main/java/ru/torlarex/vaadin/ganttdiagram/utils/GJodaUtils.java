/*
 * Turns Joda DateTime values into the positions and spans a Gantt time scale needs for each
 * GANTTDIAGRAMPERIOD. normalizeDateTime is the base: it truncates a date to the start of its
 * period and steps back a number of periods, and the week, quarter and span helpers build on it.
 * unitBetween gives a fractional count of periods by counting whole periods between dates
 * truncated to the next finer unit and dividing the leftover by that unit's size. Weeks start on
 * Monday, the ISO minimum day of week.
 */
package ru.torlarex.vaadin.ganttdiagram.utils;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;

import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMPERIOD;

public class GJodaUtils
{
    public static int weeksInMonth(DateTime currentDate)
    {
        // For January 2024, 1 January is a Monday and 1 February a Thursday, so the week numbers
        // differ by 4 and the result is 3.
        return getWeek(nextMonthFirstDay(currentDate)) - getWeek(currentDate.withDayOfMonth(1)) - 1;
    }

    public static int weekOfMonth(DateTime currentDate)
    {
        // Counts from 0: 15 January 2024 lies two weeks after the week that holds 1 January, so it
        // returns 2.
        DateTime currMonthTime = normalizeDateTime(currentDate, 0, GANTTDIAGRAMPERIOD.MONTH);
        return getWeek(currentDate) - getWeek(currMonthTime);
    }

    private static DateTime nextMonthFirstDay(DateTime currentDate)
    {
        return currentDate.withDayOfMonth(1).plusMonths(1);
    }

    /**
     * Counts weeks from the week of 1970-01-01, so the number runs on across the end of a weekyear.
     */
    private static int getWeek(DateTime date)
    {
        return Weeks.weeksBetween(normalizeDateTime(new DateTime(0L, date.getZone()), 0, GANTTDIAGRAMPERIOD.WEEK),
            normalizeDateTime(date, 0, GANTTDIAGRAMPERIOD.WEEK)).getWeeks();
    }

    public static int monthOfQuarter(DateTime currentDate)
    {
        // Gives 1 to 3 within the quarter: May (5) yields 2, and June (6) yields 0, which becomes
        // 3.
        int moq = currentDate.getMonthOfYear() % 3;
        if (moq == 0)
            moq = 3;
        return moq;
    }

    public static int quarterOfYear(DateTime currentDate)
    {
        // August (8) leaves 2, so 8/3 + 1 = 3; September (9) leaves 0, so 9/3 = 3.
        int quarter = currentDate.getMonthOfYear() % 3;
        if (quarter == 0)
            quarter = currentDate.getMonthOfYear() / 3;
        else
            quarter = (currentDate.getMonthOfYear() / 3) + 1;
        return quarter;
    }

    public static double unitBetween(DateTime start, DateTime end, GANTTDIAGRAMPERIOD period)
    {
        DateTime tmpStartDate;
        DateTime tmpEndDate;

        normalizeDateTime(start, 0, period);

        switch(period)
        {
            // Minutes are dropped, then the leftover hours become a fraction of a day: 1 Jan 10:30
            // to 3 Jan 16:45 gives 2 days and 6 hours, so 2.25.
            case DAY:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.HOUR);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.HOUR);
                int daysBetween = Days.daysBetween(tmpStartDate, tmpEndDate).getDays();
                int hoursBetween = Hours.hoursBetween(tmpStartDate.plusDays(daysBetween), tmpEndDate).getHours();
                return daysBetween + ((double)hoursBetween / 24);
            case WEEK:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.DAY);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.DAY);
                int weeksBetween = Weeks.weeksBetween(tmpStartDate, tmpEndDate).getWeeks();
                daysBetween = Days.daysBetween(tmpStartDate.plusWeeks(weeksBetween), tmpEndDate).getDays();
                return weeksBetween + ((double)daysBetween / 7);
            case MONTH:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.DAY);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.DAY);

                int monthsBetween = Months.monthsBetween(tmpStartDate, tmpEndDate).getMonths();
                daysBetween = Days.daysBetween(tmpStartDate.plusMonths(monthsBetween), tmpEndDate).getDays();
                // Leftover days are divided by the length of the month reached after the whole
                // months: 10 January to 25 February 2024 gives 1 plus 15 of February's 29 days,
                // about 1.517.
                int maximumMonthLength = tmpStartDate.plusMonths(monthsBetween).dayOfMonth().withMaximumValue().getDayOfMonth();
                return monthsBetween + ((double)daysBetween / maximumMonthLength);
            case QUARTER:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.DAY);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.DAY);

                // Quarters are a third of the month count, so 4.5 months give 1.5.
                return unitBetween(tmpStartDate, tmpEndDate, GANTTDIAGRAMPERIOD.MONTH) / 3d;
            case YEAR:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.MONTH);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.MONTH);

                int yearsBetween = Years.yearsBetween(tmpStartDate, tmpEndDate).getYears();
                monthsBetween = Months.monthsBetween(tmpStartDate.plusYears(yearsBetween), tmpEndDate).getMonths();
                // Days are dropped, so 1 March 2020 to 15 September 2021 gives 1 year and 6
                // months, or 1.5.
                return yearsBetween + ((double)monthsBetween / 12);
            case HOUR:
                tmpStartDate = normalizeDateTime(start, 0, GANTTDIAGRAMPERIOD.MINUTE);
                tmpEndDate = normalizeDateTime(end, 0, GANTTDIAGRAMPERIOD.MINUTE);
                int hoursBetw = Hours.hoursBetween(tmpStartDate, tmpEndDate).getHours();
                int minutesBetween = Minutes.minutesBetween(tmpStartDate.plusHours(hoursBetw), tmpEndDate).getMinutes();
                return hoursBetw + ((double)minutesBetween / 60);
            // Any other period, such as MINUTE, gives 0.
            default:
                return 0d;
        }
    }

    /**
     * 
     * @param date - изначальная дата
     * @param shift - сдвиг в периодах
     * @param period - период - месяц, день...
     */
    public static DateTime normalizeDateTime(DateTime date, int shift, GANTTDIAGRAMPERIOD period)
    {
        // Each case sets every field below the period to its minimum, then moves back shift
        // periods, so a positive shift goes earlier in time.
        switch(period)
        {
            case MINUTE:
                return date.secondOfMinute().withMinimumValue().millisOfSecond().withMinimumValue().minusMinutes(shift);
            case HOUR:
                return date.minuteOfHour().withMinimumValue().secondOfMinute().withMinimumValue().millisOfSecond().
                    withMinimumValue().minusHours(shift);
            case DAY:
                return date.hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue().secondOfMinute().
                    withMinimumValue().millisOfSecond().withMinimumValue().minusDays(shift);
            case WEEK:
                return date.dayOfWeek().withMinimumValue().hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue().
                    secondOfMinute().withMinimumValue().millisOfSecond().withMinimumValue().minusWeeks(shift);
            case MONTH:
                return date.dayOfMonth().withMinimumValue().hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue().
                    secondOfMinute().withMinimumValue().millisOfSecond().withMinimumValue().minusMonths(shift);
            case QUARTER:
                // Goes to the first of the month, then back to the first month of its quarter,
                // then back 3 months per shift: 20 May gives 1 April with shift 0 and 1 January
                // with shift 1.
                return date.dayOfMonth().withMinimumValue().hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue().
                    secondOfMinute().withMinimumValue().millisOfSecond().withMinimumValue().minusMonths(monthOfQuarter(date) - 1).
                    minusMonths(shift * 3);
            case YEAR:
                return date.monthOfYear().withMinimumValue().dayOfMonth().withMinimumValue().hourOfDay().withMinimumValue().minuteOfHour().withMinimumValue().
                    secondOfMinute().withMinimumValue().millisOfSecond().withMinimumValue().minusYears(shift);
        }
        // A period without a case here yields null.
        return null;
    }

}
