/*
 * Static holder of the application context set by init. Every lookup and string read goes through
 * it, so init must come first. identifier searches the host app's own package and returns 0 when
 * no resource of that name and type exists.
 */
package com.mivaria.operate.support;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK works whatever R the host app merges them into.
 */
public class Res {
    private static Context context;

    public static void init(Context context) {
        // Keeping the application context rather than the activity means this static field does
        // not hold the activity.
        Res.context = context.getApplicationContext();
    }

    public static Context context() {
        return context;
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getString(int id, Object... args) {
        // The args are formatted into the resource string as String.format would.
        return context.getString(id, args);
    }

    private static int identifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
