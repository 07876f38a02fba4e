/*
 * Base type for tree nodes; each subclass supplies getChildren, which may return null instead of a
 * list.
 */
package app.tree

abstract class TreeNode {
        abstract fun getChildren(): List<TreeNode>?
}
