/*
 * Receives positive and negative button clicks from ConfirmDialog, along with the dialog itself.
 */
package dialog

interface ButtonListener {
    fun onPositive(dialog: ConfirmDialog)
    fun onNegative(dialog: ConfirmDialog)
}
