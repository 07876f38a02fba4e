/*
 * Builds the user-agent string: the platform http.agent property, escaped to printable ASCII,
 * followed by a space and a fixed suffix, or a fixed fallback when the escaped value is empty.
 */
package com.valvimex.velnoria.main.helper;

import android.text.TextUtils;

public class UserAgentHelper {
    private static String userAgent = "Android   chianappua";

    /**
     * 获取系统标识中的 UA
     */
    private static String getSystemUserAgent() {
        String agent = System.getProperty("http.agent");
        StringBuffer userAgent = new StringBuffer();
        int length = agent.length();
        for (int i = 0; i < length; i++) {
            char current = agent.charAt(i);
            if (current > 0x1f && current < 0x7f) {
                userAgent.append(current);
            } else {
                userAgent.append(String.format("\\u%04x", (int) current));
            }
        }
        return userAgent.toString();
    }

    /**
     * 获取用户标识 UA
     *
     * @return userAgent
     */
    public static String getUserAgent() {
        // The property is read and escaped twice, once for the empty test and once for the result.
        if (TextUtils.isEmpty(getSystemUserAgent())) {
            return userAgent;
        } else {
            return new StringBuffer(getSystemUserAgent()).append(" ").append("chianappua").toString();
        }
    }
}
