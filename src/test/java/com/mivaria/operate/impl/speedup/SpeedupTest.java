/*
 * Tests the speed-up engine through TheeOperate and Speedup, reading DLLJni's static loaded flag,
 * hooks list and speed to see what reached the native side. setUp runs first: it proves the
 * default config hooks libil2cpp.so, then marks the shared engine ready, so each test starts from
 * a working engine. Rates reach DLLJni only after the main looper has idled, and saved settings
 * and reports reach the stub server later, hence idle() and the awaits.
 */
package com.mivaria.operate.impl.speedup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.mivaria.operate.Harness;
import com.mivaria.operate.account.dialog.LoginPresenter;
import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.dll.DLLJni;
import com.mivaria.operate.dll.WebClient.WebEngineConf;
import com.mivaria.operate.impl.GameTool;
import com.mivaria.operate.impl.provider.ImplOpeProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedupTest {
    private static final String TOOL_CONFIG = "tool-config.json";
    private Activity activity;
    private Speedup speedup;
    private final List<JSONObject> events = new ArrayList<>();
    /**
     * The onSuccess and onFailure names passed to every call. The answer of each call lands in
     * events, and lastEvent reads the args array of the newest one.
     */
    private final JSONObject callbacks = new JSONObject();

    @Before
    public void setUp() throws Exception {
        activity = Harness.start();
        callbacks.put("onSuccess", "ok").put("onFailure", "fail");
        speedup = TheeOperate.speedup();
        // Each test starts without a float control, so the minimal-mode tests read a control made
        // during the test.
        speedup.floatControl = null;
        // Initialises a separate Speedup on the default config, on arm64-v8a with libil2cpp.so, as
        // a check. The one hook recorded is libil2cpp.so:1:4096.
        assertEquals("libil2cpp.so:1:4096", hook(config -> { }, "arm64-v8a", "libil2cpp.so"));
        // Only the shared engine from TheeOperate.speedup() is marked ready. The engine hook()
        // built is discarded.
        speedup.engineReady = true;
    }

    /** Installs the app, loads the tool config as changed, and initialises a new engine. */
    private String hook(Consumer<SpeedupConfig> change, String abi, String... libraries) throws Exception {
        for (String flag : new String[]{"isHook", "isWebSpeed"}) {
            Field field = SpeedupNative.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        DLLJni.loaded = false;
        DLLJni.hooks.clear();
        DLLJni.speed = 1;
        Harness.install(activity, abi, libraries);
        // A uid is needed, because initEngine fails without one.
        ImplOpeProvider.getInstance().uid = "u-1";
        GameTool.getInstance().load(new JSONObject(Files.readString(StubServer.DATA.resolve(TOOL_CONFIG))));
        // Runs after loading, so the change edits the speedup section that initEngine then reads.
        change.accept(config());
        return new Speedup().initEngine(activity) ? String.join(",", DLLJni.hooks) : null;
    }

    private static SpeedupConfig config() {
        return GameTool.getInstance().getTool().speedup;
    }

    private static JSONObject params(double rate, boolean speedUp) throws Exception {
        return new JSONObject().put("speedupRate", rate).put("isSpeedUp", speedUp);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String lastEvent() throws Exception {
        return events.get(events.size() - 1).getJSONArray("args").toString();
    }

    /**
     * Waits for a saved value under uid u-1. Values are compared as strings, so callers pass
     * "5.5", "1" or "0".
     */
    private static void awaitSaved(String key, String value) throws Exception {
        Harness.await(() -> Harness.server.saved.containsKey("u-1") && value.equals(Harness.server.saved.get("u-1").get(key)));
    }

    /**
     * Clears the uid, the tool and readiness, then logs in. The engine becomes ready only after
     * login, and it hooks the default library.
     */
    @Test
    public void engineStartsAfterLoginAndTheToolConfig() throws Exception {
        ImplOpeProvider.getInstance().uid = null;
        GameTool.getInstance().tool = null;
        TheeOperate.speedup().engineReady = false;
        DLLJni.hooks.clear();
        TheeOperate.login(activity, result -> { });
        Harness.await(() -> ShadowDialog.getLatestDialog() != null);
        LoginPresenter.getInstance().tokenLogin("login-test", "t", "test");
        Harness.await(() -> TheeOperate.speedup().engineReady);
        assertEquals(Arrays.asList("libil2cpp.so:1:4096"), DLLJni.hooks);
    }

    /**
     * Each case builds an engine with a changed config, ABI or library set. armeabi-v7a gives 2048
     * as the last field, riscv64 and x86_64 fail, the other libraries hook with 1:0, and
     * liblayaair.so succeeds with no hook.
     */
    @Test
    public void hookFollowsTheConfigTheAbiAndTheLibraries() throws Exception {
        assertEquals("libgame.so:4:0", hook(config -> { config.hookType = 4; config.hookSo = "libgame.so"; }, "arm64-v8a", "libil2cpp.so"));
        assertEquals("libil2cpp.so:1:2048", hook(config -> { }, "armeabi-v7a", "libil2cpp.so"));
        assertNull(hook(config -> { }, "riscv64", "libil2cpp.so"));
        assertNull(hook(config -> { }, "x86_64", "libil2cpp.so"));
        assertEquals("libmono.so:1:0", hook(config -> { }, "arm64-v8a", "libmono.so"));
        assertEquals("libmonobdwgc-2.0.so:1:0", hook(config -> { }, "arm64-v8a", "libmonobdwgc-2.0.so"));
        assertEquals("libegret.so:1:0", hook(config -> { }, "arm64-v8a", "libegret.so"));
        assertEquals("libUE4.so:1:0", hook(config -> { }, "arm64-v8a", "libUE4.so"));
        assertEquals("", hook(config -> { }, "arm64-v8a", "liblayaair.so"));
        // Here speedChange reaches DLLJni, setting its speed to 2.
        SpeedupNative.speedChange(2);
        assertEquals(2, DLLJni.speed, 0);

        // With android.app.lib_name set to game, hook type 6 hooks libgame.so once per symbol in
        // functionSymbols. Blanks are trimmed and dropped, so " a, ,b " gives a and b. The
        // metadata is removed again afterwards.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString("android.app.lib_name", "game");
        assertEquals("libgame.so|a:6:0,libgame.so|b:6:0", hook(config -> { config.hookType = 6; config.functionSymbols = " a, ,b "; }, "arm64-v8a"));
        info.metaData = null;

        // With no library and no metadata, init succeeds without hooking, and speedChange goes to
        // WebEngineConf while DLLJni stays at 1.
        assertEquals("", hook(config -> { }, "arm64-v8a"));
        SpeedupNative.speedChange(3);
        assertEquals(3, WebEngineConf.getInstance().getSpeed(), 0);
        assertEquals(1, DLLJni.speed, 0);
        // Init type 1 succeeds without hooking when tag and path are set, and fails when only the
        // type is changed.
        assertEquals("", hook(config -> { config.initType.type = 1; config.initType.tag = "tag"; config.initType.path = "path"; }, "arm64-v8a"));
        assertNull(hook(config -> config.initType.type = 1, "arm64-v8a"));
    }

    /**
     * A failed init leaves the same engine retryable. An empty tool config and then an empty uid
     * both return false, and the third call on that engine succeeds.
     */
    @Test
    public void engineWithoutConfigOrUidStaysRetryable() throws Exception {
        Speedup engine = new Speedup();
        GameTool.getInstance().load(new JSONObject());
        assertFalse(engine.initEngine(activity));
        GameTool.getInstance().load(new JSONObject(Files.readString(StubServer.DATA.resolve(TOOL_CONFIG))));
        ImplOpeProvider.getInstance().uid = "";
        assertFalse(engine.initEngine(activity));
        ImplOpeProvider.getInstance().uid = "u-1";
        assertTrue(engine.initEngine(activity));
    }

    /**
     * Start answers at once, but rates apply after a delay. The change at 1000 ms replaces the
     * pending 10: nothing has changed 600 ms after it, and by 1500 ms after it 5.5 has arrived as
     * 10.5. The server saves the rate as given, 5.5, with open set to 1.
     */
    @Test
    public void startSpeedupAnswersAppliesTheLastRateLaterAndSaves() throws Exception {
        TheeOperate.startSpeedup(activity, params(10, true), callbacks, events::add);
        assertEquals("[true,0,\"加速已开启\"]", lastEvent());
        idle(1000);
        TheeOperate.changeSpeedRate(activity, params(5.5, true), callbacks, events::add);
        idle(600);
        assertEquals(1, DLLJni.speed, 0);
        idle(900);
        assertEquals(10.5, DLLJni.speed, 0);
        awaitSaved("rate", "5.5");
        assertEquals("1", Harness.server.saved.get("u-1").get("open"));
    }

    /**
     * Null params and an engine not marked ready fail before any other work, each answering code 1
     * with a message naming the failed step.
     */
    @Test
    public void failuresNameTheirReason() throws Exception {
        TheeOperate.startSpeedup(activity, null, callbacks, events::add);
        assertEquals("[false,1,\"开启加速失败：参数错误\"]", lastEvent());
        TheeOperate.changeSpeedRate(activity, null, callbacks, events::add);
        assertEquals("[false,1,\"修改倍速失败：参数错误\"]", lastEvent());
        speedup.engineReady = false;
        TheeOperate.startSpeedup(activity, params(2, true), callbacks, events::add);
        assertEquals("[false,1,\"开启加速失败：加速引擎未初始化\"]", lastEvent());
        TheeOperate.stopSpeedup(activity, callbacks, events::add);
        assertEquals("[false,1,\"关闭加速失败：加速引擎未初始化\"]", lastEvent());
    }

    /**
     * After the delay, stopping returns the speed to 1 and clears config open, which is saved as
     * 0.
     */
    @Test
    public void stopSpeedupReturnsToRateOneAndSavesClosed() throws Exception {
        TheeOperate.startSpeedup(activity, params(4, true), callbacks, events::add);
        TheeOperate.stopSpeedup(activity, callbacks, events::add);
        assertEquals("[true,0,\"加速已关闭\"]", lastEvent());
        idle(1500);
        assertEquals(1, DLLJni.speed, 0);
        assertFalse(config().open);
        awaitSaved("open", "0");
    }

    /**
     * A slow-down rate is saved under speed_down_rate even while closed, but reaches DLLJni only
     * once open is true. There 0.5 is applied as 0.5.
     */
    @Test
    public void changedRateIsSavedAlwaysAndAppliedOnlyWhileOpen() throws Exception {
        TheeOperate.changeSpeedRate(activity, params(0.5, false), callbacks, events::add);
        assertEquals("[true,0,\"倍速已修改\"]", lastEvent());
        awaitSaved("speed_down_rate", "0.5");
        idle(1500);
        assertEquals(1, DLLJni.speed, 0);
        config().open = true;
        TheeOperate.changeSpeedRate(activity, params(0.5, false), callbacks, events::add);
        idle(1500);
        assertEquals(0.5, DLLJni.speed, 0);
    }

    /**
     * The control is added to the activity's decor view, and the minimal flag is saved as 1 and
     * then 0.
     */
    @Test
    public void minimalModeShowsAndHidesTheFloatControl() throws Exception {
        TheeOperate.enterMinimalMode(activity, callbacks, events::add);
        assertEquals("[true,0,\"已进入迷你模式\"]", lastEvent());
        assertEquals(View.VISIBLE, speedup.floatControl.view.getVisibility());
        assertTrue(speedup.floatControl.view.getParent() == activity.getWindow().getDecorView());
        awaitSaved("minimal", "1");
        TheeOperate.exitMinimalMode(activity, callbacks, events::add);
        assertEquals(View.GONE, speedup.floatControl.view.getVisibility());
        awaitSaved("minimal", "0");
    }

    /**
     * resetSpeed hides the control and drops the rate queued by start. At neither 600 nor 2100 ms
     * after the reset does the speed leave 1.
     */
    @Test
    public void resetHidesTheControlAndDropsThePendingRate() throws Exception {
        TheeOperate.enterMinimalMode(activity, callbacks, events::add);
        TheeOperate.startSpeedup(activity, params(10, true), callbacks, events::add);
        idle(1000);
        TheeOperate.resetSpeed(activity);
        assertEquals(View.GONE, speedup.floatControl.view.getVisibility());
        idle(600);
        assertEquals(1, DLLJni.speed, 0);
        idle(1500);
        assertEquals(1, DLLJni.speed, 0);
    }

    /**
     * A rate other than 1 counts only if it holds for 30 s. Rate 2 for 20 s followed by 1 reports
     * nothing, while 3 for 30 s reports once. The short sleep gives a second report the chance to
     * arrive before the count is checked.
     */
    @Test
    public void usageIsReportedOnlyAfterANonNormalRateHolds30s() throws Exception {
        long before = usageReports();
        speedup.applySpeedRate(2);
        idle(20000);
        speedup.applySpeedRate(1);
        idle(30000);
        speedup.applySpeedRate(3);
        idle(30000);
        Harness.await(() -> usageReports() > before);
        Thread.sleep(300);
        assertEquals(before + 1, usageReports());
    }

    private static long usageReports() {
        return Harness.server.reports.stream().filter(r -> r.get("event").equals("speedup_usage")).count();
    }

    /**
     * With isSpeedUp set, the rates 10, 5.5 and 1 reach DLLJni as 20, 10.5 and 1. With it cleared,
     * the rate is rounded to a step, so 0.37 becomes 0.4.
     */
    @Test
    public void speedUpMapsOntoTheMultiplierAndSlowDownRoundsToSteps() {
        double[][] cases = {{10, 20}, {5.5, 10.5}, {1, 1}};
        for (double[] c : cases) {
            speedup.applySpeedRate(c[0]);
            idle(1500);
            assertEquals(c[1], DLLJni.speed, 1e-9);
        }
        config().isSpeedUp = false;
        speedup.applySpeedRate(0.37);
        idle(1500);
        assertEquals(0.4, DLLJni.speed, 1e-9);
    }

    /**
     * An install with only x86 is unsupported. debugEngineStart records liblayaair.so:0:0.
     * parseFunctionSymbols trims, drops blanks, keeps duplicates and order, and gives an empty
     * list for null.
     */
    @Test
    public void abiSupportDebugStartAndFunctionSymbols() throws Exception {
        assertTrue(speedup.isSupportedAbi(activity));
        Harness.install(activity, "x86");
        assertFalse(speedup.isSupportedAbi(activity));
        SpeedupNative.debugEngineStart();
        assertTrue(DLLJni.hooks.contains("liblayaair.so:0:0"));
        assertEquals(Arrays.asList("a", "b", "a"), SpeedupNative.parseFunctionSymbols(" a, ,b ,a"));
        assertTrue(SpeedupNative.parseFunctionSymbols(null).isEmpty());
    }
}
