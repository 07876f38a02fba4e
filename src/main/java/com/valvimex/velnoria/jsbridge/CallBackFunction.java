/*
 * Receives a single string result, such as a handler's reply.
 */
package com.valvimex.velnoria.jsbridge;

/**
 * 回调函数接口
 * 
 */
public interface CallBackFunction {
	
	void onCallBack(String data);

}
