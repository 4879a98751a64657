/*
 * Callback that passes WeatherMode.METAR_TAF to the supplied onModeSelected handler when invoked.
 */
package com.ixsadex.app.ui.screens

import com.ixsadex.app.data.model.WeatherMode

internal class SelectMetarTaf(
    private val onModeSelected: (WeatherMode) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onModeSelected(WeatherMode.METAR_TAF)
    }
}
