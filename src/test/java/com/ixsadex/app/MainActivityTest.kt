package com.ixsadex.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val web = BaseUrlServer()
    private val server get() = web.server

    private fun string(id: Int) = compose.activity.getString(id)

    private fun waitFor(text: String) = compose.waitUntilAtLeastOneExists(hasText(text, substring = true), 10_000)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun homeShowsModesAndUpdateCheckOpensDialog() {
        listOf(R.string.app_name, R.string.select_mode, R.string.metar_taf_desc, R.string.sigmet_desc, R.string.gamet_desc)
            .forEach { compose.onNodeWithText(string(it)).assertExists() }
        server.enqueue(MockResponse().setBody("""{"version": "9.0", "downloadUrl": "${server.url("/a.apk")}", "releaseNotes": "Новые карты"}"""))

        click("Проверить обновления")
        waitFor("Доступна версия 9.0")
        compose.onNodeWithText("Новые карты").assertExists()
        click("Позже")
        compose.onNodeWithText("Доступна версия 9.0").assertDoesNotExist()
    }

    @Test
    fun metarTafSearchesByIconAndKeyboard() {
        click(string(R.string.metar_taf_title))
        compose.onNodeWithText(string(R.string.examples)).assertExists()
        val search = compose.onNodeWithContentDescription(string(R.string.search))
        search.performClick()
        assertEquals(0, server.requestCount)

        web.page("""<div class="pdo-text">METAR UUEE 121430Z 24010KT 9999 BKN015 02/01 Q1015</div>""")
        compose.onNodeWithText(string(R.string.enter_station_code)).performTextInput("uuee")
        compose.onNodeWithText("UUEE").assertExists()
        search.performClick()
        waitFor("━━━ METAR UUEE ━━━")
        compose.onNodeWithText(string(R.string.result)).assertExists()
        assertEquals("UUEE", server.takeRequest().requestUrl!!.queryParameter("index"))

        web.page("""<div class="pdo-text">METAR ULLI 121430Z 18004MPS 9999 SCT020 05/01 Q1009</div>""")
        compose.onNodeWithText(string(R.string.enter_station_code)).performTextInput("ulli")
        compose.onNodeWithText("ULLI").performImeAction()
        waitFor("━━━ METAR ULLI ━━━")
        assertEquals("ULLI", server.takeRequest().requestUrl!!.queryParameter("index"))
    }

    @Test
    fun sigmetShowsRussiaOnlyAndLoadsReport() {
        web.page(
            """<select><optgroup label="Казахстан"><option value="UAAA">UAAA FIR ALMATY</option></optgroup>
            <optgroup label="Россия"><option value="UUWV">UUWV FIR MOSCOW</option></optgroup></select>"""
        )
        click(string(R.string.sigmet_title))
        waitFor("Россия")
        compose.onNodeWithText("Казахстан").assertDoesNotExist()

        click("Россия")
        web.page("""<div class="pdo-text">UNKL SIGMET 2 VALID 121000/121400 UNKL- EMBD TS</div>""")
        click("UNKL FIR KRASNOYARSK")
        waitFor("🚨 Обнаружено явлений: 1")
        compose.onNodeWithText("UNKL SIGMET 2 VALID 121000/121400 UNKL- EMBD TS").assertExists()
        server.takeRequest()
        assertEquals("UNKL", server.takeRequest().requestUrl!!.queryParameter("index"))
    }

    @Test
    fun gametWalksGroupsAndBackAndHome() {
        web.page(
            """<select><optgroup label="Сибирь"><option value="5">GAMET UNKL</option></optgroup>
            <optgroup label="Урал"><option value="6">GAMET USSV</option></optgroup></select>"""
        )
        click(string(R.string.gamet_title))
        waitFor("Урал")
        click("Сибирь")
        server.enqueue(MockResponse().setBody("""<div class="pdo-text">GAMET VALID 120600/121200 SECN I SFC VIS: 3000 M</div>""").setBodyDelay(1, TimeUnit.SECONDS))
        click("GAMET UNKL")
        waitFor(string(R.string.loading))
        waitFor("Видимость у поверхности: 3000 м")

        compose.activity.onBackPressedDispatcher.onBackPressed()
        waitFor("GAMET UNKL")
        compose.onNodeWithContentDescription(string(R.string.back)).performClick()
        waitFor("Урал")
        compose.onNodeWithContentDescription(string(R.string.home)).performClick()
        waitFor(string(R.string.select_mode))
    }

    @Test
    fun emptyMenuSaysNoData() {
        web.page("<html><body></body></html>")
        click(string(R.string.gamet_title))
        waitFor(string(R.string.no_data))
    }
}
