package app.events

import com.google.firebase.events.Event

/**
 * Receives events handed on by a dispatcher.
 */
interface EventSink {
    fun forwardEvent(event: Event<*>)
}
