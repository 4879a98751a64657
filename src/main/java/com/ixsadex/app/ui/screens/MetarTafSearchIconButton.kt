/*
 * Shows a search icon button whose click runs a remembered SearchClickAction; that action reads
 * the shared station code state, passes it to the search callback and then clears it.
 */
package com.ixsadex.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.ixsadex.app.R

internal class MetarTafSearchIconButton(
    private val stationCode: MutableState<String>,
    private val onSearch: (String) -> Unit,
) {
    @Composable
    fun invoke() {
        // The click action is rebuilt only when the state or the callback changes
        val onClick = remember(stationCode, onSearch) { SearchClickAction(onSearch, stationCode) }
        // The content description comes from a string resource, so accessibility services can
        // announce the button.
        IconButton(
            onClick = onClick,
            content = { Icon(Icons.Default.Search, contentDescription = stringResource(R.string.search)) },
        )
    }
}
