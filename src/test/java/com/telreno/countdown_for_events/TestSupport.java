package com.telreno.countdown_for_events;

import com.telreno.countdown_for_events.db.DbHelper;

import java.lang.reflect.Field;

/**
 * DbHelper keeps one helper for the whole process, bound to the first Context it saw; Robolectric
 * gives every test a new application, so each test starts with a new helper.
 */
public class TestSupport {

    public static void resetDb() {
        try {
            Field field = DbHelper.class.getDeclaredField("dbHelperInstance");
            field.setAccessible(true);
            // Null when nothing has opened the database since the last reset.
            DbHelper helper = (DbHelper) field.get(null);
            if (helper != null) {
                // Closed before being dropped so its connection does not outlive the test.
                helper.close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
