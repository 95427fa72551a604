/*
 * Lets a screen treat one compound view as an edit field. In init, the inner TextInputEditText is
 * inflated into this layout and takes its input type, IME options, starting text and enabled state
 * from the XML attributes. The public members forward text, focus, clicks and editor actions to
 * the inner field, while error stays on the outer layout.
 */
package jp.co.talbefen.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import jp.co.talbefen.R

/**
 * A TextInputLayout that holds its own TextInputEditText (layout material_edit_text), so a screen
 * reads and writes the field's text and error on one view.
 */
class MaterialEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    private val editText: TextInputEditText

    init {
        LayoutInflater.from(context).inflate(R.layout.material_edit_text, this, true)
        editText = findViewById(R.id.text_input_edit_text)

        val a = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText)
        // Without the attribute, the field is plain text and uses IME_NULL, so no special action
        // key is requested.
        editText.inputType = a.getInt(R.styleable.MaterialEditText_android_inputType, InputType.TYPE_CLASS_TEXT)
        editText.imeOptions = a.getInt(R.styleable.MaterialEditText_android_imeOptions, EditorInfo.IME_NULL)
        a.getString(R.styleable.MaterialEditText_android_text)?.let { editText.setText(it) }
        isEnabled = a.getBoolean(R.styleable.MaterialEditText_android_enabled, true)
        a.recycle()
    }

    val text: String
        get() = editText.text.toString()

    fun setText(value: String) {
        editText.setText(value)
    }

    fun focus() {
        editText.requestFocus()
    }

    fun addOnClickListener(listener: () -> Unit) {
        // The listener is wrapped in a lambda so callers can pass a plain Kotlin function.
        // AppTest.scanInto clicks this inner field to open the scan dialog.
        editText.setOnClickListener { listener() }
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener) {
        editText.setOnEditorActionListener(listener)
    }
}
