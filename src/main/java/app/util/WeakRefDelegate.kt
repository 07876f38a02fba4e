/*
 * Property delegate that holds its value through a WeakReference, so reads return null once the
 * referent is collected.
 */
package app.util

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

/**
 * 弱引用委托
 */
class WeakRefDelegate<T>(initializer: () -> T?) {
    var reference = WeakReference(initializer())

    /**
     * Starts with an empty reference.
     */
    constructor() : this({ null })

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
        return reference.get()
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        reference = WeakReference(value)
    }
}
