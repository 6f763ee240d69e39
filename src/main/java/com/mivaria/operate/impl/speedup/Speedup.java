/*
 * Drives a native game-speed engine from UI requests and keeps a server copy of the user's speed
 * settings. initEngine must succeed once, setting engineReady, before the mode and speed methods
 * do anything but fail or return. Those methods run their work on the UI thread. They update the
 * shared SpeedupConfig from GameTool and post it with reportSettings. Results go back through
 * callbackSuccess or callbackFailure. applySpeedRate turns a UI rate into an engine speed and
 * holds the native change back by speedDelayMs on speedHandler, so a quick series of rate changes
 * ends in only the last one.
 */
package com.mivaria.operate.impl.speedup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mivaria.operate.api.IOperate;
import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.report.ImplEventId;
import com.mivaria.operate.impl.report.ImplEventReport;
import com.mivaria.operate.impl.support.DLLRes;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.network.Request;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Speedup {
    /**
     * Delay before a computed speed reaches the native engine; a new applySpeedRate within this
     * window replaces the pending change.
     */
    public static final long speedDelayMs = 1500L;
    /**
     * Built once, when the class is initialised, from the provider's base API string.
     */
    public static final String speedupApi =
            DLLImplApk.singleton().getProvider().apiStk() + "tool-speedupSave";

    /**
     * Created lazily on the first enterMinimalMode that passes the checks, then reused for later
     * show, hide and refresh calls.
     */
    public FloatControlView floatControl;
    /**
     * Set only by initEngine; once true, initEngine returns true at once and the init is not
     * retried.
     */
    public boolean engineReady;

    // speed change
    public Handler reportHandler = new Handler(Looper.getMainLooper());
    /**
     * Both handlers use the main looper, so the delayed speed change and the usage report run on
     * the same thread as the runOnUiThread blocks.
     */
    public Handler speedHandler = new Handler(Looper.getMainLooper());
    /**
     * Keeps the last posted change so that applySpeedRate and resetSpeed can cancel it before it
     * runs.
     */
    public Runnable pendingSpeedChange;
    /**
     * Last computed engine speed; the pending runnable reads this field when it runs, not a
     * captured copy.
     */
    public double speedRate = 1f;

    //初始化加速引擎
    public boolean initEngine(Context context) {
        // Read before the engineReady check, but only used once the engine is still uninitialised.
        SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (engineReady)
            return true;

        // With no config or no user id the engine is not initialised and engineReady stays false.
        if(config == null || TextUtils.isEmpty(DLLImplApk.singleton().getProvider().getUid())){
            return false;
        }

        try {
            int hookType = config.hookType;
            String hookParam2 =config.hookParam2;
            String hookParam3 = config.hookParam3;
            SpeedupConfig.InitType initType = config.initType;
            // InitType 1 takes the string-argument init. It runs only when tag, path and hookSo are
            // all non-empty; otherwise engineReady stays false.
            if(initType.type == 1) {
                if(!TextUtils.isEmpty(initType.tag)&&!TextUtils.isEmpty(initType.path)&&!TextUtils.isEmpty(config.hookSo)) {
                    engineReady = SpeedupNative.initSpeedEngine(context, initType.pkg, initType.tag, initType.path);
                }
            }
            else {
                // Only for hookSo "libunity.so" does a missing param make an early false return.
                // For any other value, an empty param reaches Long.parseLong below and throws.
                if(!TextUtils.isEmpty(config.hookSo) && config.hookSo.equals("libunity.so")) {
                    if(TextUtils.isEmpty(hookParam2)|| TextUtils.isEmpty(hookParam3)){
                        return false;
                    }
                }
                // A NumberFormatException or a native failure is caught below, leaving engineReady
                // false.
                engineReady = SpeedupNative.initSpeedEngine(context, hookType, Long.parseLong(hookParam2), Long.parseLong(hookParam3));
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed; the method then returns whatever engineReady
            // holds.
            AlLog.e(e, " exception: %s", e.getMessage());
        }
        return engineReady;
    }

    //进入迷你模式
    public void enterMinimalMode(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        // Without a user id the method returns without calling either callback.
        if(TextUtils.isEmpty(DLLImplApk.singleton().getProvider().getUid())){
            return;
        }
        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;
        // engineReady is checked inside the runnable, so its value at run time decides the
        // outcome.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!engineReady){
                    if(callbacks != null) {
                        callbackFailure(callback,callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_un_init")));
                    }
                    return;
                }
                try {
                    // Reuses the same view across enter and exit calls.
                    if (floatControl == null)
                        floatControl = new FloatControlView();

                    floatControl.show(activity);
                    // minimal is set only after show returns without throwing, so a failed show
                    // leaves the reported settings unchanged.
                    config.minimal = true;

                    reportSettings();
                    if(callbacks != null) {
                        callbackSuccess(callback,callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_enter_minimal_mode")));
                    }
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                    if(callbacks != null){
                        // A Throwable from show, reportSettings or the success callback ends here,
                        // so a failure callback can follow a success callback.
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_enter_minimal_mode_fail")));
                    }
                }
            }
        });
    }

    //退出迷你模式
    public void exitMinimalMode(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        // Unlike enterMinimalMode, no user id check is made here.
        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!engineReady){
                    if(callbacks != null) {
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_un_init")));
                    }
                    return;
                }
                try {
                    // If minimal mode was never entered, floatControl is null and neither callback
                    // fires.
                    if (floatControl != null) {
                        floatControl.hide();
                        config.minimal = false;
                        reportSettings();
                        if(callbacks != null) {
                            callbackSuccess(callback, callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_exit_minimal_mode")));
                        }
                    }
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                    if(callbacks != null) {
                        // The failure text is formatted with the exception message.
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_exit_minimal_mode_fail"),e.getMessage()));
                    }
                }

            }
        });
    }

    //开启加速
    public void enableSpeedup(Activity activity) {
        // engineReady is checked on the calling thread, before anything is posted.
        if (!engineReady)
            return;

        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Applies the stored active rate. The native change still lands speedDelayMs
                // later.
                applySpeedRate(config.rate);
                config.open = true;

                // Reports open=1 together with the current rates.
                reportSettings();
                if (floatControl != null) {
                    // Updates the float view, if it exists, to show the new state.
                    floatControl.refresh();
                }
            }
        });
    }

    //关闭加速
    public void disableSpeedup(Activity activity) {
        if (!engineReady)
            return;

        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // open is cleared before reporting, so the server sees open=0.
                config.open = false;

                reportSettings();
                // Rate 1 gives engine speed 1 in both formulas and schedules no usage report.
                applySpeedRate(1f);
                if (floatControl != null) {
                    floatControl.refresh();
                }
            }
        });
    }

    //修改倍速
    public void changeRate(final Activity activity, final double rate) {
        // changeRate stores nothing itself; callers set config.rate first.
        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;
        // While speedup is off, the rate is not applied. enableSpeedup later applies the value
        // stored in config.rate.
        if (config.open) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applySpeedRate(rate);
                }
            });
        }
    }

    /**
     * Checks only getTool(), not its config. Hides the float view and drops any pending delayed
     * speed change, then queues rate 1, which is itself delayed by speedDelayMs.
     */
    public void resetSpeed(final Activity activity) {
        // Only getTool is checked. A null speedup config is handled later, inside applySpeedRate.
        if (GameTool.getInstance().getTool() == null) {
            return;
        }

        try {
            if (floatControl != null) {
                floatControl.hide();
            }
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
        }
        // A null token removes every callback on speedHandler, including any pending speed change.
        // The rate-1 change posted below is queued again with the full delay.
        speedHandler.removeCallbacksAndMessages(null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    applySpeedRate(1f);
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        });
    }

    /**
     * Saves the requested rate and direction from params and then turns speedup on through
     * enableSpeedup.
     */
    public void startSpeedup(final Activity activity, final JSONObject callbacks, final JSONObject params, final IOperate.Callback callback) {
        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure text names the engine as uninitialised when engineReady is false,
                // and as a field error otherwise. With null callbacks nothing is reported at all.
                if(null==callbacks||!engineReady||null==params){
                    if(callbacks != null) {
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_start_up_failed"), Res.getString(Res.string(engineReady ? "thee_ope_speed_tip_field_error" : "thee_ope_speed_un_init"))));
                    }
                }else {
                    double speedRate = params.optDouble("speedupRate");
                    config.rate = speedRate;
                    // A missing isSpeedUp key reads as false, so the rate is treated as a
                    // slow-down rate.
                    config.isSpeedUp = params.optBoolean("isSpeedUp");
                    if (config.isSpeedUp) {
                        // rate is the active rate; speedUpRate keeps the last speed-up rate and
                        // speedDownRate the last slow-down rate, all three reported.
                        config.speedUpRate  = speedRate;
                    } else {
                        config.speedDownRate  = speedRate;
                    }
                    // Sets a static click label used by later event reports.
                    ImplEventId.EventAttribute.clickName = DLLRes.getString(Res.string("thee_ope_event_str_float_ball"));
                    // enableSpeedup posts another UI runnable, so the success callback below is
                    // sent before the rate is applied and reported.
                    enableSpeedup(activity);
                    callbackSuccess(callback,callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_start")));
                }
            }
        });
    }

    /**
     * No config check here; disableSpeedup does its own engineReady and config checks.
     */
    public void stopSpeedup(final Activity activity, final JSONObject callbacks, final IOperate.Callback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null==callbacks||!engineReady){
                    if(callbacks != null) {
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_stop_failed"), Res.getString(Res.string(engineReady ? "thee_ope_speed_tip_field_error" : "thee_ope_speed_un_init"))));
                    }
                }else {
                    // disableSpeedup queues its work, so success is reported before open is
                    // cleared.
                    disableSpeedup(activity);
                    callbackSuccess(callback,callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_stop")));
                }
            }
        });
    }

    public void changeSpeedRate(final Activity activity, final JSONObject callbacks, final JSONObject params, final IOperate.Callback callback) {
        // The click label is set even when config is null and the method returns.
        ImplEventId.EventAttribute.clickName = DLLRes.getString(Res.string("thee_ope_event_str_float_ball"));
        final SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(null==callbacks||null==params){
                    if(callbacks != null) {
                        callbackFailure(callback, callbacks.optString("onFailure"), DLLRes.getString(Res.string("thee_ope_speed_tip_change_rate_failed"), Res.getString(Res.string("thee_ope_speed_tip_field_error"))));
                    }
                }else {
                    double speedRate = params.optDouble("speedupRate");
                    config.rate = speedRate;
                    config.isSpeedUp = params.optBoolean("isSpeedUp");
                    if (config.isSpeedUp) {
                        config.speedUpRate  = speedRate;
                    } else {
                        config.speedDownRate = speedRate;
                    }
                    // Settings are reported whether or not speedup is open; the rate is applied
                    // only when config.open is true.
                    reportSettings();
                    // changeRate posts yet another UI runnable, so the native change starts after
                    // this block ends.
                    changeRate(activity, config.rate);
                    callbackSuccess(callback,callbacks.optString("onSuccess"), DLLRes.getString(Res.string("thee_ope_speed_tip_change_rate_success")));
                }
            }
        });
    }

    /**
     * Returns false for any ABI string containing "x86", which covers x86_64 too.
     */
    public boolean isSupportedAbi(Context context){
        String abi = SpeedupNative.getPreferredABI(context);
        return !abi.contains("x86");
    }

    public void applySpeedRate(double rate) {
        SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;

        if (!engineReady)
            return;
        // Runnables from postDelayed carry what code 0, so this drops a usage report still pending
        // from an earlier rate.
        reportHandler.removeMessages(0);
        // The report is queued only for a rate other than 1. It is sent only if no later
        // applySpeedRate call replaces it within 30 seconds.
        if (rate != 1f) {
            reportHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImplEventReport.reportSpeedupUsage();
                }
            }, 30 * 1000L);
        }

        // The multiplier applies only to rates other than 1.
        double multiple = rate == 1f ? 1f : config.multiple;
        // config.isSpeedUp is read here at apply time, so it selects the formula even when the
        // rate was stored under the other direction.
        double speed;
        if (config.isSpeedUp) {
            // Speed-up maps rates 1..steps linearly onto 1..steps*multiple. With steps=10,
            // multiple=2: rate 10 gives 9*19/9+1 = 20, rate 5.5 gives 10.5, rate 1 gives 1.
            speed = (rate - 1) * ((config.steps * multiple) - 1) / (config.steps - 1) + 1;
        } else {
            // Slow-down rounds to steps of 1/steps. With steps=10, rate 0.37 gives
            // round(3.7)/10 = 0.4.
            speed = Math.round(rate * config.steps) / (double) config.steps;
        }
        // Cancels the previous pending change, so only the latest speed reaches the engine.
        speedHandler.removeCallbacks(pendingSpeedChange);
        // Assigned before posting; a runnable already queued would also see this new value.
        speedRate = speed;
        pendingSpeedChange = new Runnable() {
            @Override
            public void run() {
                AlLog.d("Speedup", "Delayed speed change executing, value: " + speedRate);
                SpeedupNative.speedChange(speedRate);
            }
        };
        // The native speedChange runs speedDelayMs after the last call.
        speedHandler.postDelayed(pendingSpeedChange, speedDelayMs);
    }

    public void reportSettings() {
        SpeedupConfig config = GameTool.getInstance().getTool().speedup;
        if (config == null)
            return;
        // Starts from the provider's common request params and adds the six speed fields as
        // strings.
        Map<String, String> body = ImplOpeProvider.getInstance().commonParams();
        body.put("rate", String.valueOf(config.rate));
        body.put("speed_up_rate", String.valueOf(config.speedUpRate));
        body.put("speed_down_rate", String.valueOf(config.speedDownRate));
        // Booleans are sent as "1" or "0".
        body.put("open", config.open ? "1" : "0");
        body.put("minimal", config.minimal ? "1" : "0");
        body.put("is_speed_up", config.isSpeedUp ? "1" : "0");
        // Posted without handling the response here.
        Request.post()
                .api(speedupApi)
                .body(body)
                .commit();
    }

    /**
     * Sends the named JS method with args [true, 0, message]. A missing onSuccess key gives an
     * empty methodName from optString. Exceptions, including a null callback, are logged and not
     * thrown.
     */
    public void callbackSuccess(IOperate.Callback callback, String methodName, String message) {
        try {
            JSONObject event = new JSONObject();
            event.put("methodName", methodName);
            JSONArray args = new JSONArray();
            args.put(true);
            args.put(0);
            args.put(message);
            event.put("args", args);
            callback.onResult(event);
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
        }
    }

    /**
     * Same shape as callbackSuccess but with args [false, 1, message].
     */
    public void callbackFailure(IOperate.Callback callback, String methodName, String message) {
        try {
            JSONObject event = new JSONObject();
            event.put("methodName", methodName);
            JSONArray args = new JSONArray();
            args.put(false);
            args.put(1);
            args.put(message);
            event.put("args", args);
            callback.onResult(event);
        } catch (Throwable e) {
            AlLog.e(e, " exception: %s", e.getMessage());
        }
    }
}
