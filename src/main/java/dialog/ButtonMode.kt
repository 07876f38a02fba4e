/*
 * Chooses which ConfirmDialog buttons are shown; UNKNOWN hides the whole button row.
 */
package dialog

enum class ButtonMode {
    POSITIVE,
    NEGATIVE,
    POSITIVE_AND_NEGATIVE,
    UNKNOWN
}
