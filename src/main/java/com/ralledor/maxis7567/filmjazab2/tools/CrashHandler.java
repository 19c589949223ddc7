package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        this.context = context;
        // The default is captured at construction, so this must be built before it is installed as
        // the default handler.
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("CrashHandler", context.getPackageName() + " crashed in " + thread.getName(), throwable);
        // Passing the exception on lets the process end the way it normally would.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
