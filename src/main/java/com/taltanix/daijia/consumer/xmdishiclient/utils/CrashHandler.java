/*
 * Logs each uncaught exception and appends it, with a timestamp, to crash.log in the app's files
 * directory. It then passes the exception on to the default handler that was in place before any
 * CrashHandler. Creating one installs it as the process-wide default. The saved earlier handler is
 * static, so all instances share it.
 */
package com.taltanix.daijia.consumer.xmdishiclient.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

/** Writes an uncaught exception to the crash file, then hands it on to the handler that was there before the app's. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Thread.UncaughtExceptionHandler systemHandler;
    private final Context context;

    public CrashHandler(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second CrashHandler must not save the first as its earlier handler, or a crash would
        // be written twice before reaching the original one.
        if (!(current instanceof CrashHandler)) {
            systemHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        Log.e("CrashHandler", trace.toString());
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "crash.log"), true)) {
            writer.write(new Date() + "\n" + trace + "\n");
        } catch (IOException e) {
            Log.e("CrashHandler", "crash not written", e);
        }
        if (systemHandler != null) {
            systemHandler.uncaughtException(thread, ex);
        }
    }
}
