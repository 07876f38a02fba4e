/*
 * Reports the device model string from the Android build properties.
 */
package app.util

object DeviceInfo2 {

    // 返回手机型号
    fun getModel(): String {
        return android.os.Build.MODEL
    }

}
