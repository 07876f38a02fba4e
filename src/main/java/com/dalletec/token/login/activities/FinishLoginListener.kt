/*
 * Closes H5LoginActivity when the popup reports that login has finished.
 */
package com.dalletec.token.login.activities

import app.miberix.MibeRixPopup

class FinishLoginListener(private val activity: H5LoginActivity) : MibeRixPopup.OnFinishLoginListener {
    override fun onFinishLogin() {
        activity.finish()
    }
}
