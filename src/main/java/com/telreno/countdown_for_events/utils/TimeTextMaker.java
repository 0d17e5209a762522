/*
 * Turns event timestamps in epoch milliseconds into the countdown texts used on buttons,
 * notifications and widgets, using Joda-Time in the default time zone. Most methods first take the
 * calendar-day difference between today's local date and the event's. They then pick a wording
 * from that count: a "tomorrow" time, a signed day count, a years/months/days breakdown, or an
 * hours/minutes span for same-day events. Every count word comes from app resources, chosen by one
 * three-way plural rule on the last one and two digits. All methods are static and keep no state;
 * each reads the current time itself.
 */
package com.telreno.countdown_for_events.utils;

import android.content.Context;

import com.telreno.countdown_for_events.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeTextMaker {
    /**
     * Milliseconds in one day, taken from Joda's constant (86,400,000).
     */
    public static final long MILIS_IN_DAY = DateTimeConstants.MILLIS_PER_DAY;

    /**
     * Zero-pads each part to two digits: 9 and 5 give "09 : 05", while 14 and 30 stay "14 : 30".
     */
    public static String makeTimeForButton(int hours, int minutes) {
        String hrs = String.valueOf(hours);
        String mins = String.valueOf(minutes);
        if (hours < 10) {
            hrs = "0" + hours;
        }

        if (minutes < 10) {
            mins = "0" + minutes;

        }
        return hrs + " : " + mins;
    }

    /**
     * Signed countdown for an event. eventDays counts calendar-date boundaries, not 24-hour spans,
     * so an event at 01:00 tomorrow seen at 23:00 tonight is 1 day away.
     */
    public static String makeTimeLeftString(long dateTime, Context context, boolean showMonths) {
        DateTime eventTime = new DateTime(dateTime);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();
        // The minute is zero-padded so that 7:05 is not shown as 7:5.
        int minuteOfTheHour = eventTime.getMinuteOfHour();
        String minute = String.valueOf(minuteOfTheHour);
        if (minuteOfTheHour < 10) {
            minute = "0" + minuteOfTheHour;
        }
        // Computed up front, but read only in the future branch when showMonths is set.
        Period period = new Period(timeNow.toLocalDate(), eventTime.toLocalDate(),
                PeriodType.yearMonthDay());
        String buttonText = "";

        // Exactly one day ahead gives the tomorrow text plus the event time with an unpadded hour,
        // e.g. 7:05. Later dates get " + " and earlier ones " - ", followed by a years/months/days
        // breakdown when showMonths is set, or a plain day count otherwise.
        if (eventDays == 1) {
            buttonText = context.getString(R.string.notification_event_tomorrow) + " " + eventTime.getHourOfDay() + ":" + minute;
        } else if (eventDays > 0) {
            if (showMonths) {
                buttonText = " + " + getYearMonthDays(period, context);
            } else {
                buttonText = " + " + getJustDays(eventDays, context);
            }
        } else if (eventDays < 0) {
            // Event and now are swapped so the period is positive for past dates and the plural
            // rules see positive numbers.
            Period timePassed = new Period(eventTime.toLocalDate(), timeNow.toLocalDate(),
                    PeriodType.yearMonthDay());
            if (showMonths) {
                buttonText = " - " + getYearMonthDays(timePassed, context);

            } else {
                // Math.abs because getJustDays expects a non-negative count.
                buttonText = " - " + getJustDays(Math.abs(eventDays), context);
            }
        } else if (eventDays == 0) {
            // Same-day events use an hours/minutes span. With now at 10:00 and the event at 08:30,
            // the period is -1 h -30 min, so the first branch rebuilds it the other way round and
            // prints " - " with 1 h 30 min. A later event gets " + ". A span of under one minute
            // gets three spaces in place of a sign.
            Period timePeriod = new Period(timeNow, eventTime, PeriodType.time());

            if ((timePeriod.getMinutes() < 0 || timePeriod.getHours() < 0)) {
                buttonText = " - " + getJustHoursMins(new Period(eventTime, timeNow, PeriodType.time()), context);
            } else if (timePeriod.getMinutes() > 0 || timePeriod.getHours() > 0) {
                buttonText = " + " + getJustHoursMins(timePeriod, context);
            } else {
                buttonText = "   " + getJustHoursMins(timePeriod, context);
            }
        }
        return buttonText;
    }

    /**
     * Notification text for events from today onward: today and tomorrow show the event's time,
     * and later dates show a " + " count. For past dates no branch matches and the empty string is
     * returned.
     */
    public static String makeNotificationString(long dateTime, Context context, boolean showMonths) {
        String alarmTime = "";
        DateTime eventTime = new DateTime(dateTime);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();
        int hourOfTheDay = eventTime.getHourOfDay();
        int minuteOfTheHour = eventTime.getMinuteOfHour();
        String minute = String.valueOf(minuteOfTheHour);
        if (minuteOfTheHour < 10) {
            minute = "0" + minuteOfTheHour;
        }
        Period period = new Period(timeNow.toLocalDate(), eventTime.toLocalDate(),
                PeriodType.yearMonthDay());
        if (eventDays == 1) {
            alarmTime = context.getString(R.string.notification_event_tomorrow) + " " + hourOfTheDay + ":" + minute;
        } else if (eventDays > 0) {
            if (showMonths) {
                alarmTime = " + " + getYearMonthDays(period, context);
            } else {
                alarmTime = " + " + getJustDays(eventDays, context);
            }
        } else if (eventDays == 0) {
            alarmTime = context.getString(R.string.notification_event_today) + " " + hourOfTheDay + ":" + minute;
        }
        return alarmTime;
    }

    /**
     * Widget text without a sign. Future and past dates both become a years/months/days breakdown,
     * with the period reversed for the past, while today and tomorrow show the time.
     */
    public static String makeTimeLeftHugeWidget(long dateTime, Context context) {
        String resultString = "";
        DateTime eventTime = new DateTime(dateTime);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();
        int hourOfTheDay = eventTime.getHourOfDay();
        int minuteOfTheHour = eventTime.getMinuteOfHour();
        String minute = String.valueOf(minuteOfTheHour);
        if (minuteOfTheHour < 10) {
            minute = "0" + minuteOfTheHour;
        }
        Period period = new Period(timeNow.toLocalDate(), eventTime.toLocalDate(),
                PeriodType.yearMonthDay());
        if (eventDays == 1) {
            resultString = context.getString(R.string.notification_event_tomorrow) + " " + hourOfTheDay + ":" + minute;
        } else if (eventDays > 0) {

            resultString = getYearMonthDays(period, context);
        } else if (eventDays < 0) {
            Period timePassed = new Period(eventTime.toLocalDate(), timeNow.toLocalDate(),
                    PeriodType.yearMonthDay());

            resultString = getYearMonthDays(timePassed, context);
        } else if (eventDays == 0) {
            resultString = context.getString(R.string.notification_event_today) + " " + hourOfTheDay + ":" + minute;
        }

        return resultString;
    }

    /**
     * Label paired with makeTimeLeftHugeWidget. It is empty for today and tomorrow, whose text
     * already names the day; it is the left text for later dates and the passed text for earlier
     * ones.
     */
    public static String getLeftPassedHugeWidget(long dateTime, Context context) {
        DateTime eventTime = new DateTime(dateTime);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();
        if (eventDays == 1) {
            return "";
        } else if (eventDays > 0) {
            return context.getString(R.string.left_text);
        } else if (eventDays < 0) {
            return context.getString(R.string.passed_text);
        } else if (eventDays == 0) {
            return "";
        }
        return "";
    }

    /**
     * Signed calendar-day difference: positive for future dates, 0 for today, negative for past
     * ones; getDaysLeft computes the same value.
     */
    public static int getDaysForWidget(long dateTime) {
        DateTime eventTime = new DateTime(dateTime);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();
        return eventDays;
    }

    /**
     * Picks the day word for the absolute count and appends the passed suffix for negatives or the
     * left suffix otherwise, so 0 counts as left. Plural rule: a last digit of 1 but not 11 gives
     * the singular (1, 21, 101). A last digit of 2–4, except 12–14, gives the exception form (3,
     * 22, 34). Everything else, including 0, 11–14 and endings 5–9, gives the general form.
     */
    public static String getDaysTextForSmallWidget(int eventDays, Context context) {
        int lastDigit = Math.abs(eventDays) % 10;
        int lastTwoDigits = Math.abs(eventDays) % 100;
        String daysText = "";

        if ((lastDigit == 1) && (lastTwoDigits != 11)) {
            daysText = context.getString(R.string.text_maker_day);
        } else if ((lastDigit == 2 || lastDigit == 3 || lastDigit == 4) && ((lastTwoDigits != 12) && (lastTwoDigits != 13) && (lastTwoDigits != 14))) {
            daysText = context.getString(R.string.text_maker_days_exception);
        } else {
            daysText = context.getString(R.string.text_maker_days);
        }
        if (eventDays < 0) {
            daysText = daysText + context.getString(R.string.text_maker_days_passed);
        } else {
            daysText = daysText + context.getString(R.string.text_maker_days_left);
        }
        return daysText;
    }

    /**
     * Zero counts as left, matching getDaysTextForSmallWidget.
     */
    public static String getLeftPassedString(int eventDays, Context context) {
        if (eventDays >= 0) {
            return context.getString(R.string.left_text);
        } else {
            return context.getString(R.string.passed_text);
        }
    }

    /**
     * Builds "hours, minutes" for a non-negative same-day period. appendSuffix prints its first
     * text only when the value is exactly 1 and the second text otherwise, so the computed forms
     * cover values such as 21 and 2–4. printZeroIfSupported comes first and so applies to both
     * fields: 0 h 5 min still prints the hours. Seconds and milliseconds in the period are not
     * printed.
     */
    private static String getJustHoursMins(Period period, Context context) {
        int hoursLastDigit = period.getHours() % 10;
        int hoursLastTwoDigits = period.getHours() % 100;
        String hourPlural = "";
        if ((hoursLastDigit == 1) && (hoursLastTwoDigits != 11)) {
            hourPlural = context.getString(R.string.notification_hour);
        } else if ((hoursLastDigit == 2 || hoursLastDigit == 3 || hoursLastDigit == 4) && ((hoursLastTwoDigits != 12) && (hoursLastTwoDigits != 13) && (hoursLastTwoDigits != 14))) {
            hourPlural = context.getString(R.string.notification_hours_exception);
        } else {
            hourPlural = context.getString(R.string.notification_hours);
        }

        int minutesLastDigit = period.getMinutes() % 10;
        int minutesLastTwoDigits = period.getMinutes() % 100;
        String minutePlural = "";
        if ((minutesLastDigit == 1) && (minutesLastTwoDigits != 11)) {
            minutePlural = context.getString(R.string.notification_minute);
        } else if ((minutesLastDigit == 2 || minutesLastDigit == 3 || minutesLastDigit == 4) && ((minutesLastTwoDigits != 12) && (minutesLastTwoDigits != 13) && (minutesLastTwoDigits != 14))) {

            minutePlural = context.getString(R.string.notification_minutes_exception);
        } else {
            minutePlural = context.getString(R.string.notification_minutes);
        }
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroIfSupported()
                .appendHours()
                .appendSuffix(context.getString(R.string.notification_hour), hourPlural)
                .appendSeparator(", ")
                .appendMinutes()
                .appendSuffix(context.getString(R.string.notification_minute), minutePlural)
                .toFormatter();
        return formatter.print(period);
    }

    /**
     * Prints the number followed by its day word, using the same plural rule. It expects a
     * non-negative count, and callers pass Math.abs for past events. Java's % keeps the sign, so
     * -3 % 10 is -3, and a negative count would always take the general form.
     */
    public static String getJustDays(int eventDays, Context context) {
        int lastDigit = eventDays % 10;
        int lastTwoDigits = eventDays % 100;
        String daysText = "";
        if ((lastDigit == 1) && (lastTwoDigits != 11)) {
            daysText = eventDays + context.getString(R.string.notification_day);
        } else if ((lastDigit == 2 || lastDigit == 3 || lastDigit == 4) && ((lastTwoDigits != 12) && (lastTwoDigits != 13) && (lastTwoDigits != 14))) {
            daysText = eventDays + context.getString(R.string.notification_days_exception);
        } else {
            daysText = eventDays + context.getString(R.string.notification_days);
        }
        return daysText;
    }

    /**
     * Same rule as getJustDays, but it takes the absolute value itself, so -23 gives 23 followed
     * by the exception form.
     */
    public static String getDaysAndNumberForWidget(int eventDays, Context context) {
        int newDaysNumber = Math.abs(eventDays);
        int lastDigit = newDaysNumber % 10;
        int lastTwoDigits = newDaysNumber % 100;
        String daysPlural = "";
        if ((lastDigit == 1) && (lastTwoDigits != 11)) {
            daysPlural = context.getString(R.string.notification_day);
        } else if ((lastDigit == 2 || lastDigit == 3 || lastDigit == 4) && ((lastTwoDigits != 12) && (lastTwoDigits != 13) && (lastTwoDigits != 14))) {

            daysPlural = context.getString(R.string.notification_days_exception);
        } else {
            daysPlural = context.getString(R.string.notification_days);
        }

        return newDaysNumber + daysPlural;
    }

    /**
     * Only the day word for the absolute count, without the number.
     */
    public static String getDaysTextForWidget(int eventDays, Context context) {
        int newDaysNumber = Math.abs(eventDays);
        int lastDigit = newDaysNumber % 10;
        int lastTwoDigits = newDaysNumber % 100;
        String daysPlural = "";
        if ((lastDigit == 1) && (lastTwoDigits != 11)) {
            daysPlural = context.getString(R.string.notification_day);
        } else if ((lastDigit == 2 || lastDigit == 3 || lastDigit == 4) && ((lastTwoDigits != 12) && (lastTwoDigits != 13) && (lastTwoDigits != 14))) {
            daysPlural = context.getString(R.string.notification_days_exception);
        } else {
            daysPlural = context.getString(R.string.notification_days);
        }

        return daysPlural;
    }

    /**
     * Breakdown of years, months and days. Months and years check only the 2–4 branch: a value of
     * exactly 1 gets the singular through appendSuffix's first text. Any other value, 21 years
     * included, gets the general or exception form.
     */
    private static String getYearMonthDays(Period period, Context context) {
        int daysLastDigit = period.getDays() % 10;
        int daysLastTwoDigits = period.getDays() % 100;
        String dayPlural = "";
        if ((daysLastDigit == 1) && (daysLastTwoDigits != 11)) {
            dayPlural = context.getString(R.string.notification_day);
        } else if ((daysLastDigit == 2 || daysLastDigit == 3 || daysLastDigit == 4) && ((daysLastTwoDigits != 12) && (daysLastTwoDigits != 13) && (daysLastTwoDigits != 14))) {
            dayPlural = context.getString(R.string.notification_days_exception);
        } else {
            dayPlural = context.getString(R.string.notification_days);
        }

        int monthsLastDigit = period.getMonths() % 10;
        int monthsLastTwoDigits = period.getMonths() % 100;
        String monthPlural = "";
        if ((monthsLastDigit == 2 || monthsLastDigit == 3 || monthsLastDigit == 4) && ((monthsLastTwoDigits != 12) && (monthsLastTwoDigits != 13) && (monthsLastTwoDigits != 14))) {
            monthPlural = context.getString(R.string.notification_months_exception);
        } else {
            monthPlural = context.getString(R.string.notification_months);
        }

        int yearsLastDigit = period.getYears() % 10;
        int yearsLastTwoDigits = period.getYears() % 100;
        String yearPlural = "";
        if ((yearsLastDigit == 2 || yearsLastDigit == 3 || yearsLastDigit == 4) && ((yearsLastTwoDigits != 12) && (yearsLastTwoDigits != 13) && (yearsLastTwoDigits != 14))) {
            yearPlural = context.getString(R.string.notification_years_exception);
        } else {
            yearPlural = context.getString(R.string.notification_years);
        }
        // Zero years and zero months are left out together with their separators, while
        // printZeroIfSupported before appendDays makes days print even at 0. So 1 year, 0 months,
        // 5 days prints the year part, ", " and the day part, and a zero period prints just 0
        // days.
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .appendYears()
                .appendSuffix(context.getString(R.string.notification_year), yearPlural)
                .appendSeparator(", ")
                .appendMonths()
                .appendSuffix(context.getString(R.string.notification_month), monthPlural)
                .appendSeparator(", ").printZeroIfSupported().appendDays()
                .appendSuffix(context.getString(R.string.notification_day), dayPlural).toFormatter();
        return formatter.print(period);
    }

    /**
     * Same calendar-day difference as getDaysForWidget.
     */
    public static int getDaysLeft(long milliseconds) {
        DateTime eventTime = new DateTime(milliseconds);
        DateTime timeNow = new DateTime();
        int eventDays = Days.daysBetween(timeNow.toLocalDate(), eventTime.toLocalDate()).getDays();

        return eventDays;
    }
}
