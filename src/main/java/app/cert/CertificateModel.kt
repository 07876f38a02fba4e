/*
 * Empty certificate model; destroying it releases nothing.
 */
package app.cert

import app.mvp.Destroyable

class CertificateModel : Destroyable {

	override fun onDestroy() {
	}
}
