/*
 * A Destroyable whose onDestroy body is empty, so calling it performs no work.
 */
package app.mvp2

import app.mvp.Destroyable

class LifecycleHook : Destroyable {
    override fun onDestroy() {
        // 可自定义逻辑
    }
}
