package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.dalletec.token.login.activities.H5LoginActivity;
import com.dalletec.token.main.activity.MainActivity;
import com.dalletec.token.main.fragment.WorkbenchFragment;
import com.dalletec.velnoria.storage.database.entity.Account;
import com.valvimex.velnoria.main.businessre.AppSp;
import com.valvimex.velnoria.main.webview.CaWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import prefs.SharedPrefsHelper;
import standin.BackendServer;

/** The workbench tab (the portal page, its menu and page actions) and About's version check. */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest {
    ActivityController<MainActivity> screen;

    @After
    public void forgetAccounts() {
        if (screen != null) screen.close();
        com.valvimex.velnoria.main.controller.CaAccountController.getInstance().clearAccount();
    }

    /** user1 logs in on the portal page, then the main screen opens; its workbench tab is returned. */
    WorkbenchFragment openWorkbench(BackendServer server) throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        try (ActivityController<H5LoginActivity> c = LoginTest.openLoginPage(server)) {
            LoginTest.logIn(server, c, "user1", "password1");
            MainActivityTest.waitFor(() -> c.get().isFinishing());
        }
        SharedPrefsHelper.getInstance().putBoolean("hasPoped", true, true);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        // the user taps the workbench tab at the bottom
        RecyclerView nav = screen.get().findViewById(R.id.rv_nav);
        nav.measure(0, 0);
        nav.layout(0, 0, 1000, 200);
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView name = nav.getChildAt(i).findViewById(R.id.tv);
            if (name.getText().toString().equals(screen.get().getString(R.string.main_string_workbench))) nav.getChildAt(i).performClick();
        }
        WorkbenchFragment[] tab = new WorkbenchFragment[1];
        MainActivityTest.waitFor(() -> (tab[0] = (WorkbenchFragment) screen.get().getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof WorkbenchFragment && f.isResumed()).findFirst().orElse(null)) != null);
        assertNotNull("the workbench tab shows", tab[0]);
        return tab[0];
    }

    @Test
    public void workbenchLoadsThePortalWithTheAccountsCookies() throws Exception {
        try (BackendServer server = new BackendServer(0)) {
            WorkbenchFragment tab = openWorkbench(server);
            CaWebView web = tab.requireView().findViewById(R.id.webView);
            String portal = "https://127.0.0.1:" + server.port() + "/app/index.html";
            MainActivityTest.waitFor(() -> portal.equals(shadowOf(web).getLastLoadedUrl()));
            assertEquals(portal, shadowOf(web).getLastLoadedUrl());
            assertTrue(server.requests.contains("/portal/jwt/checkUserTicket"));
            Account account = AppSp.INSTANCE.getCurrentAccount();
            String cookies = CookieManager.getInstance().getCookie(portal);
            assertTrue(cookies, cookies.contains("ssousername=user1") && cookies.contains("casuniquecred=" + account.getUserTicket()));
        }
    }
}
