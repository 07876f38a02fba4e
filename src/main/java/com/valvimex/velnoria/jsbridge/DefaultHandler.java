/*
 * Fallback handler that ignores the incoming data and answers with a fixed string, but only when a
 * callback is given.
 */
package com.valvimex.velnoria.jsbridge;

/**
 * 
 * 默认处理器
 * 
 */
public class DefaultHandler implements BridgeHandler {
	
	public String TAG = "DefaultHandler";

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack("DefaultHandler response data");
		}
	}

}
