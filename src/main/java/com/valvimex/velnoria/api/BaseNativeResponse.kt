/*
 * Base for results that carry an integer status code: isSuccess compares it with
 * VALVIMEX_SDK_SUCC, and handleErrorMessage turns it into a Chinese message using the shared
 * VALVIMEX_SDK_* constants.
 */
package com.valvimex.velnoria.api

abstract class BaseNativeResponse(val code: Int) {

    /**
     * Private, so subclasses must pass a real code; the default -1111 matches no constant.
     */
    private constructor() : this(-1111)

    fun isSuccess(): Boolean {
        return code == VALVIMEX_SDK_SUCC
    }

    fun handleErrorMessage(): String {
        // Unlisted codes fall to else, e.g. -8 or -1111 give 未知错误, while -5 gives 激活码过期.
        return when (code) {
            VALVIMEX_SDK_SUCC -> {//成功
                "成功"
            }
            VALVIMEX_SDK_PARAM_ERR -> {//参数错误
                "参数错误"
            }
            VALVIMEX_SDK_CDK_ERR -> {//激活码校验失败
                "激活码校验失败"
            }
            VALVIMEX_SDK_AC_UID -> {//用户名校验错误
                "用户名校验错误"
            }
            VALVIMEX_SDK_AC_UUID -> {//uuid校验错误
                "uuid校验错误"
            }
            VALVIMEX_SDK_AC_TIME -> {//激活码过期
                "激活码过期"
            }
            VALVIMEX_SDK_MEM_ERR -> {//内存错误
                "内存错误"
            }
            VALVIMEX_SDK_GEN_OTP -> {//口令生成错误
                "口令生成错误"
            }
            VALVIMEX_SDK_ENC_ERR -> {//加密失败
                "加密失败"
            }
            VALVIMEX_SDK_DEC_ERR -> {//解密失败
                "解密失败"
            }
            else -> {
                "未知错误"
            }
        }

    }
}
