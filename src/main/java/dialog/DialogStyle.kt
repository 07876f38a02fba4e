/*
 * Visual variants that ConfirmDialog's onCreate switches on to choose its icon and layout.
 */
package dialog

enum class DialogStyle {
    WARNING,
    ERROR,
    UNKNOWN,
    UNREGISTER,
    DOUBLESTYLE,
    STANDARD
}
