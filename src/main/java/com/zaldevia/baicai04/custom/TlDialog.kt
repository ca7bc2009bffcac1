/*
 * Wraps AlertDialog.Builder in a chainable builder. Each setter forwards to the platform builder
 * and returns itself, and show builds and displays the dialog in one step.
 */
package com.zaldevia.baicai04.custom

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View

/**
 * The app's dialog, built over AlertDialog.
 */
class TlDialog {

    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(title: String) = apply { builder.setTitle(title) }

        fun setTitle(titleId: Int) = apply { builder.setTitle(titleId) }

        fun setMessage(message: String) = apply { builder.setMessage(message) }

        fun setContentView(view: View) = apply { builder.setView(view) }

        fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener) = apply {
            builder.setPositiveButton(textId, listener)
        }

        fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener) = apply {
            builder.setNegativeButton(textId, listener)
        }

        /**
         * A list of items, checked first at index checked; the button textId hands listener the
         * item that is checked then, if any.
         */
        fun setSingleChoiceItems(items: Array<String>, checked: Int, textId: Int, listener: DialogInterface.OnClickListener) = apply {
            // No click listener is given here, so tapping a row only moves the check. The choice
            // is delivered only when the positive button is pressed.
            builder.setSingleChoiceItems(items, checked, null)
            // This takes the positive button slot, so it replaces any positive button set earlier
            // on the same builder.
            builder.setPositiveButton(textId) { dialog, _ ->
                val which = (dialog as AlertDialog).listView.checkedItemPosition
                // checkedItemPosition is -1 when nothing is checked, for example when checked was
                // -1 and no row was tapped. In that case listener is not called, but the button
                // still closes the dialog.
                if (which >= 0) listener.onClick(dialog, which)
            }
        }

        fun show(): AlertDialog = builder.show()
    }
}
