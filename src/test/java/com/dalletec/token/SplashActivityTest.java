/*
 * Drives the app's start under Robolectric. The first test resolves the manifest's launcher
 * intent, builds the splash from it, checks its two texts, then runs the main looper against
 * wall-clock time until the splash finishes. The second test calls the log cleaner directly on
 * real files in a temp directory. The third points the app's saved host and port at a local
 * BackendServer, stores a local config of "{}", opens the splash and waits for the recorder to see
 * the config-change event. The third test writes into the process-wide ServiceConfig and
 * AppConfig2 objects.
 */
package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.dalletec.token.login.activities.SplashActivity;
import com.valvimex.velnoria.main.config.ServiceConfig;
import common.AppConfig2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import standin.BackendServer;

/** The app's start: the launcher intent opens the splash, which takes its step after 2 seconds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void launcherShowsSplashAndStepsOnAfterTwoSeconds() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application is the manifest's application class, so the app's own
        // start-up has already run before the splash is built.
        assertTrue(app instanceof TokenApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the splash through create, start and resume, and try-with-resources closes
        // the controller when the block ends.
        try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launch).setup()) {
            Activity splash = c.get();
            TextView tip = splash.findViewById(R.id.tv_splash_bottom);
            // in English the tip stands two spaces after the app name
            assertEquals(splash.getString(R.string.login_string_app_name) + "  "
                    + splash.getString(R.string.login_string_app_splashing_tip), tip.getText().toString());
            TextView version = splash.findViewById(R.id.app_version);
            assertEquals("V1.0.0", version.getText().toString());
            // Right after setup the splash must still be open, so the step has to wait for its
            // delay and not happen during creation.
            assertTrue(!splash.isFinishing());
            // Each round sleeps 100 ms of wall time, then runs the main looper's due work. Forty
            // rounds give about 4 s, twice the 2-second step, and the loop stops as soon as the
            // splash is finishing.
            for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("the splash finishes after its 2-second step", splash.isFinishing());
        }
    }

    /** The start's log cleanup (SessionUtils.deleteLogFiles), keyed as it keys the crash files: the second "_" part. */
    @Test
    public void logCleanupDeletesTheOlderJavaCrashFilesAndKeepsTheLogs() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("logs").toFile();
        // The key the cleaner matches is the second "_" part of the name: "0001" for this file and
        // "0002" for the next.
        java.io.File older = new java.io.File(dir, "tombstone_0001_token.java.xcrash");
        java.io.File newer = new java.io.File(dir, "tombstone_0002_token.java.xcrash");
        java.io.File log = new java.io.File(dir, "token_log.txt");
        for (java.io.File f : new java.io.File[] {older, newer, log}) java.nio.file.Files.writeString(f.toPath(), f.getName());
        // The modification times in milliseconds rise in the order older, log, newer, so the log's
        // time falls between the two crash files.
        older.setLastModified(1_000_000_000_000L);
        log.setLastModified(1_500_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);
        // The map goes from crash key to modification time as a decimal string; LinkedHashMap
        // keeps the insertion order 0001, 0002.
        java.util.Map<String, String> crashes = new java.util.LinkedHashMap<>();
        crashes.put("0001", String.valueOf(older.lastModified()));
        crashes.put("0002", String.valueOf(newer.lastModified()));
        // List.of is unmodifiable, so it is copied into an ArrayList the cleaner may change. The
        // ordinary log sits between the two crash paths.
        app.security.LogFileCleaner.INSTANCE.deleteOldJavaCrashFiles(crashes,
                new java.util.ArrayList<>(java.util.List.of(older.getPath(), log.getPath(), newer.getPath())));
        assertTrue(!older.exists() && newer.exists());
        assertTrue("an ordinary log stays", log.exists());
    }

    @Test
    public void laterStartReportsAServerConfigThatDiffersFromTheStoredOne() throws Exception {
        // Port 0 lets the server take any free port, which port() reads back; the try block closes
        // the server afterwards.
        try (BackendServer server = new BackendServer(0)) {
            // Storing "{}" as the local config makes the server's config differ from the stored
            // one.
            ServiceConfig.INSTANCE.getSpUtils().putString2(ServiceConfig.GET_LOCALCONFIG_STR, "{}", true);
            AppConfig2.INSTANCE.setSavedHost("127.0.0.1");
            AppConfig2.INSTANCE.setSavedPort(String.valueOf(server.port()));
            // The recorder opens before the splash, so it already listens while setup runs and the
            // check starts.
            try (EventRecorder recorder = new EventRecorder();
                    ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
                // This waits up to 50 rounds of 100 ms (about 5 s) and stops early once the event
                // appears.
                for (int i = 0; i < 50 && !recorder.events.contains("localConfigChange"); i++) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper();
                }
                assertTrue(server.requests.contains("/relay/agent/conf/md5"));
                assertTrue(recorder.events.contains("localConfigChange"));
            }
        }
    }
}
