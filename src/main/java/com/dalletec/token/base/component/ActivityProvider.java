package com.dalletec.token.base.component;

import android.app.Activity;
import java.lang.ref.WeakReference;

/** Hands a screen's activity to its code without keeping it alive. */
public class ActivityProvider {
    private final WeakReference<Activity> activityRef;

    public ActivityProvider(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public WeakReference<Activity> activityReference() {
        return activityRef;
    }
}
