/* Stand-in for the DingTalk share SDK (not published to a public registry): it answers as on a phone without the DingTalk app. */
package ddshare;

import android.content.Context;
import ddauth.DingTalkSdkInfo;

public class DingTalkApiFactory {
    public interface Api {
        boolean isInstalled();

        int getSdkVersion();

        boolean authLogin(DingTalkSdkInfo.Request request);
    }

    public static Api create(Context context, String appId, boolean checkSignature) {
        return new Api() {
            public boolean isInstalled() { return false; }
            public int getSdkVersion() { return 0; }
            public boolean authLogin(DingTalkSdkInfo.Request request) { return false; }
        };
    }
}
