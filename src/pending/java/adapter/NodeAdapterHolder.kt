/*
 * Narrows the inherited node adapter to BaseNodeAdapter, giving null when it is some other type.
 */
package adapter

import app.tree.TreeNode
import com.chad.library.adapter.base.BaseNodeAdapter

abstract class NodeAdapterHolder : ProviderAdapterBase<TreeNode>() {
    override fun getNodeAdapter(): BaseNodeAdapter? =
        super.getNodeAdapter() as? BaseNodeAdapter
}
