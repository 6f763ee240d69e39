/*
 * Invokes a static method that takes one String, looked up by reflection, and reports success as a
 * boolean.
 */
package com.mivaria.operate.dll;

import com.mivaria.operate.support.AlLog;

/**
 * Calls a game engine's static script bridge by name, as the engine is not on the SDK's class path.
 */
public class EngineBridge {
    public static boolean run(String className, String method, String script) {
        try {
            Class.forName(className).getMethod(method, String.class).invoke(null, script);
            return true;
        } catch (Throwable e) {
            AlLog.e(e, "%s.%s failed", className, method);
            return false;
        }
    }
}
