/*
 * A dialog whose confirm and cancel buttons must be assigned before use. show is ignored while the
 * dialog is already visible, and a null context throws.
 */
package app.calendar

import android.app.Dialog
import android.content.Context
import android.widget.Button

class ConfirmDialog(context: Context?, themeResId: Int) : Dialog(context!!, themeResId) {

    lateinit var confirmButton: Button
    lateinit var cancelButton: Button

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun show() {
        if (!isShowing) {
            super.show()
        }
    }
}
