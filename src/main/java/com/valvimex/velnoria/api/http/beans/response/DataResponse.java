/*
 * Wraps a typed payload in a BaseResponse and counts a reply as successful only when its code
 * equals the string 10000.
 */
package com.valvimex.velnoria.api.http.beans.response;

import com.valvimex.velnoria.netservice.http.beans.BaseResponse;

public class DataResponse<T> extends BaseResponse {
    public static final String SUCCESS = "10000";
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public boolean isSuccess() {
        return SUCCESS.equals(getCode());
    }
}
