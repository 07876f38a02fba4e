/*
 * Property delegate that holds its value weakly, so reads return null once the value has been
 * garbage collected.
 */
package weakcache

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class WeakValueDelegate<T>(initializer: () -> T? = { null }) {
    var reference: WeakReference<T?> = WeakReference(initializer())
    val weakReference: WeakReference<T?> get() = reference

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? =
        reference.get()

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // Each assignment swaps in a fresh reference, which weakReference then returns.
        reference = WeakReference(value)
    }
}
