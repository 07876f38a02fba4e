package app.format

/**
 * The VPN SDK's log context, handed to AppLogger by the VPN code.
 */
class SdkConfigHolder private constructor() {
    companion object {
        private val holder = SdkConfigHolder()

        @JvmStatic
        fun getInstance() = holder

        @JvmStatic
        fun instance() = holder
    }
}
