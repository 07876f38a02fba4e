/*
 * Holds a device security snapshot that Gson turns into JSON, using the key given in each
 * SerializedName annotation.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Each flag is an Int rather than a Boolean, so the JSON carries a number for it. The updated
 * value is sent exactly as the caller formats it.
 */
class ReportBaseInfo(//是否jailbreak
         @SerializedName("isJailbreak") var isJailbreak: Int,
         //是否开启usb调试模式
         @SerializedName("isOpenUsbDebugModel") var isOpenUsbDebugModel: Int,
         //是否开启锁屏密码
         @SerializedName("isOpenLockScreenPwd") var isOpenLockScreenPwd: Int,
         //是否开启蓝牙
         @SerializedName("isOpenBluetooth") var isOpenBluetooth: Int,
         //是否开启热点
         @SerializedName("isOpenHotspot") var isOpenHotspot: Int,
         //采集时间
         @SerializedName("updated") var updated: String
)
