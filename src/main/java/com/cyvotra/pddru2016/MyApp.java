/*
 * Installs MultiDex, then tries to stop the finalizer watchdog thread through reflection and wraps
 * the default uncaught-exception handler. onCreate builds the process-wide QuestionData in
 * appState and calls load, start and prepare on it in that order. Activities such as MainBrowser
 * read it afterwards.
 */
package com.cyvotra.pddru2016;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

public class MyApp extends MultiDexApplication {
    public static QuestionData appState;

    public Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Forwards every uncaught exception to the previous default handler, except a TimeoutException
     * on the thread named FinalizerWatchdogDaemon, which is dropped.
     */
    public Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (!thread.getName().equals("FinalizerWatchdogDaemon")
                    || !(ex instanceof TimeoutException)) {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

        // Any reflection failure here is only printed, so startup goes on.
        try {
            Class<?> watchdogClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method method = watchdogClass.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            Field field = watchdogClass.getDeclaredField("INSTANCE");
            field.setAccessible(true);

            method.invoke(field.get(null));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // The previous handler is captured before being replaced, so the wrapper can forward to
        // it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (uncaughtHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyApp.appState = QuestionData.create(this);
        MyApp.appState.load();
        MyApp.appState.start();
        MyApp.appState.prepare();
    }
}
