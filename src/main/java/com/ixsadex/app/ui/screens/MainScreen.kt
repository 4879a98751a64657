package com.ixsadex.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import com.ixsadex.app.R
import com.ixsadex.app.data.model.WeatherMode
import com.ixsadex.app.ui.viewmodel.WeatherViewModel
import com.ixsadex.app.utils.UpdateManager
import com.ixsadex.app.utils.WeatherDecoder

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(viewModel: WeatherViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val modeSelected = uiState.selectedMode != null

    BackHandler(enabled = modeSelected) { viewModel.goBack() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_name)) },
                navigationIcon = {
                    if (modeSelected) {
                        IconButton(onClick = viewModel::goBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
                        }
                    }
                },
                actions = {
                    if (modeSelected) {
                        IconButton(onClick = viewModel::resetToMain) {
                            Icon(Icons.Default.Home, contentDescription = stringResource(R.string.home))
                        }
                    }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().padding(16.dp)) {
            uiState.error?.let { error ->
                Text(stringResource(R.string.error), color = MaterialTheme.colorScheme.error)
                Text(error, color = MaterialTheme.colorScheme.error)
            }
            when {
                uiState.isLoading -> Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                    Text(stringResource(R.string.loading), Modifier.padding(top = 8.dp))
                }
                uiState.selectedMode == null -> HomeScreen(viewModel::selectMode)
                uiState.selectedMode == WeatherMode.METAR_TAF -> MetarTafScreen(uiState.reportData, viewModel::loadReport)
                else -> MenuScreen(uiState, viewModel::selectGroup, viewModel::loadReport)
            }
        }
    }
}

@Composable
private fun HomeScreen(onModeSelected: (WeatherMode) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isCheckingUpdate = remember { mutableStateOf(false) }
    val updateInfo = remember { mutableStateOf<UpdateManager.UpdateInfo?>(null) }
    val showUpdateDialog = remember { mutableStateOf(false) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painterResource(R.drawable.wx_master_icon), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(stringResource(R.string.select_mode), style = MaterialTheme.typography.titleLarge)
        ModeCard(R.string.metar_taf_title, R.string.metar_taf_desc, SelectMetarTaf(onModeSelected))
        ModeCard(R.string.sigmet_title, R.string.sigmet_desc, SelectSigmet(onModeSelected))
        ModeCard(R.string.gamet_title, R.string.gamet_desc, SelectGamet(onModeSelected))
        Button(onClick = CheckForUpdates(scope, isCheckingUpdate, context, updateInfo, showUpdateDialog)) {
            RefreshButtonContent(isCheckingUpdate)
        }
    }

    if (showUpdateDialog.value) {
        val info = updateInfo.value
        AlertDialog(
            onDismissRequest = DismissUpdateDialog(showUpdateDialog),
            confirmButton = {
                TextButton(onClick = StartDownload(context, showUpdateDialog, updateInfo)) { Text("Установить") }
            },
            dismissButton = {
                TextButton(onClick = DismissUpdateDialog(showUpdateDialog)) { Text("Позже") }
            },
            title = { Text("Доступна версия ${info?.version}") },
            text = { Text(info?.releaseNotes.orEmpty()) }
        )
    }
}

@Composable
private fun ModeCard(title: Int, description: Int, onClick: () -> Unit) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(description), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** The report as the server sent it, and under it its decoding for the selected mode. */
@Composable
internal fun ReportView(report: String, mode: WeatherMode) {
    val reportType = when (mode) {
        WeatherMode.METAR_TAF -> "metartaf"
        WeatherMode.SIGMET -> "sigmet"
        WeatherMode.GAMET -> "gamet"
    }
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(stringResource(R.string.result), style = MaterialTheme.typography.titleMedium)
        Text(report, fontFamily = FontFamily.Monospace)
        Text(WeatherDecoder.decode(report, reportType))
    }
}
