/*
 * Passes a new rate into WebEngineConf.
 */
package com.mivaria.operate.dll;

import com.mivaria.operate.dll.WebClient.WebEngineConf;

public class WebEnginePreHook {
    /**
     * Sets the rate of the web engine's pages, while web speed-up is on.
     */
    public static void changewebspeed(double value) {
        WebEngineConf conf = WebEngineConf.getInstance();
        // While web speed-up is off, the value is dropped, not kept for later. Switch web speed-up
        // on before setting the rate.
        if (conf.isWebSpeedUp()) {
            conf.setSpeed(value);
        }
    }
}
