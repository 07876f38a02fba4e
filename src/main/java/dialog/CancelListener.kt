/*
 * Receives the click on ConfirmDialog's close-reason button, passing the dialog that raised it.
 */
package dialog

interface CancelListener {
    fun onCancel(dialog: ConfirmDialog)
}
