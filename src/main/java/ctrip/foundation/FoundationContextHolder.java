/*
 * Stores the application context, falling back to the given context only when it has none; null
 * clears it.
 */
package ctrip.foundation;

import android.content.Context;

/**
 * The application context, for code that has no context of its own. Set once at start.
 */
public class FoundationContextHolder {

    public static Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }
}
