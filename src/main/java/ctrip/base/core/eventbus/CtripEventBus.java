/*
 * Wraps one lazily built EventBus behind static register, unregister and post calls, each of which
 * ignores a null argument.
 */
package ctrip.base.core.eventbus;

import ctrip.android.view.CtripEventBusIndex;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus. It is built with the generated subscriber index, so the indexed
 * subscribers are found without reflection; other subscribers still fall back to reflection.
 */
public class CtripEventBus {

    /**
     * volatile, together with the double check in getBus, makes every thread see the one fully
     * built bus, and only one bus is ever built.
     */
    private static volatile EventBus sBus;

    private static EventBus getBus() {
        if (sBus == null) {
            synchronized (CtripEventBus.class) {
                if (sBus == null) {
                    sBus = EventBus.builder().addIndex(new CtripEventBusIndex()).build();
                }
            }
        }
        return sBus;
    }

    /**
     * Registering an object twice is ignored, so a screen may register on every start.
     */
    public static void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus bus = getBus();
        // EventBus itself rejects a second registration of the same object with an exception; the
        // isRegistered check turns that into a no-op.
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        EventBus bus = getBus();
        // Unregistering an object that was never registered is skipped, so dismiss or stop code
        // may call this unconditionally.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    public static void post(Object event) {
        if (event != null) {
            getBus().post(event);
        }
    }
}
