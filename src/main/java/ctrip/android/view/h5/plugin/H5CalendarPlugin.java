/*
 * Adds no behavior to H5Plugin; it only gives the Calendar_a name an object to register.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "Calendar_a" plug-in: calendar (date pickers) for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5CalendarPlugin extends H5Plugin {
    public static final String TAG = "Calendar_a";

    public H5CalendarPlugin() {
        super();
    }
}
