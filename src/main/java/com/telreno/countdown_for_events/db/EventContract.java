/*
 * Holds the table and column names shared by the schema in DbHelper, the queries in EventDB and
 * the cursor reads in BackupService and EventCursorLoader.
 */
package com.telreno.countdown_for_events.db;

import android.provider.BaseColumns;

public class EventContract {

    public EventContract() {
    }

    /**
     * Implementing BaseColumns brings in _ID. Its value equals COLUMN_NAME_EVENT_ID, "_id", the
     * name Android's CursorAdapter requires in a cursor.
     */
    public static abstract class EventEntry implements BaseColumns {
        public static final String TABLE_NAME = "event_list";

        public static final String COLUMN_NAME_EVENT_TITLE = "title";
        public static final String COLUMN_NAME_NOTIFICATION_DAY_ICON = "day_icon";
        public static final String COLUMN_NAME_NOTIFICATION_ONGOING = "ongoing";

        public static final String COLUMN_NAME_NOTIFICATION_SHOW = "show_icon";
        public static final String COLUMN_NAME_EVENT_CREATION_TIME = "creation_time";
        public static final String COLUMN_NAME_EVENT_ENDING_TIME = "ending_time";

        public static final String COLUMN_NAME_NOTIFICATION_PRIORITY = "notif_priority";
        public static final String COLUMN_NAME_WHAT_TODO = "what_todo";
        public static final String COLUMN_NAME_ALARM_TIME = "alarm_time";
        public static final String COLUMN_NAME_EVENT_FINISHED = "event_finished";

        /**
         * determines if event has actually fired
         */
        public static final String COLUMN_NAME_EVENT_FIRED = "event_fired";
        /**
         * The stored column is event_time_before; BackupService clears event_fired only when this
         * value is positive.
         */
        public static final String COLUMN_NAME_EVENT_TIME_DIFF = "event_time_before";
        public static final String COLUMN_NAME_EVENT_DESCRIPTION = "description";
        public static final String COLUMN_NAME_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_NAME_REPEAT_EVENT = "repeat_event";
        public static final String COLUMN_NAME_EVENT_COLOR = "event_color";
        public static final String COLUMN_NAME_EVENT_ID = "_id";

    }
}
