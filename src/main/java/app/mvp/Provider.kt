/*
 * Exposes one read-only value of type P, which may be null.
 */
package app.mvp

interface Provider<P> {

    val value: P?
}
