/*
 * init must come first: it stores the application context in Res and keeps the options that every
 * request URL is built from. login chains two POSTs. login-config feeds the login dialog, and only
 * a successful login then fetches tool-config, which fills GameTool and starts the speed-up engine
 * on the same activity. All speed-up calls forward to one Speedup, created lazily and shared.
 */
package com.mivaria.operate.api;

import android.app.Activity;

import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.speedup.Speedup;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;

import org.json.JSONObject;

/**
 * What a game calls: init, the login dialog, and the speed-up tool.
 */
public class TheeOperate {
    /**
     * Static state set by init. It is read here, by ImplOpeProvider.apiStk and by the request URLs
     * below.
     */
    private static Options options;
    private static Speedup speedup;

    public static void init(Activity activity, Options options) {
        Res.init(activity);
        TheeOperate.options = options;
    }

    public static Options getOptions() {
        return options;
    }

    /**
     * Opens the login dialog with the server's login config. A login that succeeds answers the
     * callback, then the tool config is loaded and the speed-up engine initialised.
     */
    public static void login(Activity activity, IOperate.Callback callback) {
        // The URL is the base URL with "login-config" appended, which is why the base must end in
        // '/'. The body carries uid and package from commonParams, and the answer arrives on the
        // main thread.
        Request.post().api(options.getServer() + "login-config").body(ImplOpeProvider.getInstance().commonParams()).commit(result -> {
            // A failed answer ends here. No dialog is shown and the game's callback is never
            // answered.
            if (!LoginPresenter.failed(result.data())) {
                LoginPresenter.getInstance().show(activity, result.data().optJSONObject("data"), data -> {
                    // The game hears about the login before the tool config is requested.
                    callback.onResult(data);
                    loadTools(activity);
                });
            }
        });
    }

    private static void loadTools(Activity activity) {
        Request.post().api(options.getServer() + "tool-config").body(ImplOpeProvider.getInstance().commonParams()).commit(result -> {
            if (!LoginPresenter.failed(result.data())) {
                // The tool config is stored in GameTool before the engine is initialised on the
                // login's activity, in this order.
                GameTool.getInstance().load(result.data().optJSONObject("data"));
                speedup().initEngine(activity);
            }
        });
    }

    /**
     * Created on first use, after init, as it reads the server's URL when its class loads.
     */
    public static Speedup speedup() {
        // Not synchronized. The first caller creates the instance and later callers reuse it.
        if (speedup == null) {
            speedup = new Speedup();
        }
        return speedup;
    }

    public static void startSpeedup(Activity activity, JSONObject params, JSONObject callbacks, IOperate.Callback callback) {
        // Speedup takes callbacks before params, the reverse of this method's order, so keep the
        // swap when editing.
        speedup().startSpeedup(activity, callbacks, params, callback);
    }

    public static void stopSpeedup(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        speedup().stopSpeedup(activity, callbacks, callback);
    }

    public static void changeSpeedRate(Activity activity, JSONObject params, JSONObject callbacks, IOperate.Callback callback) {
        speedup().changeSpeedRate(activity, callbacks, params, callback);
    }

    public static void enterMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        speedup().enterMinimalMode(activity, callbacks, callback);
    }

    public static void exitMinimalMode(Activity activity, JSONObject callbacks, IOperate.Callback callback) {
        speedup().exitMinimalMode(activity, callbacks, callback);
    }

    public static void resetSpeed(Activity activity) {
        speedup().resetSpeed(activity);
    }

    /**
     * Immutable after construction.
     */
    public static class Options {
        private final String server;
        private final boolean portrait;

        /**
         * @param server the server's base URL, ending in '/'
         */
        public Options(String server, boolean portrait) {
            this.server = server;
            this.portrait = portrait;
        }

        public String getServer() {
            return server;
        }

        public boolean isPortrait() {
            return portrait;
        }
    }
}
