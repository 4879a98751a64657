/*
 * Click handler that searches the current station code, then clears it.
 */
package com.ixsadex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchClickAction(
    private val onSearch: (String) -> Unit,
    private val stationCode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Empty input is ignored, so no blank search runs.
        if (stationCode.value.isNotEmpty()) {
            onSearch(stationCode.value)
            stationCode.value = ""
        }
    }
}
