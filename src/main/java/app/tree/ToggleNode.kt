/*
 * Adds an enabled flag to TreeNode, true until setEnabled(false), leaving getChildren to
 * subclasses.
 */
package app.tree

abstract class ToggleNode : TreeNode() {
    private var enabled = true
    fun isEnabled() = enabled
    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
