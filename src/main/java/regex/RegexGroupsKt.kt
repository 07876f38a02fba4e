/*
 * Finds a capture group by name, and throws UnsupportedOperationException when the collection
 * cannot do name lookups.
 */
package regex

import kotlin.text.MatchGroup
import kotlin.text.MatchGroupCollection
import kotlin.text.MatchNamedGroupCollection

public fun MatchGroupCollection.findGroup(name: String): MatchGroup? {
    val namedGroups = this as? MatchNamedGroupCollection
        ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")
    return namedGroups.get(name)
}
