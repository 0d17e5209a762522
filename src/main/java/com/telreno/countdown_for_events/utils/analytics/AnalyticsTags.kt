/*
 * Holds string constants for use as event names, grouped into alarm sound lookup, whitelist
 * dialogs and app card clicks.
 */
package com.telreno.countdown_for_events.utils.analytics

class AnalyticsTags {
    object Action {
        /**
         * Three alarm cases where no sound was found, with distinct names for preset, any and
         * valid.
         */
        const val ALARM_PRESET_SOUND_NOT_FOUND = "AlarmPresetUriNotFound"
        const val ALARM_ANY_SOUND_NOT_FOUND = "AlarmAnyUriNotFound"
        const val ALARM_VALID_SOUND_NOT_FOUND = "AlarmValidUriNotFound"

        /**
         * Steps of the whitelist dialog: shown, confirmed, failed, cancelled and succeeded, plus a
         * missing target activity.
         */
        const val WHITE_LIST_DIALOG_SHOW = "ActionDialogWhitelistOpen"
        const val WHITE_LIST_DIALOG_OK = "ActionDialogWhitelistOk"
        const val WHITE_LIST_DIALOG_FAILED = "ActionDialogWhitelistFailed"
        const val WHITE_LIST_DIALOG_CANCEL = "ActionDialogWhitelistCancel"
        const val WHITE_LIST_DIALOG_SUCCESS = "ActionDialogWhitelistSuccess"
        const val WHITE_LIST_ACTIVITY_NOT_FOUND = "ActionDialogWhitelistNotFound"

        /**
         * The same steps with "Main" in each value, so they are logged apart from the entries
         * above.
         */
        const val WHITE_LIST_MAIN_DIALOG_SHOW = "ActionDialogWhitelistMainOpen"
        const val WHITE_LIST_MAIN_DIALOG_OK = "ActionDialogWhitelistMainOk"
        const val WHITE_LIST_MAIN_DIALOG_FAILED = "ActionDialogWhitelistMainFailed"
        const val WHITE_LIST_MAIN_DIALOG_CANCEL = "ActionDialogWhitelistMainCancel"
        const val WHITE_LIST_MAIN_DIALOG_SUCCESS = "ActionDialogWhitelistMainSuccess"

        /**
         * Keep these values as spelled, including "CLick", because changing a value changes the
         * logged event name.
         */
        const val APP_CARD_CLICK_BATTERY = "AppCardCLickBattery"
        const val APP_CARD_CLICK_COUNTER_PRO = "AppCardCLickDayCounterPro"
        const val APP_CARD_CLICK_SHIFT_SCHEDULE = "AppCardCLickShiftSchedule"
    }
}
