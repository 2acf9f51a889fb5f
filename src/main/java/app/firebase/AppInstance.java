/*
 * Process-wide registry of configured apps. Each constructor call stores the new instance in
 * INSTANCES under its name and replaces any earlier instance of that name. getInstance reads the
 * entry under DEFAULT_NAME, and checkActive tells a replaced instance apart from the current one.
 * Every access to the map here holds LOCK.
 */
package app.firebase;

import android.content.Context;

import app.AppOptions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One configured app: its context and options, registered by name in INSTANCES.
 */
public class AppInstance {
    public static final String DEFAULT_NAME = "[DEFAULT]";
    public static final Object LOCK = new Object();
    /**
     * A LinkedHashMap keeps apps in registration order, and a replaced name keeps its original
     * position.
     */
    public static final Map<String, AppInstance> INSTANCES = new LinkedHashMap<>();

    public final Context context;
    public final String name;
    public final AppOptions options;

    public AppInstance(Context context, String name, AppOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
        synchronized (LOCK) {
            INSTANCES.put(name, this);
        }
    }

    public static AppInstance getInstance() {
        synchronized (LOCK) {
            AppInstance app = INSTANCES.get(DEFAULT_NAME);
            if (app == null) {
                throw new IllegalStateException("Default AppInstance is not initialized");
            }
            return app;
        }
    }

    /**
     * Fails once another instance has taken this one's name.
     */
    public void checkActive() {
        synchronized (LOCK) {
            if (INSTANCES.get(name) != this) {
                throw new IllegalStateException("AppInstance " + name + " is no longer active");
            }
        }
    }
}
