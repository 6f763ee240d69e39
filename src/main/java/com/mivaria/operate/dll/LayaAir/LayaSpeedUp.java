/*
 * Changes a LayaAir timer's scale. For example, value 0.5 runs "Laya.timer.scale=0.5;" through
 * ConchJNI.RunJS, and failures are logged and ignored.
 */
package com.mivaria.operate.dll.LayaAir;

import com.mivaria.operate.dll.EngineBridge;

/**
 * LayaAir games: the speed is the engine timer's scale, set through its conch JS runner.
 */
public class LayaSpeedUp {
    public static void layaChangeSpeed(double value) {
        EngineBridge.run("layaair.game.browser.ConchJNI", "RunJS", "Laya.timer.scale=" + value + ";");
    }
}
