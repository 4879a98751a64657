package com.ixsadex.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.ixsadex.app.R
import com.ixsadex.app.data.model.WeatherMode

@Composable
fun MetarTafScreen(reportData: String?, onSearch: (String) -> Unit) {
    val stationCode = remember { mutableStateOf("") }
    val keyboardSearch = remember(stationCode, onSearch) { SearchKeyboardAction(onSearch, stationCode) }

    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        OutlinedTextField(
            value = stationCode.value,
            onValueChange = remember(stationCode) { UpperCaseStationCode(stationCode) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.enter_station_code)) },
            placeholder = { Text(stringResource(R.string.station_code_hint)) },
            trailingIcon = { remember(stationCode, onSearch) { MetarTafSearchIconButton(stationCode, onSearch) }.invoke() },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { keyboardSearch() })
        )
        Text(stringResource(R.string.examples), style = MaterialTheme.typography.bodySmall)
        reportData?.let { ReportView(it, WeatherMode.METAR_TAF) }
    }
}
