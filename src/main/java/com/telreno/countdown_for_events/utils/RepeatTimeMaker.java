/*
 * Joda-Time helpers that move a MutableDateTime forward by a repeat period or a reminder offset
 * chosen by code, or report that step in milliseconds. For their listed codes the methods change
 * the instance passed in. Callers that need the original time must pass a copy.
 */
package com.telreno.countdown_for_events.utils;

import org.joda.time.MutableDateTime;

public class RepeatTimeMaker {

    // repeatTime: 0 hourly, 1 daily, 2 weekly, 3 bi-weekly, 4 monthly, 5 yearly
    public static MutableDateTime addToDateTime(MutableDateTime dateTime, int repeatTime) {

        // Returns the same object it was given, already advanced; an unknown code leaves it
        // unchanged.
        switch (repeatTime) {
            case 0:
                dateTime.addHours(1);
                return dateTime;
            case 1:
                dateTime.addDays(1);
                return dateTime;
            case 2:
                dateTime.addWeeks(1);
                return dateTime;
            case 3:
                dateTime.addWeeks(2);
                return dateTime;
            case 4:
                dateTime.addMonths(1);
                return dateTime;
            case 5:
                dateTime.addYears(1);
                return dateTime;
            default:
                return dateTime;
        }
    }

    /**
     * The result is the length of one period starting at dateTime, found by advancing it and
     * subtracting the start. Month and year lengths vary: a monthly step from 31 January in a
     * non-leap year lands on 28 February, which is 28 days or 2,419,200,000 ms.
     */
    public static long getRepeatTime(MutableDateTime dateTime, int repeatTime) {
        long firstTime = dateTime.getMillis();

        switch (repeatTime) {
            case 0:
                dateTime.addHours(1);
                return dateTime.getMillis() - firstTime;
            case 1:
                // Adding days keeps the local clock time, so across a daylight-saving change one
                // day measures 23 or 25 hours instead of 24.
                dateTime.addDays(1);
                return dateTime.getMillis() - firstTime;
            case 2:
                dateTime.addWeeks(1);
                return dateTime.getMillis() - firstTime;
            case 3:
                dateTime.addWeeks(2);
                return dateTime.getMillis() - firstTime;
            case 4:
                dateTime.addMonths(1);
                return dateTime.getMillis() - firstTime;
            case 5:
                dateTime.addYears(1);
                return dateTime.getMillis() - firstTime;
            default:
                // Any code outside 0 to 5 yields a two-year span, unlike addToDateTime, which adds
                // nothing for such codes.
                dateTime.addYears(2);
                return dateTime.getMillis() - firstTime;
        }
    }

    // timeSelected: 0 at the time, 1 15 min, 2 30 min, 3 1 h, 4 2 h, 5 12 h, 6 24 h before
    public static long getMillisInDiff(MutableDateTime dateTime, int timeSelected) {
        long firstTime = dateTime.getMillis();

        switch (timeSelected) {
            // Code 0 returns before touching dateTime; the other listed codes advance it first.
            // For example, code 1 gives 900,000 ms and code 5 gives 43,200,000 ms.
            case 0:
                return 0L;
            case 1:
                dateTime.addMinutes(15);
                return dateTime.getMillis() - firstTime;
            case 2:
                dateTime.addMinutes(30);
                return dateTime.getMillis() - firstTime;
            case 3:
                dateTime.addHours(1);
                return dateTime.getMillis() - firstTime;
            case 4:
                dateTime.addHours(2);
                return dateTime.getMillis() - firstTime;
            case 5:
                dateTime.addHours(12);
                return dateTime.getMillis() - firstTime;
            case 6:
                dateTime.addDays(1);
                return dateTime.getMillis() - firstTime;
            default:
                return 0L;
        }
    }
}
