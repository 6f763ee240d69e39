/*
 * Robolectric setup for tests. start creates an activity and runs TheeOperate.init against a local
 * StubServer. install records an installed ABI and a native-library folder for that activity.
 * await pumps the main looper until a condition holds, which install and Request answers depend
 * on.
 */
package com.mivaria.operate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.mivaria.operate.api.TheeOperate;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/**
 * A game's start for tests: an activity, the SDK initialised against the server stand-in.
 */
public class Harness {
    /** One per sandbox: Speedup reads the server's URL once, when its class loads. */
    public static StubServer server;

    public static Activity start() throws IOException {
        if (server == null) {
            // Later calls reuse this server, so every test in the sandbox shares its URL.
            server = new StubServer(0);
        }
        // setup() drives the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TheeOperate.init(activity, new TheeOperate.Options(server.url(), true));
        return activity;
    }

    /**
     * The host's part, which an install does on a device: the ABI that the game was installed
     * with and the folder of its native libraries, holding the given ones.
     */
    public static void install(Activity activity, String abi, String... libraries) throws IOException {
        File dir = Files.createTempDirectory("lib").toFile();
        for (String library : libraries) {
            // Each library is an empty file with the given name.
            new File(dir, library).createNewFile();
        }
        // Both the package manager's record and the activity's own ApplicationInfo get the folder,
        // so either lookup sees it. Only the record gets the ABI.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.primaryCpuAbi = abi;
        info.nativeLibraryDir = dir.getPath();
        activity.getApplicationInfo().nativeLibraryDir = dir.getPath();
    }

    /** Runs the main looper until the condition holds: answers come from a background thread. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of about 10 ms each, roughly 10 s. After that the assertion fails if
        // the condition still does not hold.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // idle runs the main-thread tasks posted so far, such as Request's listener posts.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
