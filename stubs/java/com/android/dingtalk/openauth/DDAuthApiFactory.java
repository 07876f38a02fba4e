/* Stand-in for the DingTalk open-auth SDK (not published to a public registry): it answers as on a phone without the DingTalk app. */
package com.android.dingtalk.openauth;

import android.content.Context;

public class DDAuthApiFactory {
    public static IDDAuthApi createDDAuthApi(Context context, AuthLoginParam param) {
        return () -> false;
    }
}
