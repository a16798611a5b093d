/*
 * Wraps an EditText in a search bar that switches between an idle look, with the search icon
 * inside the field and the clear icon hidden, and an active look, with the icon removed and the
 * clear icon shown. Text edits pass through afterTextChanged, which reports the keyword to the
 * callback and picks the look. Focus changes report onStartSearching and may show the cancel
 * label. Callbacks fired before setActionCallback is called are silently dropped, and
 * setEnableCancel must run before the field gains focus for the cancel label to appear.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isLandscape
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.lite.R

internal class SearchWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), TextWatcher {
    /**
     * The lazy lookups are first touched in init after inflate, so the child views already exist
     * when they are resolved.
     */
    private val searchEdit: EditText by lazy { findViewById(R.id.search_edit) }
    private val clearIcon: ImageView by lazy { findViewById(R.id.search_edit_clear_icon) }
    private val cancelIcon: TextView by lazy { findViewById(R.id.search_cancel) }
    private var actionCallback: SearchActionCallback? = null

    /**
     * Mirrors the EditText focus state from the focus listener so that isSearching can read it.
     */
    private var hasFocus: Boolean = false

    /**
     * Bounds are set here because setCompoundDrawables draws with the drawable's own bounds;
     * without them the icon would have zero size.
     */
    private val searchIconDrawable: Drawable? = context.resources.getDrawable(R.drawable.messenger_search_icon)?.apply {
        if (isLandscape()) {
            setBounds(0, 0, 12F.toPx(), 12F.toPx())
        } else {
            setBounds(0, 0, 16F.toPx(), 16F.toPx())
        }
    }

    private val clearIconDrawable: Drawable? =
        context.resources.getDrawable(R.drawable.messenger_edit_close_icon)?.apply {
            if (isLandscape()) {
                setBounds(0, 0, 16F.toPx(), 16F.toPx())
            } else {
                setBounds(0, 0, 24F.toPx(), 24F.toPx())
            }
        }

    private var enableCancel: Boolean = false

    init {
        inflate(context, R.layout.relation_lite_layout_widget_search, this)
        searchEdit.addTextChangedListener(this)
        clearIcon.background = clearIconDrawable
        clearIcon.setOnClickListener {
            // Clearing the text fires afterTextChanged first, which sends onKeywordChange("") and
            // restores the idle look, and only then is onClearInput reported.
            searchEdit.text.clear()
            actionCallback?.onClearInput()
        }
        // Starts in the idle look before any text or focus exists.
        onClearInput()

        if (isLandscape()) {
            searchEdit.textSize = 10F
            searchEdit.setBackgroundResource(R.drawable.bg_input_edit_white_landscape)
            searchEdit.height = 20F.toPx()
        } else {
            searchEdit.textSize = 14F
            searchEdit.setBackgroundResource(R.drawable.bg_input_edit_gray_portrait)
            searchEdit.height = 32F.toPx()
        }

        // The lambda's hasFocus shadows the field, so the field is written through this.
        searchEdit.setOnFocusChangeListener { _, hasFocus ->
            this.hasFocus = hasFocus
            if (hasFocus) {
                actionCallback?.onStartSearching()
                searchEdit.setCompoundDrawables(null, null, null, null)
                if (enableCancel) {
                    cancelIcon.visible()
                }
            } else {
                searchEdit.setCompoundDrawables(searchIconDrawable, null, null, null)
            }
        }
    }

    /**
     * Clearing focus fires the focus listener, which puts the search icon back. The keyword
     * callback sees "" before onCancelSearch runs.
     */
    fun reset() {
        searchEdit.text.clear()
        searchEdit.clearFocus()
        cancelIcon.gone()
        onClearInput()
        actionCallback?.onCancelSearch(searchEdit)
    }

    fun setActionCallback(callback: SearchActionCallback) {
        actionCallback = callback
    }

    /**
     * For example, an empty but focused field still counts as searching.
     */
    fun isSearching(): Boolean {
        return searchEdit.text.isNotEmpty() || hasFocus
    }

    /**
     * Unlike reset, this keeps focus and the cancel label and sends no onCancelSearch.
     */
    fun clear() {
        searchEdit.text.clear()
        onClearInput()
    }

    fun setEditBackground(background: Int) {
        searchEdit.setBackgroundResource(background)
    }

    /**
     * Passing false only stops later focus gains from showing the cancel label; the click listener
     * is attached only when true.
     */
    fun setEnableCancel(enable: Boolean) {
        this.enableCancel = enable
        if (enable) {
            cancelIcon.setOnClickListener {
                reset()
            }
        }
    }

    private fun onClearInput() {
        clearIcon.gone()
        searchEdit.setCompoundDrawables(searchIconDrawable, null, null, null)
    }

    private fun onSearching() {
        clearIcon.visible()
        searchEdit.setCompoundDrawables(null, null, null, null)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable is treated as "", which selects the idle look.
        val input = s?.toString().orEmpty()
        actionCallback?.onKeywordChange(input)
        if (input.isEmpty()) {
            onClearInput()
        } else {
            onSearching()
        }
    }
}
