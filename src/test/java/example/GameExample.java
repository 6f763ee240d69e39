/*
 * Plays one session through the public API. It installs an arm64 build carrying libil2cpp.so,
 * initialises against the address given in the server system property, logs in through the last
 * tab with the agreement ticked, and then starts a 2x speed-up, printing each stage.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaria.operate.Harness;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLJni;
import com.mivaria.operate.support.Res;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What a game writes, run under Robolectric against the running server stand-in (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Harness.install(activity, "arm64-v8a", "libil2cpp.so");

        // System.getProperty returns null unless the run sets -Dserver.
        TheeOperate.init(activity, new TheeOperate.Options(System.getProperty("server"), true));
        // A one-element array lets the callback write its result, since a lambda can only capture
        // effectively final locals.
        JSONObject[] login = new JSONObject[1];
        TheeOperate.login(activity, result -> login[0] = result);

        Harness.await(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup tabs = ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_id_collection_ll_top"));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            System.out.println("tab: " + ((TextView) tabs.getChildAt(i)).getText());
        }
        // The steps below rely on the last tab being the one that shows the test name field.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_id_tv_test"))).setText("demo");
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_id_cb_agreement"))).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(Res.id("thee_ope_account_id_test_tv_login")).performClick();
        // Waits for both the callback and the engine's hooks, because the engine starts only after
        // login.
        Harness.await(() -> login[0] != null && !DLLJni.hooks.isEmpty());
        System.out.println("login: " + login[0]);
        System.out.println("engine hooked: " + DLLJni.hooks);

        TheeOperate.startSpeedup(activity, new JSONObject().put("speedupRate", 2).put("isSpeedUp", true),
                new JSONObject().put("onSuccess", "onSpeedup").put("onFailure", "onSpeedupFail"),
                event -> System.out.println("speed-up: " + event));
        // Idles 1.5 s so that the delayed rate reaches DLLJni before it is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("speed at the native side: " + DLLJni.speed);
    }
}
