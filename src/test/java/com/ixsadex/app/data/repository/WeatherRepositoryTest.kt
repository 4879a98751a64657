package com.ixsadex.app.data.repository

import com.ixsadex.app.BaseUrlServer
import com.ixsadex.app.data.model.MenuOption
import com.ixsadex.app.data.security.NativeSecrets
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherRepositoryTest {
    @get:Rule
    val web = BaseUrlServer()
    private val server get() = web.server
    private val repository = WeatherRepository()

    @Test
    fun menuIsReadByOptgroupWithBasicAuth() = runBlocking {
        web.page(
            """<select><optgroup label="Россия"><option value="UUWV">UUWV FIR MOSCOW</option>
            <option value="ULLL">ULLL FIR ST PETERSBURG</option></optgroup>
            <optgroup label="Казахстан"><option value="UAAA">UAAA FIR ALMATY</option></optgroup></select>"""
        )
        val menu = repository.getSigmetMenu()

        assertEquals(
            mapOf(
                "Россия" to listOf(MenuOption("UUWV FIR MOSCOW", "UUWV"), MenuOption("ULLL FIR ST PETERSBURG", "ULLL")),
                "Казахстан" to listOf(MenuOption("UAAA FIR ALMATY", "UAAA"))
            ),
            menu
        )
        val request = server.takeRequest()
        assertEquals("sigmet", request.requestUrl!!.queryParameter("pm"))
        assertEquals(
            Credentials.basic(NativeSecrets.getUsername(), NativeSecrets.getPassword()),
            request.getHeader("Authorization")
        )
    }

    @Test
    fun menuWithoutGroupsIsGeneralAndFailedMenuIsEmpty() = runBlocking {
        web.page("""<select><option value="1">GAMET UUWV</option><option value="2">GAMET ULLL</option></select>""")
        assertEquals(
            mapOf("General" to listOf(MenuOption("GAMET UUWV", "1"), MenuOption("GAMET ULLL", "2"))),
            repository.getGametMenu()
        )
        assertEquals("gamet", server.takeRequest().requestUrl!!.queryParameter("pm"))

        server.enqueue(MockResponse().setResponseCode(500))
        assertEquals(emptyMap<String, List<MenuOption>>(), repository.getGametMenu())
    }

    @Test
    fun reportKeepsHeaderLinesAndSeparatesTaf() = runBlocking {
        web.page(
            """<div class="pdo-name">UUEE Шереметьево</div><div class="pdo-text"><div class="pdo-text-items">
            METAR UUEE 121430Z 24005MPS 9999 BKN020 M02/M05 Q1015 NOSIG<br>
            TAF UUEE 121100Z 1212/1312 24006MPS 9999 BKN015<p>TEMPO 1214/1218 -SHSN</p></div></div>"""
        )
        val report = repository.getMetarTaf("UUEE")

        val lines = report.lines().map { it.trim() }
        assertEquals("UUEE Шереметьево", lines.first())
        val metar = lines.indexOf("METAR UUEE 121430Z 24005MPS 9999 BKN020 M02/M05 Q1015 NOSIG")
        val separator = lines.indexOf("-----------------")
        val taf = lines.indexOf("TAF UUEE 121100Z 1212/1312 24006MPS 9999 BKN015")
        assertTrue(report, metar in 1 until separator && separator < taf)
        assertEquals("TEMPO 1214/1218 -SHSN", lines.last())
        val request = server.takeRequest().requestUrl!!
        assertEquals("metartaf", request.queryParameter("type"))
        assertEquals("UUEE", request.queryParameter("index"))
    }

    @Test
    fun blankPageAndHttpErrorGiveMessages() = runBlocking {
        web.page("<html><body> </body></html>")
        assertEquals("Данные отсутствуют.", repository.getSigmetReport("UNKL"))

        server.enqueue(MockResponse().setResponseCode(404))
        val error = repository.getGametReport("1")
        assertTrue(error, error.startsWith("Ошибка получения данных: ") && error.contains("404"))
    }
}
