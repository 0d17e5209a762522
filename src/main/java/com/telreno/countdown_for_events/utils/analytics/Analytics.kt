/*
 * Contract for logging a named event with optional string key-value attributes.
 */
package com.telreno.countdown_for_events.utils.analytics

interface Analytics {

    fun event(event: String, attributes: Map<String, String>?)
}
