/*
 * Holds a list state string that can be reassigned after construction.
 */
package app.model

data class VpnListState(var state:String)
