package com.valvimex.velnoria.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with the JS bridge: the page calls the handlers registered here by name (with a reply
 * callback), Java calls the page's handlers through {@link #callHandler}. When spaSwitch is 1 each
 * page load carries headerMap (the SPA signature) as extra request headers.
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

    public static final String toLoadJs = "WebViewJavascriptBridge.js";

    Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    BridgeHandler defaultHandler = new DefaultHandler();

    private List<Message> startupMessage = new ArrayList<>();
    private long uniqueId = 0;

    protected final int mSpaSwitch;
    protected final HashMap<String, String> mHeaderMap;

    public BridgeWebView(Context context, int spaSwitch, HashMap<String, String> headerMap) {
        super(context);
        this.mSpaSwitch = spaSwitch;
        this.mHeaderMap = headerMap;
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int spaSwitch, HashMap<String, String> headerMap) {
        super(context, attrs);
        this.mSpaSwitch = spaSwitch;
        this.mHeaderMap = headerMap;
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle, int spaSwitch, HashMap<String, String> headerMap) {
        super(context, attrs, defStyle);
        this.mSpaSwitch = spaSwitch;
        this.mHeaderMap = headerMap;
        init();
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    /** Handler for page messages whose handlerName has no registered handler. */
    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    private void init() {
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebViewClient(generateBridgeWebViewClient());
    }

    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new BridgeWebViewClient(this, getContext(), mHeaderMap, mSpaSwitch);
    }

    @Override
    public void loadUrl(String url) {
        if (mSpaSwitch == 1 && mHeaderMap != null && !mHeaderMap.isEmpty()
                && url != null && !url.startsWith(BridgeUtil.JAVASCRIPT_STR)) {
            super.loadUrl(url, mHeaderMap);
        } else {
            super.loadUrl(url);
        }
    }

    /** yy://return/&lt;function&gt;/&lt;data&gt; from the page: the answer to a javascript: call made with a callback. */
    void handlerReturnData(String url) {
        String functionName = BridgeUtil.getFunctionFromReturnUrl(url);
        CallBackFunction f = responseCallbacks.get(functionName);
        String data = BridgeUtil.getDataFromReturnUrl(url);
        if (f != null) {
            f.onCallBack(data);
            responseCallbacks.remove(functionName);
        }
    }

    @Override
    public void send(String data) {
        send(data, null);
    }

    @Override
    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (responseCallback != null) {
            String callbackStr = String.format(BridgeUtil.CALLBACK_ID_FORMAT,
                    ++uniqueId + (BridgeUtil.UNDERLINE_STR + SystemClock.currentThreadTimeMillis()));
            responseCallbacks.put(callbackStr, responseCallback);
            m.setCallbackId(callbackStr);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
    }

    /** Before the first page has finished (bridge script not yet in the page) messages wait in startupMessage. */
    private void queueMessage(Message m) {
        if (startupMessage != null) {
            startupMessage.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    void dispatchMessage(Message m) {
        String messageJson = m.toJson()
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        String javascriptCommand = String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, messageJson);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            this.loadUrl(javascriptCommand);
        } else {
            post(() -> loadUrl(javascriptCommand));
        }
    }

    /** The page has queued messages (yy://__QUEUE_MESSAGE__/): fetch the queue and handle each message. */
    void flushMessageQueue() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            post(this::flushMessageQueue);
            return;
        }
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, data -> {
            List<Message> list = Message.toArrayList(data);
            for (Message m : list) {
                String responseId = m.getResponseId();
                if (!TextUtils.isEmpty(responseId)) {
                    // the page's answer to a call made with callHandler/send
                    CallBackFunction function = responseCallbacks.get(responseId);
                    if (function != null) {
                        function.onCallBack(m.getResponseData());
                        responseCallbacks.remove(responseId);
                    }
                } else {
                    // a call from the page: its handler replies through responseFunction
                    CallBackFunction responseFunction;
                    final String callbackId = m.getCallbackId();
                    if (!TextUtils.isEmpty(callbackId)) {
                        responseFunction = responseData -> {
                            Message responseMsg = new Message();
                            responseMsg.setResponseId(callbackId);
                            responseMsg.setResponseData(responseData);
                            queueMessage(responseMsg);
                        };
                    } else {
                        responseFunction = responseData -> { };
                    }
                    BridgeHandler handler = null;
                    if (!TextUtils.isEmpty(m.getHandlerName())) {
                        handler = messageHandlers.get(m.getHandlerName());
                    }
                    if (handler == null) {
                        handler = defaultHandler;
                    }
                    if (handler != null) {
                        handler.handler(m.getData(), responseFunction);
                    }
                }
            }
        });
    }

    /** Runs jsUrl in the page; its answer comes back as yy://return/&lt;function name&gt;/... to returnCallback. */
    public void loadUrl(String jsUrl, CallBackFunction returnCallback) {
        this.loadUrl(jsUrl);
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }

    /** Registers a handler the page can call by name. */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void unRegisterHandler(String handlerName) {
        if (handlerName != null) {
            messageHandlers.remove(handlerName);
        }
    }

    /** Calls the page's handler handlerName with data; callBack (may be null) gets its answer. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }
}
