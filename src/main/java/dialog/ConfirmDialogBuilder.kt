/*
 * Creates one ConfirmDialog up front and forwards each setter to it, returning itself so calls
 * chain. getDialog hands back that same instance, which must then be shown for the settings to
 * apply.
 */
package dialog

import android.content.Context

class ConfirmDialogBuilder(context: Context) {

    private val dialog: ConfirmDialog = ConfirmDialog(context)
    fun setStyle(style: DialogStyle): ConfirmDialogBuilder{
        dialog.setStyle(style)
        return this
    }

    fun setButtonMode(style: ButtonMode): ConfirmDialogBuilder {
        dialog.setButtonMode(style)
        return this
    }

    fun setContent(content: String?): ConfirmDialogBuilder {
        // Null becomes an empty string, which onCreate treats as unset, so setContent(null) leaves
        // tv_content hidden.
        dialog.setContent(content ?: "")
        return this
    }

    fun setTitle(title: String?): ConfirmDialogBuilder {
        dialog.setTitle(title ?: "")
        return this
    }

    fun setButtonListener(listener: ButtonListener): ConfirmDialogBuilder{
        dialog.setButtonListener(listener)
        return this
    }

    fun setSubtitle(title: String): ConfirmDialogBuilder {
        dialog.setSubtitle(title)
        return this
    }

    /**
     * 设置注销状态的描述
     */
    fun setUnregisterDesc(title: String): ConfirmDialogBuilder {
        dialog.setUnregisterDesc(title)
        return this
    }

    fun setNegativeText(negativeText: String): ConfirmDialogBuilder {
        dialog.setNegativeText(negativeText)
        return this
    }

    fun setCancelListener(listener: CancelListener): ConfirmDialogBuilder {
        dialog.setCancelListener(listener)
        return this
    }

    fun setPositiveText(positiveText: String): ConfirmDialogBuilder{
        dialog.setPositiveText(positiveText)
        return this
    }

    /**
     * Returns the same dialog every time, so setters called afterwards still change it until it is
     * first shown.
     */
    fun getDialog(): ConfirmDialog {
        return dialog
    }
}
