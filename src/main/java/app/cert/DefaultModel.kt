/*
 * Model with no state; destroying it does nothing.
 */
package app.cert

import app.mvp.Destroyable

class DefaultModel : Destroyable {

	override fun onDestroy() {
	}
}
