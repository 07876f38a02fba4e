/*
 * Lists the three third-party login platforms, each with a Chinese name in its mutable type
 * property.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

enum class ThirdLoginType(var type: String) {
    wework("企业微信"),
    dingtalk("钉钉"),
    lark("飞书")
}
