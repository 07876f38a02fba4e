package com.dalletec.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dalletec.token.main.activity.UnRegisterActivity;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The unbind request page, opened through its route with the extras the H5 login's 42023 path passes. */
@RunWith(RobolectricTestRunner.class)
public class UnRegisterActivityTest {

    @Test
    public void reasonIsCheckedBeforeSubmit() throws Exception {
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ARouter.getInstance().build("/main/UnRegisterActivity").withString("unAgentId", "agent-7")
                .withString("unBindDeviceId", "user-7").withString("userName", "alice")
                .withString("unBindDeviuId", "devuid-7").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<UnRegisterActivity> c = Robolectric.buildActivity(UnRegisterActivity.class, intent).setup()) {
            UnRegisterActivity a = c.get();
            // The page names the bound device by the uid passed as "unBindDeviuId".
            assertEquals(a.getString(R.string.main_string_click_logoff, "devuid-7"),
                    ((TextView) a.findViewById(R.id.unregister_tv)).getText().toString());

            // Symbols only leave the button off; a blank reason sends nothing even when clicked (no loading dialog).
            EditText reason = a.findViewById(R.id.tv_unregister_content);
            reason.setText("!!");
            assertFalse(a.findViewById(R.id.tv_commit_unregister).isEnabled());
            reason.setText("   ");
            a.findViewById(R.id.tv_commit_unregister).performClick();
            assertNull(ShadowDialog.getLatestDialog());

            // 201 letters: a warning toast, the text is kept whole and submit stays possible.
            String longReason = "a".repeat(201);
            reason.setText(longReason);
            assertEquals(a.getString(R.string.main_string_unbind_edit), ShadowToast.getTextOfLatestToast());
            assertEquals(longReason, reason.getText().toString());
            assertTrue(a.findViewById(R.id.tv_commit_unregister).isEnabled());
        }
    }
}
