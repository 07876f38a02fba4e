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
        assertTrue(app instanceof TokenApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launch).setup()) {
            Activity splash = c.get();
            TextView tip = splash.findViewById(R.id.tv_splash_bottom);
            // in English the tip stands two spaces after the app name
            assertEquals(splash.getString(R.string.login_string_app_name) + "  "
                    + splash.getString(R.string.login_string_app_splashing_tip), tip.getText().toString());
            TextView version = splash.findViewById(R.id.app_version);
            assertEquals("V1.0.0", version.getText().toString());
            assertTrue(!splash.isFinishing());
            for (int i = 0; i < 40 && !splash.isFinishing(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertTrue("the splash finishes after its 2-second step", splash.isFinishing());
        }
    }

    @Test
    public void laterStartReportsAServerConfigThatDiffersFromTheStoredOne() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            ServiceConfig.INSTANCE.getSpUtils().putString2(ServiceConfig.GET_LOCALCONFIG_STR, "{}", true);
            AppConfig2.INSTANCE.setSavedHost("127.0.0.1");
            AppConfig2.INSTANCE.setSavedPort(String.valueOf(server.port()));
            try (EventRecorder recorder = new EventRecorder();
                    ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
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
