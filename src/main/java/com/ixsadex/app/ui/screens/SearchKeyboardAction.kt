/*
 * Keyboard action that searches the current station code, then clears it.
 */
package com.ixsadex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchKeyboardAction(
    private val onSearch: (String) -> Unit,
    private val stationCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (stationCode.value.isNotEmpty()) {
            onSearch(stationCode.value)
            // Cleared only after onSearch has received the value.
            stationCode.value = ""
        }
    }
}
