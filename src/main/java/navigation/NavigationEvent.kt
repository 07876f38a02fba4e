package navigation

import com.dalletec.token.identity.data.AuthorityInfo

/**
 * Bus event that moves the token tab (TokenFragment) between its pages: the token page
 * (identityToken, after an activation), activation from the stored scan result (activateConfig,
 * posted once a scanned config is saved) and the inactive page (inactive, after a reset or back
 * from the key page). info is the scanned config when there is one.
 */
class NavigationEvent(val action: String, val info: AuthorityInfo?) {

    object actions {
        const val identityToken = "identityToken"
        const val activateConfig = "activateConfig"
        const val inactive = "inactive"
    }
}
