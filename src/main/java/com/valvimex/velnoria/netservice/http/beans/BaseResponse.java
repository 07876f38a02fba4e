/*
 * Common envelope for JSON replies mapped with Gson: the code, sysId and msg keys fill these
 * fields, and isSuccess treats the code strings 200 and 10000 as success.
 */
package com.valvimex.velnoria.netservice.http.beans;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    private static final long serialVersionUID = 5455325610648663134L;

    @SerializedName("code")
    private String code;

    @SerializedName("sysId")
    private String sysId;

    @SerializedName("msg")
    private String msg;

    private static final String SUCCESS = "200";

    private static final String SUCCESS_ZERO = "10000";

    public boolean isSuccess() {
        // Comparison is on the exact string, so a null code or a variant such as "0200" counts as
        // failure.
        if (SUCCESS.equals(code) || SUCCESS_ZERO.equals(code)) {
            return true;
        } else {
            return false;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The message accessors use the name Message, but they read and write the field mapped to the
     * msg key.
     */
    public void setMessage(String msg) {
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }


    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }
}
