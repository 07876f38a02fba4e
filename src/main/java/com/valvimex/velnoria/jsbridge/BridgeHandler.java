/*
 * A handler takes the incoming string and may answer through the callback it is given.
 */
package com.valvimex.velnoria.jsbridge;

/**
 * JavaScript处理器接口
 * 
 */
public interface BridgeHandler {
	
	void handler(String data, CallBackFunction function);

}
