/*
 * Lets a type expose a single TreeNode child, or null when it has none.
 */
package app.tree

interface NodeSource {
    val child: TreeNode?
}
