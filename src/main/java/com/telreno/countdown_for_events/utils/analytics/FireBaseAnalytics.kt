/*
 * Implements the analytics contract with Firebase Analytics, copying each attribute entry into a
 * Bundle of strings.
 */
package com.telreno.countdown_for_events.utils.analytics

import android.content.Context
import android.os.Bundle
import com.telreno.countdown_for_events.App
import com.google.firebase.analytics.FirebaseAnalytics

class FireBaseAnalytics(app: App) : Analytics {

    private val context: Context = app
    /**
     * Created once, when this object is built, from the app context.
     */
    private val firebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(context)

    override fun event(event: String, attributes: Map<String, String>?) {
        firebaseAnalytics.logEvent(
            event,
            Bundle().apply { attributes?.iterator()?.forEach { putString(it.key, it.value) } }
        )
    }
}
