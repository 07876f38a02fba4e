/* Stand-in for the DingTalk open-auth SDK (not published to a public registry): it answers as on a phone without the DingTalk app. */
package com.android.dingtalk.openauth;

public class AuthLoginParam {
    public String appId, redirectUri, responseType, scope, nonce, state, prompt;

    public static class AuthLoginParamBuilder {
        private final AuthLoginParam param = new AuthLoginParam();

        public static AuthLoginParamBuilder newBuilder() {
            return new AuthLoginParamBuilder();
        }

        public AuthLoginParamBuilder appId(String v) { param.appId = v; return this; }
        public AuthLoginParamBuilder redirectUri(String v) { param.redirectUri = v; return this; }
        public AuthLoginParamBuilder responseType(String v) { param.responseType = v; return this; }
        public AuthLoginParamBuilder scope(String v) { param.scope = v; return this; }
        public AuthLoginParamBuilder nonce(String v) { param.nonce = v; return this; }
        public AuthLoginParamBuilder state(String v) { param.state = v; return this; }
        public AuthLoginParamBuilder prompt(String v) { param.prompt = v; return this; }

        public AuthLoginParam build() {
            return param;
        }
    }
}
