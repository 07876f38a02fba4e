package com.valvimex.velnoria.main.bean

/**
 * Answer to the Wi-Fi access prompt; only CANCEL stops later prompts.
 */
enum class AccessWifiState {
    YES,//接入
    CANCEL,//点击不在提示
    NO,//下次再提示
}
