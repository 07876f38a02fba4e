/*
 * Holds an app id and user login details; the chaining CASBuilder collects both values and its
 * build passes them to the private constructor.
 */
package com.valvimex.velnoria.main.bean

/**
 * The constructor is private, so only CASBuilder.build can create instances.
 */
class CASdkHelper private constructor(
    val appId: String,
    val userInfoModel: UserInfoModel,
) {

    data class CASBuilder (
        var appId: String,
        var userInfoModel: UserInfoModel,
    ) {

        fun buildAppId(appId: String) = apply { this.appId = appId }
        fun buildLoginUserInfo(userInfoModel: UserInfoModel) = apply { this.userInfoModel = userInfoModel }

        fun build() = CASdkHelper(appId, userInfoModel)
    }

    data class UserInfoModel(
        val userName: String,
        val userLoginKey: String,
        val userTicket: String
    )

}
