package com.mivaria.operate.impl.speedup;

import org.json.JSONObject;

/**
 * The speed-up tool's config from the server, and the settings that Speedup changes and saves.
 */
public class SpeedupConfig {
    /** Hook type. */
    public int f;
    /** Hook parameter for arm64-v8a, and for armeabi-v7a. */
    public String o;
    public String n;
    public InitType g;
    /** The library to hook. */
    public String h;
    /** Speed-up open, and minimal mode on. */
    public boolean d;
    public boolean e;
    /** Active rate, last speed-up rate and last slow-down rate. */
    public double i;
    public double j;
    public double k;
    /** Whether the active rate speeds up. */
    public boolean m;
    /** Rate steps, and the speed-up multiplier. */
    public int l;
    public double q;
    /** Function symbols for hook type 6, comma-separated. */
    public String r;

    public SpeedupConfig(JSONObject json) {
        f = json.optInt("hookType");
        o = json.optString("hookParam2", null);
        n = json.optString("hookParam3", null);
        g = new InitType(json.optJSONObject("initType"));
        h = json.optString("hookSo", null);
        d = json.optBoolean("open");
        e = json.optBoolean("minimal");
        i = json.optDouble("rate", 1);
        j = json.optDouble("speedUpRate", 1);
        k = json.optDouble("speedDownRate", 1);
        m = json.optBoolean("isSpeedUp", true);
        l = json.optInt("steps", 10);
        q = json.optDouble("multiple", 1);
        r = json.optString("functionSymbols", null);
    }

    /**
     * a == 1 selects the web init with d (package), b (tag) and c (path).
     */
    public static class InitType {
        public int a;
        public String b;
        public String c;
        public String d;

        InitType(JSONObject json) {
            if (json != null) {
                a = json.optInt("type");
                b = json.optString("tag", null);
                c = json.optString("path", null);
                d = json.optString("pkg", null);
            }
        }
    }
}
