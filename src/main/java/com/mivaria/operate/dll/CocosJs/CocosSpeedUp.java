/*
 * Changes a Cocos game's scheduler time scale by evaluating one JavaScript line through whichever
 * of the two known bridge classes exists. isCocosSpeedUp tells whether either class is present.
 */
package com.mivaria.operate.dll.CocosJs;

import com.mivaria.operate.dll.EngineBridge;
import com.mivaria.operate.impl.speedup.SpeedupNative;

/**
 * Cocos games that run JS: the speed is the scheduler's time scale, set through the engine's
 * JavaScript bridge.
 */
public class CocosSpeedUp {
    /**
     * Tried in this order; the first class found wins.
     */
    public static final String[] BRIDGES = {
            "org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge", "com.cocos.lib.CocosJavascriptJavaBridge"};

    public static boolean isCocosSpeedUp() {
        return bridge() != null;
    }

    public static void changeSpeed(double value) {
        // With value 2.0 the script is "cc.director.getScheduler().setTimeScale(2.0);". With no
        // bridge class, EngineBridge logs the failure and returns false, which is ignored here.
        EngineBridge.run(bridge(), "evalString", "cc.director.getScheduler().setTimeScale(" + value + ");");
    }

    private static String bridge() {
        for (String bridge : BRIDGES) {
            if (SpeedupNative.isHasClass(bridge)) {
                return bridge;
            }
        }
        return null;
    }
}
