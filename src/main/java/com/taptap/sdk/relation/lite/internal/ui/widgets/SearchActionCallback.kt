/*
 * Hooks for search-box events. Every method has an empty default, so an implementer overrides only
 * the ones it needs.
 */
package com.taptap.sdk.relation.lite.internal.ui.widgets

import android.widget.EditText

interface SearchActionCallback {
    fun onStartSearching() {}
    fun onCancelSearch(edit: EditText) {}
    fun onClearInput() {}
    fun onKeywordChange(keyword: String) {}
}
