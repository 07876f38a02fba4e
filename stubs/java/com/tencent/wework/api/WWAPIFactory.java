/* Stand-in for the WeCom SDK (not published to a public registry): it answers as on a phone without the WeCom app. */
package com.tencent.wework.api;

import android.content.Context;
import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {
    public static IWWAPI createWWAPI(Context context) {
        return new IWWAPI() {
            public boolean registerApp(String scheme) { return true; }
            public boolean isWWAppInstalled() { return false; }
            public boolean sendMessage(BaseMessage message, IWWAPIEventHandler handler) { return false; }
        };
    }
}
