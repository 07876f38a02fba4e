/*
 * Holds fixed integer ids (0 to 4) and localized display names for the main screen's tabs, which
 * tab fragments can use for their tabId and tabName.
 */
package com.dalletec.token.main.bean

import core.AppContext
import app.config3.AppResources

class NavTab {
    companion object{
        val TOKEN_FRAGMENT_ID = 0
        val VPN_FRAGMENT_ID = 1
        val WORKBENCH_FRAGMENT_ID=2
        val SETTING_FRAGMENT_ID=3
        val ACCESSNET_FRAGMENT_ID = 4

        /**
         * Names are read from string resources once, when the companion object is first touched,
         * so AppContext.context must be set by then.
         */
        val TOKEN_FRAGMENT_NAME=AppContext.context.getString(AppResources.StringRes.main_string_token)
        val VPN_FRAGMENT_NAME=AppContext.context.getString(AppResources.StringRes.main_string_access_net)
        val WORKBENCH_FRAGMENT_NAME=AppContext.context.getString(AppResources.StringRes.main_string_workbench)
        val SETTING_FRAGMENT_NAME=AppContext.context.getString(AppResources.StringRes.main_string_setting)
        val ACCESSNET_FRAGMENT_NAME=AppContext.context.getString(AppResources.StringRes.main_string_access_net)
    }
}
