/*
 * A Destroyable model whose onDestroy does nothing, so tearing it down has no effect.
 */
package app.mvp2

import app.mvp.Destroyable

class NoOpModel() : Destroyable {
    
    override fun onDestroy() {
        
    }
}
