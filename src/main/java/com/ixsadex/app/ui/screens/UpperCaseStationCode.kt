/*
 * Stores each edit of the station code in upper case, e.g. "egll" becomes "EGLL".
 */
package com.ixsadex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class UpperCaseStationCode(
    private val stationCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        stationCode.value = it.uppercase()
    }
}
