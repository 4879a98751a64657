/*
 * Drives WeatherViewModel under Robolectric against a mock web server. Each test gives the
 * BaseUrlServer rule some HTML, calls the view model's navigation and loading methods, and waits
 * for loading to end. It then checks uiState and the requests the server recorded. The cases cover
 * how the SIGMET menu is shaped, dropping a late reply for a mode the user left, step-by-step
 * goBack, and a report request made with no mode.
 */
package com.ixsadex.app.ui.viewmodel

import com.ixsadex.app.BaseUrlServer
import com.ixsadex.app.data.model.MenuOption
import com.ixsadex.app.data.model.WeatherMode
import com.ixsadex.app.idleMainUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeatherViewModelTest {
    @get:Rule
    val web = BaseUrlServer()
    private val server get() = web.server
    /**
     * JUnit builds a new test instance for each test method, so every test starts from a fresh
     * view model in its default state.
     */
    private val viewModel = WeatherViewModel()

    /**
     * Returns once idleMainUntil sees isLoading false, so assertions read the finished state
     * rather than one still loading.
     */
    private fun settle() = idleMainUntil { !viewModel.uiState.value.isLoading }

    @Test
    fun sigmetMenuKeepsRussiaWithKrasnoyarskFirst() {
        web.page(
            """<select><optgroup label="Казахстан"><option value="UAAA">UAAA FIR ALMATY</option></optgroup>
            <optgroup label="Россия"><option value="UUWV">UUWV FIR MOSCOW</option></optgroup></select>"""
        )
        viewModel.selectMode(WeatherMode.SIGMET)
        settle()
        // The Kazakhstan group is expected to be dropped, and UNKL to be placed ahead of the
        // server's Russian entries.
        assertEquals(
            mapOf("Россия" to listOf(MenuOption("UNKL FIR KRASNOYARSK", "UNKL"), MenuOption("UUWV FIR MOSCOW", "UUWV"))),
            viewModel.uiState.value.menuData
        )

        // A server that lists UNKL itself keeps its own entry, not a second one.
        web.page("""<select><optgroup label="Россия"><option value="UUWV">UUWV</option><option value="UNKL">UNKL</option></optgroup></select>""")
        viewModel.selectMode(WeatherMode.SIGMET)
        settle()
        assertEquals(listOf("UUWV", "UNKL"), viewModel.uiState.value.menuData.getValue("Россия").map { it.value })

        // A GAMET menu that comes late, after the user went back and chose SIGMET, is not shown.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val pm = request.requestUrl!!.queryParameter("pm")
                val menu = MockResponse().setBody("""<select><optgroup label="Россия"><option value="$pm">x</option></optgroup></select>""")
                return if (pm == "gamet") menu.setHeadersDelay(500, TimeUnit.MILLISECONDS) else menu
            }
        }
        viewModel.selectMode(WeatherMode.GAMET)
        viewModel.goBack()
        viewModel.selectMode(WeatherMode.SIGMET)
        // 1500 ms is longer than the 500 ms delay, so the stale GAMET reply has arrived before the
        // check.
        val end = System.currentTimeMillis() + 1500
        idleMainUntil { System.currentTimeMillis() > end }
        // UNKL plus the echoed sigmet value proves the SIGMET menu stayed in place after the
        // delayed gamet body came in.
        assertEquals(listOf("UNKL", "sigmet"), viewModel.uiState.value.menuData.getValue("Россия").map { it.value })
        assertEquals(null to false, viewModel.uiState.value.run { error to isLoading })
    }

    @Test
    fun goBackStepsReportGroupModeAndResetClearsAll() {
        web.page("""<select><optgroup label="Европа"><option value="7">GAMET EDWW</option></optgroup></select>""")
        viewModel.selectMode(WeatherMode.GAMET)
        settle()
        viewModel.selectGroup("Европа")
        web.page("""<div class="pdo-text">GAMET EDWW</div>""")
        viewModel.loadReport("7")
        settle()
        assertEquals("GAMET EDWW", viewModel.uiState.value.reportData)
        // Requests are taken in the order they were sent: first the GAMET menu, then the report
        // fetch, which carries the chosen option value as index.
        assertEquals("gamet", server.takeRequest().requestUrl!!.queryParameter("pm"))
        assertEquals("7", server.takeRequest().requestUrl!!.queryParameter("index"))

        // Each goBack removes one level: first the report, then the group, then the mode, ending
        // in the default WeatherUiState.
        viewModel.goBack()
        assertNull(viewModel.uiState.value.reportData)
        assertEquals("Европа", viewModel.uiState.value.selectedGroup)
        viewModel.goBack()
        assertNull(viewModel.uiState.value.selectedGroup)
        assertEquals(WeatherMode.GAMET, viewModel.uiState.value.selectedMode)
        viewModel.goBack()
        assertEquals(WeatherUiState(), viewModel.uiState.value)

        viewModel.selectMode(WeatherMode.METAR_TAF)
        viewModel.selectGroup("x")
        viewModel.resetToMain()
        assertEquals(WeatherUiState(), viewModel.uiState.value)
    }

    @Test
    fun reportWithoutModeSaysSo() {
        viewModel.loadReport("UUEE")
        settle()
        assertEquals("Режим не выбран", viewModel.uiState.value.reportData)
        // A request count of zero shows the missing mode is caught before any network call.
        assertEquals(0, server.requestCount)
    }
}
