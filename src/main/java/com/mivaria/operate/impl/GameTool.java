/*
 * Shared holder of the tool config. load fills it from the tool-config answer after login.
 */
package com.mivaria.operate.impl;

import com.mivaria.operate.impl.speedup.SpeedupConfig;

import org.json.JSONObject;

/**
 * The game tools that the server configures for this game; loaded after login.
 */
public class GameTool {
    private static final GameTool instance = new GameTool();

    /**
     * Null until the tool config has arrived.
     */
    public Tool tool;

    public static GameTool getInstance() {
        return instance;
    }

    public Tool getTool() {
        return tool;
    }

    public void load(JSONObject data) {
        // Each load replaces the whole Tool, and with it the speed-up config.
        tool = new Tool(data);
    }

    public static class Tool {
        public final SpeedupConfig speedup;

        Tool(JSONObject data) {
            // A missing "speedup" object leaves speedup null, so readers must check it before use.
            JSONObject json = data.optJSONObject("speedup");
            speedup = json == null ? null : new SpeedupConfig(json);
        }
    }
}
