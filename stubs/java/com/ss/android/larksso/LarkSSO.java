/* Stand-in for the Lark SSO SDK (not published to a public registry): it answers as on a phone without the Lark app. */
package com.ss.android.larksso;

import android.app.Activity;
import android.content.Intent;
import java.util.List;

public class LarkSSO {
    private static final LarkSSO INSTANCE = new LarkSSO();

    public static LarkSSO inst() {
        return INSTANCE;
    }

    public static class Builder {
        public String appId, server, language, deviceId;
        public boolean challengeMode;
        public List<String> scopeList;
        public Activity context;
    }

    /** Without the Lark app no authorisation can be given: the callback gets an error with no code. */
    public void startSSOVerify(Builder builder, IGetDataCallback callback) {
        callback.onError(new CallBackData());
    }

    /** The Lark app's answer would come back in an intent; without the app there is none to read. */
    public void parseIntent(Activity activity, Intent intent) {
    }
}
