package com.valvimex.velnoria.api

/**
 * Failures are negative. Encryption and decryption use -100 and -200, apart from -1 to -7.
 */
const val VALVIMEX_SDK_SUCC = 0         // 成功
const val VALVIMEX_SDK_PARAM_ERR = -1   // 参数错误
const val VALVIMEX_SDK_CDK_ERR = -2     // 激活码校验失败
const val VALVIMEX_SDK_AC_UID = -3      // 用户名校验错误
const val VALVIMEX_SDK_AC_UUID = -4     // uuid校验错误
const val VALVIMEX_SDK_AC_TIME = -5     // 激活码过期
const val VALVIMEX_SDK_MEM_ERR = -6     // 内存错误
const val VALVIMEX_SDK_GEN_OTP = -7     // 口令生成错误
const val VALVIMEX_SDK_ENC_ERR = -100   // 加密失败
const val VALVIMEX_SDK_DEC_ERR = -200   // 解密失败
