/*
 * Declares the single callback that hands the SDK's JSON results back to the game.
 */
package com.mivaria.operate.api;

import org.json.JSONObject;

public interface IOperate {
    /**
     * Answers to the game: a login's result, or a speed-up call's result event.
     */
    interface Callback {
        void onResult(JSONObject result);
    }
}
