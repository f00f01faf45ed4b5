/*
 * Narrows the return type of several Material alert dialog setters to DialogBuilder, so chained
 * calls keep this subclass's type. Each override calls the superclass setter and returns this
 * builder through apply.
 */
package dialogs

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** The app's alert dialogs: Material's builder, whose setters hand this builder on. */
class DialogBuilder(context: Context) : MaterialAlertDialogBuilder(context) {
    /**
     * The superclass result is ignored; apply returns this instance, which is the same builder
     * either way.
     */
    override fun setView(view: View?): DialogBuilder = apply { super.setView(view) }
    override fun setTitle(titleId: Int): DialogBuilder = apply { super.setTitle(titleId) }
    override fun setTitle(title: CharSequence?): DialogBuilder = apply { super.setTitle(title) }
    override fun setMessage(message: CharSequence?): DialogBuilder = apply { super.setMessage(message) }
    /**
     * Both the resource-id and text forms of the positive button are covered, so either chain
     * keeps the DialogBuilder type.
     */
    override fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): DialogBuilder =
        apply { super.setPositiveButton(textId, listener) }
    override fun setPositiveButton(text: CharSequence?, listener: DialogInterface.OnClickListener?): DialogBuilder =
        apply { super.setPositiveButton(text, listener) }
    /**
     * Chaining through this resource-id form of the negative button keeps the DialogBuilder type.
     */
    override fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): DialogBuilder =
        apply { super.setNegativeButton(textId, listener) }
}
