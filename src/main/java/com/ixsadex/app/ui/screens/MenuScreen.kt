package com.ixsadex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixsadex.app.R
import com.ixsadex.app.ui.viewmodel.WeatherUiState

/** SIGMET and GAMET: the menu's groups, then the chosen group's options, then the report. */
@Composable
fun MenuScreen(uiState: WeatherUiState, onGroupSelected: (String) -> Unit, onOptionSelected: (String) -> Unit) {
    val group = uiState.selectedGroup
    when {
        uiState.reportData != null -> ReportView(uiState.reportData, uiState.selectedMode!!)
        uiState.menuData.isEmpty() -> Text(stringResource(R.string.no_data))
        group == null -> LazyColumn {
            items(uiState.menuData.keys.toList()) { name -> MenuRow(name) { onGroupSelected(name) } }
        }
        else -> LazyColumn {
            items(uiState.menuData[group].orEmpty()) { option -> MenuRow(option.text) { onOptionSelected(option.value) } }
        }
    }
}

@Composable
private fun MenuRow(text: String, onClick: () -> Unit) {
    Text(text, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 14.dp))
    HorizontalDivider()
}
