package com.dalletec.token;

import bus.EventTracker;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.Subscribe;

/** Records the events the app posts on its bus while open. */
public class EventRecorder implements AutoCloseable {
    public final List<String> events = new CopyOnWriteArrayList<>();

    public EventRecorder() {
        EventTracker.getInstance().register(this);
    }

    /** Every event, as its text (a String event as itself). */
    @Subscribe
    public void on(Object event) {
        events.add(String.valueOf(event));
    }

    @Override
    public void close() {
        EventTracker.getInstance().unregister(this);
    }
}
