/* Stand-in for the WeCom SDK (not published to a public registry): it answers as on a phone without the WeCom app. */
package com.tencent.wework.api.model;

public class WWAuthMessage {
    public static class Req extends BaseMessage {
        public String sch, appId, agentId, state;
    }

    public static class Resp extends BaseMessage {
        public String code, state, schema;
        public int errCode;
    }
}
