/*
 * Parsed from the "speedup" object of the tool config, with a default for every missing key. The
 * fields are public and mutable: Speedup changes them and FloatControlView reads open and rate.
 */
package com.mivaria.operate.impl.speedup;

import org.json.JSONObject;

/**
 * The speed-up tool's config from the server, and the settings that Speedup changes and saves.
 */
public class SpeedupConfig {
    /** Hook type. */
    public int hookType;
    /** Hook parameter for arm64-v8a, and for armeabi-v7a. */
    public String hookParam2;
    public String hookParam3;
    public InitType initType;
    /** The library to hook. */
    public String hookSo;
    /** Speed-up open, and minimal mode on. */
    public boolean open;
    public boolean minimal;
    /** Active rate, last speed-up rate and last slow-down rate. */
    public double rate;
    public double speedUpRate;
    public double speedDownRate;
    /** Whether the active rate speeds up. */
    public boolean isSpeedUp;
    /** Rate steps, and the speed-up multiplier. */
    public int steps;
    public double multiple;
    /** Function symbols for hook type 6, comma-separated. */
    public String functionSymbols;

    public SpeedupConfig(JSONObject json) {
        // optInt gives 0 when the key is missing.
        hookType = json.optInt("hookType");
        // The null fallback keeps a missing string null rather than empty.
        hookParam2 = json.optString("hookParam2", null);
        hookParam3 = json.optString("hookParam3", null);
        // Always created, even when the object is missing, so initType is never null. Its fields
        // then keep 0 and null.
        initType = new InitType(json.optJSONObject("initType"));
        hookSo = json.optString("hookSo", null);
        open = json.optBoolean("open");
        minimal = json.optBoolean("minimal");
        // The rates default to 1, normal speed.
        rate = json.optDouble("rate", 1);
        speedUpRate = json.optDouble("speedUpRate", 1);
        speedDownRate = json.optDouble("speedDownRate", 1);
        // isSpeedUp defaults to true, unlike open and minimal.
        isSpeedUp = json.optBoolean("isSpeedUp", true);
        // steps defaults to 10.
        steps = json.optInt("steps", 10);
        multiple = json.optDouble("multiple", 1);
        functionSymbols = json.optString("functionSymbols", null);
    }

    /**
     * type 1 selects the web init with pkg, tag and path.
     */
    public static class InitType {
        public int type;
        public String tag;
        public String path;
        public String pkg;

        InitType(JSONObject json) {
            // A missing object leaves type at 0, which is not the web init's 1.
            if (json != null) {
                type = json.optInt("type");
                tag = json.optString("tag", null);
                path = json.optString("path", null);
                pkg = json.optString("pkg", null);
            }
        }
    }
}
