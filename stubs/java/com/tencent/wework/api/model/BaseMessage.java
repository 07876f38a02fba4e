/* Stand-in for the WeCom SDK (not published to a public registry): it answers as on a phone without the WeCom app. */
package com.tencent.wework.api.model;

public class BaseMessage {
}
