/*
 * Registered once as the application's activity lifecycle callback, this class counts activities
 * between onStart and onStop. It notifies listeners only when that count goes from 0 to 1 or from
 * 1 to 0. init must run with the Application before get, which returns null until then. Listeners
 * sit in a copy-on-write list, so one can add or remove itself while it is being notified.
 */
package ctrip.android.imlib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the app is in the foreground by counting started activities: the first start
 * after none reports "foreground", the last stop reports "background".
 */
public class ApplicationState implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ApplicationState instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities that have started and not yet stopped; only the two lifecycle callbacks
     * below change it.
     */
    private int startedActivities = 0;

    private ApplicationState() {
    }

    /**
     * Registers the tracker with the application once; later calls return the same tracker.
     */
    public static synchronized ApplicationState init(Application application) {
        if (instance == null) {
            instance = new ApplicationState();
            // Registering inside the null check means a second init never adds a second callback,
            // which would count every start and stop twice.
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static synchronized ApplicationState get() {
        return instance;
    }

    public ApplicationState addListener(Listener listener) {
        // Duplicates are ignored, so a listener added twice still hears each change once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public ApplicationState removeListener(Listener listener) {
        listeners.remove(listener);
        return this;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            for (Listener listener : listeners) {
                // Each listener runs in its own try, so one that throws does not keep the others
                // from hearing the change.
                try {
                    listener.onBecameForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Guards against a stop with no recorded start, such as an activity started before init;
        // without it the count would reach -1 and the next start would not report foreground.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (Listener listener : listeners) {
                    try {
                        listener.onBecameBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
