/*
 * A serializable holder of seven nullable string fields with one validity check.
 */
package com.dalletec.token.identity.data

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AuthorityInfo : Serializable {
    var alias: String? = null
    var uid: String? = null
    var tokenid: String? = null
    var cdk: String? = null
    var domain: String? = null
    var alg: String? = null
    var cycle: String? = null

    /**
     * True only if all seven fields are non-null and non-empty; a field holding just spaces still
     * passes.
     */
    fun isLegal(): Boolean {
        return !(alias.isNullOrEmpty() || uid.isNullOrEmpty() || tokenid.isNullOrEmpty() || cdk.isNullOrEmpty() || domain.isNullOrEmpty() || alg.isNullOrEmpty() || cycle.isNullOrEmpty())
    }
}
