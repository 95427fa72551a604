/*
 * Wraps a MaterialAutoCompleteTextView inside a TextInputLayout as a pick-one dropdown. The init
 * block inflates the inner layout into this view, then reads the android:text and android:enabled
 * attributes from the XML. A screen then feeds in choices through setDropdownList and reads the
 * choice back through text. setFirstItemSelected has an effect only after a non-empty list has
 * been set.
 */
package jp.co.talbefen.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import jp.co.talbefen.R

/**
 * A TextInputLayout with an exposed dropdown (layout material_dropdown) to pick one of a list.
 */
class MaterialDropdown @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputLayout(context, attrs) {

    private val autoCompleteTextView: MaterialAutoCompleteTextView
    private var dropdownList = ArrayList<String>()

    init {
        LayoutInflater.from(context).inflate(R.layout.material_dropdown, this, true)
        autoCompleteTextView = findViewById(R.id.auto_complete_text_view)
        endIconMode = END_ICON_DROPDOWN_MENU

        val a = context.obtainStyledAttributes(attrs, R.styleable.MaterialDropdown)
        // setText with filter false shows the text without opening the suggestion popup.
        a.getString(R.styleable.MaterialDropdown_android_text)?.let { autoCompleteTextView.setText(it, false) }
        isEnabled = a.getBoolean(R.styleable.MaterialDropdown_android_enabled, true)
        a.recycle()
    }

    val text: String
        get() = autoCompleteTextView.text.toString()

    fun setDropdownList(list: ArrayList<String>) {
        dropdownList = list
        autoCompleteTextView.setAdapter(ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, list))
    }

    fun setFirstItemSelected(isSelected: Boolean) {
        // With false or an empty list, the current text is left unchanged.
        if (isSelected && dropdownList.isNotEmpty()) autoCompleteTextView.setText(dropdownList[0], false)
    }
}
