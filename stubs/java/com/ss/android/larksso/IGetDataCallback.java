/* Stand-in for the Lark SSO SDK (not published to a public registry): it answers as on a phone without the Lark app. */
package com.ss.android.larksso;

public interface IGetDataCallback {
    void onSuccess(CallBackData data);

    void onError(CallBackData data);
}
