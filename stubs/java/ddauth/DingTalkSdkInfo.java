/* Stand-in for the DingTalk share SDK (not published to a public registry): it answers as on a phone without the DingTalk app. */
package ddauth;

public class DingTalkSdkInfo {
    public static class Request {
        /** The SDK version an auth request needs. */
        public int version = 1;
        public String scope;
        public String state;
    }
}
