/*
 * Static accessors over the app's default SharedPreferences. Each getter supplies its own default
 * when the key is absent, and each setter or remove method saves with apply(). Global settings use
 * fixed keys. Widget state uses a key prefix with the widget id appended, so each widget keeps its
 * own event id, layout, end time, title and icon. The class holds no state of its own and fetches
 * the preferences from the Context on every call.
 */
package com.telreno.countdown_for_events.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsWrapper {
    /**
     * The default is kept as text because the silence setting is read with getString; any numeric
     * use has to parse it.
     */
    private static final String ALARM_SILENCE_DEFAULT_AMOUNT = "10";
    /**
     * Public keys can be used outside this class, while the private ones are reachable only
     * through the methods below. All key text must stay the same so that saved values remain
     * readable.
     */
    public static final String ALARM_VIBRATE_KEY = "alarm_vibrate_key";
    public static final String ALARM_RINGTONE = "alarm_settings_ringtone";
    public static final String ALARM_SILENCE_AFTER_KEY = "alarm_silence_after_key";
    private static final String PREVIOUS_ADD_SHOWN = "previous_add_shown";
    private static final String AD_COUNTER = "add_counter";
    private static final String PREFS_CHANGED = "prefs_changed";
    public static final String SHOW_YEAR_AND_MONTHS = "show_year_and_months";
    private static final String HIDE_FINISHED_EVENTS = "hide_finished_events";
    /**
     * These are prefixes, not full keys: the widget id is appended, so widget 42 stores its event
     * id under item_id_for_widget42.
     */
    private static final String ITEM_ID_FOR_WIDGET = "item_id_for_widget";
    private static final String LAYOUT_ID_FOR_WIDGET = "layout_id_for_widget";
    private static final String ENDED_FOR_WIDGET = "ended_value_for_widget";
    private static final String TITLE_FOR_WIDGET = "title_value_for_widget";
    private static final String ICON_FOR_WIDGET = "icon_value_for_widget";
    private static final String SORT_POPUP_OPTION = "sorting_option";
    private static final String WHITE_LIST_DIALOG_PREF = "white.list.dialog";
    private static final String MAIN_WHITE_LIST_DIALOG_PREF = "main.white.list.dialog";
    private static final String TUTORIAL_PREF = "tutorial.progress";

    /**
     * PreferenceManager returns the app-wide default store, so every accessor here shares one set
     * of preferences.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAlarmSilencePref(Context context) {
        // Returns "10" as text when no silence value has been saved.
        return getPrefs(context).getString(ALARM_SILENCE_AFTER_KEY, ALARM_SILENCE_DEFAULT_AMOUNT);
    }

    public static boolean getAlarmVibratePref(Context context) {
        return getPrefs(context).getBoolean(ALARM_VIBRATE_KEY, false);
    }

    public static String getUriForRingtonePref(Context context) {
        // Null means no ringtone has been saved.
        return getPrefs(context).getString(ALARM_RINGTONE, null);
    }

    public static int getSortPref(Context context) {
        // Falls back to sort option 5 when nothing has been saved.
        return getPrefs(context).getInt(SORT_POPUP_OPTION, 5);
    }

    public static void setSortPref(Context context, int sort) {
        // apply() updates the in-memory values at once, so a following get sees the new value. It
        // writes to disk in the background and reports no failure.
        getPrefs(context).edit().putInt(SORT_POPUP_OPTION, sort).apply();
    }

    public static boolean getShowYearsPref(Context context) {
        return getPrefs(context).getBoolean(SHOW_YEAR_AND_MONTHS, false);
    }

    public static void setShowYearsPref(Context context, boolean show) {
        getPrefs(context).edit().putBoolean(SHOW_YEAR_AND_MONTHS, show).apply();
    }

    public static boolean getHideFinishedPref(Context context) {
        return getPrefs(context).getBoolean(HIDE_FINISHED_EVENTS, false);
    }

    public static void setHideFinishedPref(Context context, boolean hide) {
        getPrefs(context).edit().putBoolean(HIDE_FINISHED_EVENTS, hide).apply();
    }

    public static boolean getPrefsChangedPref(Context context) {
        return getPrefs(context).getBoolean(PREFS_CHANGED, false);
    }

    public static void setPrefsChangedPref(Context context, boolean changed) {
        getPrefs(context).edit().putBoolean(PREFS_CHANGED, changed).apply();
    }

    public static int getEventIdForWidgetPref(Context context, int widgetId) {
        // -1 means no event has been stored for this widget.
        return getPrefs(context).getInt(ITEM_ID_FOR_WIDGET + widgetId, -1);
    }

    public static void setEventIdForWidgetPref(Context context, int widgetId, int eventId) {
        getPrefs(context).edit().putInt(ITEM_ID_FOR_WIDGET + widgetId, eventId).apply();
    }

    /**
     * Each per-widget value has its own remove method, so fully clearing a widget takes all five
     * remove calls.
     */
    public static void removeEventIdForWidgetPref(Context context, int widgetId) {
        getPrefs(context).edit().remove(ITEM_ID_FOR_WIDGET + widgetId).apply();
    }

    public static int getLayoutResForWidgetPref(Context context, int widgetId) {
        return getPrefs(context).getInt(LAYOUT_ID_FOR_WIDGET + widgetId, 0);
    }

    public static void setWidgetLayoutIdPref(Context context, int widgetId, int layoutId) {
        getPrefs(context).edit().putInt(LAYOUT_ID_FOR_WIDGET + widgetId, layoutId).apply();
    }

    public static void removeWidgetLayoutIdPref(Context context, int widgetId) {
        getPrefs(context).edit().remove(LAYOUT_ID_FOR_WIDGET + widgetId).apply();
    }

    public static long getEndedForWidget(Context context, int widgetId) {
        // Returns 0 when no end time has been stored for the widget.
        return getPrefs(context).getLong(ENDED_FOR_WIDGET + widgetId, 0);
    }

    public static void setEndedForWidget(Context context, int widgetId, long ended) {
        getPrefs(context).edit().putLong(ENDED_FOR_WIDGET + widgetId, ended).apply();
    }

    public static void removeEndedForWidget(Context context, int widgetId) {
        getPrefs(context).edit().remove(ENDED_FOR_WIDGET + widgetId).apply();
    }

    public static String getTitleForWidget(Context context, int widgetId) {
        // Returns an empty string, not null, when no title has been stored.
        return getPrefs(context).getString(TITLE_FOR_WIDGET + widgetId, "");
    }

    public static void setTitleForWidget(Context context, int widgetId, String title) {
        getPrefs(context).edit().putString(TITLE_FOR_WIDGET + widgetId, title).apply();
    }

    public static void removeTitleForWidget(Context context, int widgetId) {
        getPrefs(context).edit().remove(TITLE_FOR_WIDGET + widgetId).apply();
    }

    public static int getIconForWidget(Context context, int widgetId) {
        return getPrefs(context).getInt(ICON_FOR_WIDGET + widgetId, 0);
    }

    public static void setIconForWidget(Context context, int widgetId, int icon) {
        getPrefs(context).edit().putInt(ICON_FOR_WIDGET + widgetId, icon).apply();
    }

    public static void removeIconForWidget(Context context, int widgetId) {
        getPrefs(context).edit().remove(ICON_FOR_WIDGET + widgetId).apply();
    }

    public static int getAdCounterPref(Context context) {
        // The counter starts at 1 before the first save.
        return getPrefs(context).getInt(AD_COUNTER, 1);
    }

    public static void setAdCounterPref(Context context, int counter) {
        getPrefs(context).edit().putInt(AD_COUNTER, counter).apply();
    }


    public static long getPreviousAdShown(Context context) {
        return getPrefs(context).getLong(PREVIOUS_ADD_SHOWN, 0);
    }

    public static void setPreviousAddShown(Context context, long shown) {
        getPrefs(context).edit().putLong(PREVIOUS_ADD_SHOWN, shown).apply();
    }

    /**
     * Stays true until seenMainWhitelistDialog stores false; this flag and the one read by
     * showWhitelistDialog use separate keys.
     */
    public static boolean showMainWhitelistDialog(Context context) {
        return getPrefs(context).getBoolean(MAIN_WHITE_LIST_DIALOG_PREF, true);
    }

    public static void seenMainWhitelistDialog(Context context) {
        getPrefs(context).edit().putBoolean(MAIN_WHITE_LIST_DIALOG_PREF, false).apply();
    }

    public static boolean showWhitelistDialog(Context context) {
        return getPrefs(context).getBoolean(WHITE_LIST_DIALOG_PREF, true);
    }

    public static void seenWhitelistDialog(Context context) {
        getPrefs(context).edit().putBoolean(WHITE_LIST_DIALOG_PREF, false).apply();
    }

    public static boolean tutorialFinished(Context context) {
        return getPrefs(context).getBoolean(TUTORIAL_PREF, false);
    }

    /**
     * Stores whatever value it is given, so passing false makes tutorialFinished report false
     * again.
     */
    public static void seenTutorial(Context context, boolean progress) {
        getPrefs(context).edit().putBoolean(TUTORIAL_PREF, progress).apply();
    }

}
