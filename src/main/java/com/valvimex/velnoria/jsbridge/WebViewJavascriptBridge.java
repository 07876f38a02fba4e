/*
 * Sends a string either with no answer expected or with a callback that receives the reply.
 */
package com.valvimex.velnoria.jsbridge;

/**
 * WebView JavaScript桥接接口
 * 
 */
public interface WebViewJavascriptBridge {
	
	void send(String data);
	
	void send(String data, CallBackFunction responseCallback);
}
