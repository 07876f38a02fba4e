package bus

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus (EventBus's default bus): track and post both deliver an event to the
 * registered subscribers.
 */
class EventTracker private constructor() {
    private val bus = EventBus.getDefault()

    fun post(event: Any) = bus.post(event)

    fun track(event: Any) = bus.post(event)

    fun trackEvent(event: Any) = bus.post(event)

    fun register(subscriber: Any) {
        if (!bus.isRegistered(subscriber)) bus.register(subscriber)
    }

    fun unregister(subscriber: Any) = bus.unregister(subscriber)

    companion object {
        private val tracker = EventTracker()

        @JvmStatic
        fun getInstance() = tracker

        @JvmStatic
        fun instance() = tracker
    }
}
