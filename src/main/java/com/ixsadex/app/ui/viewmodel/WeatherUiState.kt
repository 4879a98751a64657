/*
 * Defines one immutable snapshot of the weather screen, copied and replaced whole on every change
 * rather than edited in place.
 */
package com.ixsadex.app.ui.viewmodel

import com.ixsadex.app.data.model.MenuOption
import com.ixsadex.app.data.model.WeatherMode

data class WeatherUiState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val selectedMode: WeatherMode? = null,
    val menuData: Map<String, List<MenuOption>> = emptyMap(),
    val selectedGroup: String? = null,
    val reportData: String? = null
)
