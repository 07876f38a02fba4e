/*
 * Receives the update URL; install is false after the permission prompt.
 */
package app.update

interface UpdateListener {
    fun onUpdate(install: Boolean, url: String?)
}
