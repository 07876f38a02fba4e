/* Stand-in for the DingTalk open-auth SDK (not published to a public registry): it answers as on a phone without the DingTalk app. */
package com.android.dingtalk.openauth;

public interface IDDAuthApi {
    /** Hands the request to the DingTalk app; returns false when it cannot be opened. */
    boolean authLogin();
}
