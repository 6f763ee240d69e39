/*
 * Holds one shared, eagerly created instance whose two fields are written and read by
 * WebEnginePreHook and other callers.
 */
package com.mivaria.operate.dll.WebClient;

/**
 * Speed-up state of the game's web engine: whether it is on, and the rate that its pages run at.
 */
public class WebEngineConf {
    private static final WebEngineConf instance = new WebEngineConf();
    private boolean isWebSpeedUp;
    /**
     * Starts at 1, normal speed, with web speed-up off.
     */
    private double speed = 1;

    public static WebEngineConf getInstance() {
        return instance;
    }

    public boolean isWebSpeedUp() {
        return isWebSpeedUp;
    }

    public void setIsWebSpeedUp(boolean isWebSpeedUp) {
        this.isWebSpeedUp = isWebSpeedUp;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
