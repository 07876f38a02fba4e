/*
 * Callback with a boolean test on an int code, plus success and error hooks.
 */
package app.callback;

/**
 * 响应返回结果
 */

public interface ResultCallback {
    boolean accept(int code);

    void onSuccess();

    void onError();
}
