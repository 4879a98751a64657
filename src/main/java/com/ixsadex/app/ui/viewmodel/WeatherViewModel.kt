/*
 * Drives a weather screen through mode, then group, then report, keeping everything in one
 * StateFlow that the UI observes. Each change copies the current WeatherUiState, so fields a call
 * does not name keep their values. selectMode resets the fields that depend on the mode and, for
 * GAMET and SIGMET, starts a menu load tracked in menuJob, which the next selectMode cancels.
 * loadReport picks its repository call from the mode held in state when its coroutine runs. goBack
 * unwinds one level per call, while resetToMain clears everything at once.
 */
package com.ixsadex.app.ui.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixsadex.app.data.model.MenuOption
import com.ixsadex.app.data.model.WeatherMode
import com.ixsadex.app.data.repository.WeatherRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WeatherViewModel : ViewModel() {
    private val repository = WeatherRepository()

    private val _uiState = MutableStateFlow(WeatherUiState())
    val uiState: StateFlow<WeatherUiState> = _uiState.asStateFlow()
    /**
     * Holds only the latest menu load, so that cancelling it stops a slow earlier menu from
     * overwriting the new mode's menuData.
     */
    private var menuJob: Job? = null

    fun selectMode(mode: WeatherMode) {
        // Clears everything tied to the previous mode and cancels its menu load before any menu load
        // starts, so stale groups or reports never show under the new mode.
        menuJob?.cancel()
        _uiState.value = _uiState.value.copy(
            selectedMode = mode,
            error = null,
            menuData = emptyMap(),
            selectedGroup = null,
            reportData = null
        )

        when (mode) {
            WeatherMode.GAMET -> loadGametMenu()
            WeatherMode.SIGMET -> loadSigmetMenu()
            // METAR_TAF leaves menuData empty and isLoading untouched, and its report comes
            // straight from a code passed to loadReport.
            WeatherMode.METAR_TAF -> { /* No menu needed */ }
        }
    }

    private fun loadGametMenu() {
        menuJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                Log.d("WeatherViewModel", "Loading GAMET menu...")
                val menu = repository.getGametMenu()
                Log.d("WeatherViewModel", "GAMET menu loaded: ${menu.size} groups")
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    menuData = menu
                )
            } catch (e: Exception) {
                // Rethrowing lets a load cancelled by selectMode end quietly instead of writing an
                // error into the new mode's state.
                if (e is CancellationException) throw e
                Log.e("WeatherViewModel", "Error loading GAMET menu", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "Ошибка загрузки меню: ${e.message}"
                )
            }
        }
    }

    private fun loadSigmetMenu() {
        menuJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                Log.d("WeatherViewModel", "Loading SIGMET menu...")
                val allMenu = repository.getSigmetMenu()
                Log.d("WeatherViewModel", "SIGMET menu loaded: ${allMenu.size} groups")

                // Keeps only the "Россия" group, so {"Россия":[A,B],"X":[C]} becomes
                // {"Россия":[UNKL,A,B]}, and a menu without that key still yields
                // {"Россия":[UNKL]}.
                val filteredMenu = allMenu.filterKeys { it == "Россия" }

                val menuWithFir = filteredMenu.toMutableMap()
                val russiaOptions = menuWithFir["Россия"]?.toMutableList() ?: mutableListOf()

                // Inserts at index 0 only when no option already has value "UNKL", so the entry
                // appears first and is never duplicated.
                if (!russiaOptions.any { it.value == "UNKL" }) {
                    russiaOptions.add(0, MenuOption(text = "UNKL FIR KRASNOYARSK", value = "UNKL"))
                }

                menuWithFir["Россия"] = russiaOptions

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    menuData = menuWithFir
                )
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e("WeatherViewModel", "Error loading SIGMET menu", e)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "Ошибка загрузки меню: ${e.message}"
                )
            }
        }
    }

    fun selectGroup(group: String) {
        // Clearing reportData here keeps a report from the previous group from showing under the
        // newly chosen one.
        _uiState.value = _uiState.value.copy(selectedGroup = group, reportData = null)
    }

    fun clearGroup() {
        _uiState.value = _uiState.value.copy(
            selectedGroup = null,
            reportData = null
        )
    }

    fun loadReport(code: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // With no mode chosen, the message becomes reportData like a normal report and is
                // not treated as an error.
                val report = when (_uiState.value.selectedMode) {
                    WeatherMode.METAR_TAF -> repository.getMetarTaf(code)
                    WeatherMode.GAMET -> repository.getGametReport(code)
                    WeatherMode.SIGMET -> repository.getSigmetReport(code)
                    null -> "Режим не выбран"
                }

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    reportData = report
                )
            } catch (e: Exception) {
                // On failure reportData keeps whatever it held before, and only isLoading and
                // error change.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = "Ошибка загрузки отчёта: ${e.message}"
                )
            }
        }
    }

    fun clearReport() {
        _uiState.value = _uiState.value.copy(reportData = null)
    }

    fun goBack() {
        // Removes only the deepest filled level per call, so with mode, group and report all set
        // it takes three calls to return to no mode, and with nothing set it does nothing.
        when {
            _uiState.value.reportData != null -> {
                _uiState.value = _uiState.value.copy(reportData = null)
            }
            _uiState.value.selectedGroup != null -> {
                _uiState.value = _uiState.value.copy(selectedGroup = null)
            }
            _uiState.value.selectedMode != null -> {
                _uiState.value = _uiState.value.copy(
                    selectedMode = null,
                    menuData = emptyMap(),
                    selectedGroup = null
                )
            }
        }
    }

    fun resetToMain() {
        // Unlike goBack, this also resets isLoading and error, because it swaps in a fresh default
        // instance.
        _uiState.value = WeatherUiState()
    }
}
