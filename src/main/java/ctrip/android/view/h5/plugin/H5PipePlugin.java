/*
 * Adds nothing to H5Plugin; it only lets the Pipe_a name be registered with an object.
 */
package ctrip.android.view.h5.plugin;

/**
 * The "Pipe_a" plug-in: data pipe (native requests) for hybrid pages. The container registers it under TAG; it offers no JS method in
 * this app.
 */
public class H5PipePlugin extends H5Plugin {
    public static final String TAG = "Pipe_a";

    public H5PipePlugin() {
        super();
    }
}
