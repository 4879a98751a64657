/*
 * Downloads menu and report pages through the shared API client on the IO dispatcher and turns
 * their HTML into data with Jsoup. Menus become a map from group label to options, and reports
 * become display text. Failures never propagate. A failed menu yields an empty map, and a failed
 * report yields a message string that takes the report's place. The one-line functions at the end
 * fix the menu id or report type for each product.
 */
package com.ixsadex.app.data.repository

import com.ixsadex.app.data.api.WeatherApiClient
import com.ixsadex.app.data.model.MenuOption

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jsoup.Jsoup

class WeatherRepository {
    private val api = WeatherApiClient.api

    /**
     * Because network and parsing exceptions both collapse into an empty map, callers cannot tell
     * a failure from a page without options.
     */
    suspend fun getMenu(menuId: String): Map<String, List<MenuOption>> = withContext(Dispatchers.IO) {
        try {
            android.util.Log.d("WeatherRepository", "Getting menu for: $menuId")
            val html = api.getMenu(pm = menuId).string()
            android.util.Log.d("WeatherRepository", "Menu HTML length: ${html.length}")
            val result = parseMenu(html)
            android.util.Log.d("WeatherRepository", "Parsed ${result.size} menu groups")
            result
        } catch (e: Exception) {
            android.util.Log.e("WeatherRepository", "Error getting menu: $menuId", e)
            e.printStackTrace()
            emptyMap()
        }
    }

    /**
     * Each optgroup label becomes a key. A repeated label keeps only its last group, because the
     * later assignment overwrites the earlier one.
     */
    private fun parseMenu(html: String): Map<String, List<MenuOption>> {
        val result = mutableMapOf<String, List<MenuOption>>()
        try {
            android.util.Log.d("WeatherRepository", "Parsing menu HTML...")
            val doc = Jsoup.parse(html)
            val optgroups = doc.select("optgroup")
            android.util.Log.d("WeatherRepository", "Found ${optgroups.size} optgroups")
            
            if (optgroups.isNotEmpty()) {
                optgroups.forEach { group ->
                    val groupLabel = group.attr("label")
                    val options = group.select("option").map { option ->
                        MenuOption(
                            text = option.text(),
                            value = option.attr("value")
                        )
                    }
                    android.util.Log.d("WeatherRepository", "Group '$groupLabel': ${options.size} options")
                    result[groupLabel] = options
                }
            } else {
                // This path runs only when the page has no optgroup at all. If it does have one,
                // options outside any group are ignored.
                val options = doc.select("option").map { option ->
                    MenuOption(
                        text = option.text(),
                        value = option.attr("value")
                    )
                }
                android.util.Log.d("WeatherRepository", "No groups, found ${options.size} plain options")
                // With no options either, the map stays empty rather than holding an empty
                // "General" list.
                if (options.isNotEmpty()) {
                    result["General"] = options
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("WeatherRepository", "Error parsing menu", e)
            e.printStackTrace()
        }
        return result
    }

    /**
     * On an exception the caller receives an error sentence with the exception message in place of
     * report text, so it is displayed like a normal report.
     */
    suspend fun getReport(reportType: String, code: String): String = withContext(Dispatchers.IO) {
        try {
            val html = api.getReport(reportType = reportType, index = code).string()
            return@withContext parseReport(html)
        } catch (e: Exception) {
            e.printStackTrace()
            return@withContext "Ошибка получения данных: ${e.message}"
        }
    }

    private fun parseReport(html: String): String {
        try {
            android.util.Log.d("WeatherRepository", "Parsing report HTML...")
            val doc = Jsoup.parse(html)
            // The header, when present, is followed by a blank line before the content.
            val headerElement = doc.selectFirst("div.pdo-name")
            val contentElement = doc.selectFirst("div.pdo-text")
            
            val result = StringBuilder()
            
            headerElement?.let { result.append(it.text()).append("\n\n") }
            
            if (contentElement != null) {
                // Uses the nested items block if one exists, otherwise the whole content element.
                val txtItems = contentElement.selectFirst("div.pdo-text-items") ?: contentElement
                // text() collapses whitespace, so line breaks are marked before extraction and restored after
                val newlinePlaceholder = "[[break]]"

                // The markers are added to the parsed document itself. A br gets one after it,
                // while p and div get one before, so each block starts on a new line.
                txtItems.select("br").append(newlinePlaceholder)
                txtItems.select("p").prepend(newlinePlaceholder)
                txtItems.select("div").prepend(newlinePlaceholder)

                val textContent = txtItems.text().replace(newlinePlaceholder, "\n")
                result.append(textContent)
            } else {
                // Without a content element, the whole page's text is used with no line-break
                // markers.
                result.append(doc.text())
            }
            
            var finalText = result.toString()
            if (finalText.isBlank()) return "Данные отсутствуют."

            // Collapses runs of three or more newlines to one blank line, so "a\n\n\n\nb" becomes
            // "a\n\nb".
            finalText = finalText.replace(Regex("\\n{3,}"), "\n\n")

            val lines = finalText.split("\n")
            val formattedText = ArrayList<String>()
            var isTafStarted = false
            
            for (line in lines) {
                val cleanLine = line.trim()
                // The test uses the trimmed line, but the untrimmed line is what gets added. Only
                // the first TAF line can insert a separator.
                if (cleanLine.startsWith("TAF") && !isTafStarted) {
                    isTafStarted = true
                    // Separate the TAF block from the preceding METAR/header text
                    if (formattedText.any { it.contains("METAR") } || formattedText.size > 2) {
                         formattedText.add("")
                         formattedText.add("-----------------")
                         formattedText.add("")
                    }
                }
                formattedText.add(line)
            }
            
            // The final trim removes the leading newline left by a marker on the first block.
            val resultText = formattedText.joinToString("\n").trim()
            android.util.Log.d("WeatherRepository", "Parsed report length: ${resultText.length}")
            return resultText
        } catch (e: Exception) {
            android.util.Log.e("WeatherRepository", "Error parsing report", e)
            e.printStackTrace()
            return "Ошибка обработки данных: ${e.message}"
        }
    }

    /**
     * Each wrapper passes its fixed product id as either the menu id or the report type.
     */
    suspend fun getMetarTaf(stationCode: String): String = getReport("metartaf", stationCode)

    suspend fun getGametMenu(): Map<String, List<MenuOption>> = getMenu("gamet")

    suspend fun getGametReport(code: String): String = getReport("gamet", code)

    suspend fun getSigmetMenu(): Map<String, List<MenuOption>> = getMenu("sigmet")

    suspend fun getSigmetReport(code: String): String = getReport("sigmet", code)
}
