/*
 * Checks WeatherDecoder.decode, which turns raw METAR, TAF, GAMET or SIGMET text plus a mode
 * string into a Russian summary marked with emoji. Most tests assert that chosen fragments appear
 * somewhere in the output instead of comparing whole strings, so extra lines elsewhere do not
 * break them. Where order matters, index or slice checks are added. The tests cover unit
 * conversions, splitting into sections, hazard counting, and the fallback for text the decoder
 * cannot read.
 */
package com.ixsadex.app.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class WeatherDecoderTest {
    /**
     * Checks each fragment by substring search; on failure, it names the missing fragment and
     * prints the full decoded text.
     */
    private fun assertHasAll(decoded: String, vararg parts: String) {
        parts.forEach { assertTrue("missing <$it> in:\n$decoded", decoded.contains(it)) }
    }

    @Test
    fun metarIsDecoded() {
        // Worked conversions: 10 kt is 18.52 km/h, shown as 19, and a 25 kt gust is shown as 46.
        // BKN015 is 1500 ft, about 457 m. Temperature 2 and dew point 1 differ by 1, which
        // triggers the fog warning.
        val decoded = WeatherDecoder.decode("METAR UUEE 121430Z 24010G25KT 9999 BKN015 02/01 Q1015 NOSIG", "metartaf")

        assertHasAll(
            decoded,
            "━━━ METAR UUEE ━━━",
            "📅 Время: 12 числа, 14:30 UTC",
            "💨 Ветер: 240°, 19 км/ч, порывы до 46 км/ч",
            "👁️ Видимость: 9999 м (✅ хорошая)",
            "☁️ Облачность: ☁️ Облачно с просветами на высоте 457м (1500фт)",
            "🌡️ Температура: 2°C",
            "💧 Точка росы: 1°C",
            "⚠️ Разница 1°C - высокая вероятность тумана!",
            "🎚️ Давление (QNH): 1015 гПа",
            "✅ NOSIG"
        )

        // A thunderstorm alone and two groups one space apart are each reported.
        assertHasAll(
            WeatherDecoder.decode("METAR UUEE 121430Z 24010KT 3000 TS -RA BR BKN015CB 02/01 Q1015", "metartaf"),
            "🌤️ Явления: ⛈️ Гроза, 🌧️ Дождь Слабый, 🌫️ Дымка"
        )
    }

    @Test
    fun tafWithTempoIsDecoded() {
        // Wind given in MPS stays in m/s, and the TEMPO cloud BKN008 is 800 ft, about 244 m.
        val decoded = WeatherDecoder.decode(
            "TAF UUEE 121100Z 1212/1312 24006MPS 9999 BKN015 TEMPO 1214/1218 3000 -SHSN BKN008CB",
            "metartaf"
        )

        assertHasAll(
            decoded,
            "📋 Прогноз TAF для аэродрома UUEE",
            "📅 Период: 12 числа 12:00 - 13 числа 12:00 UTC",
            "━━━ ОСНОВНОЙ ПРОГНОЗ ━━━",
            "💨 Ветер: 240°, 06 м/с",
            "━━━ ⚠️ TEMPO 12/14-12/18 UTC ━━━",
            "👁️ Видимость: 3000 м (⚠️ умеренная)",
            "🌤️ Явления: ❄️ Снег 🌦️ Ливень Слабый",
            "☁️ Облачность: ☁️ Облачно с просветами на высоте 244м (800фт)"
        )
        // The TEMPO group's cloud is not part of the base forecast.
        val base = decoded.substringAfter("ОСНОВНОЙ ПРОГНОЗ").substringBefore("TEMPO")
        // The slice runs from the base header up to the first TEMPO text, so it holds only the
        // main forecast's lines.
        assertTrue(base, base.contains("457м") && !base.contains("244м"))
    }

    @Test
    fun gametSectionsAreDecoded() {
        val decoded = WeatherDecoder.decode(
            """
            UNKL GAMET VALID 120600/121200 UNKL KRASNOYARSK FIR
            SECN I
            SFC WIND: 270/15G20MPS
            SFC VIS: 3000 M SN
            SIG CLD: BKN 300/1500 M
            ICE: MOD FL050/100
            SECN II
            PSYS: FRONTAL
            FZLVL: NIL
            MNM QNH: 1000 HPA / 750 MM
            VA: NIL
            """.trimIndent(),
            "gamet"
        )

        assertHasAll(
            decoded,
            "📍 Район: KRASNOYARSK FIR",
            "📅 Период: 12 числа 06:00 - 12 числа 12:00 UTC",
            "💨 Поверхностный ветер: 270°, 15 м/с, порывы до 20 м/с",
            "👁️ Видимость у поверхности: 3000 м (⚠️ умеренная)\n  Причина: снег\n",
            "  Облачно с просветами: основание 300м, верхняя граница 1500м",
            "🧊 ОБЛЕДЕНЕНИЕ: Умеренное",
            "━━━ СЕКЦИЯ II: ДОПОЛНИТЕЛЬНАЯ ИНФОРМАЦИЯ ━━━",
            "⛅ Синоптическая ситуация: В зоне фронта",
            "❄️ Уровень замерзания: Отсутствует",
            "🎚️ Минимальное давление: 1000 гПа (750 мм рт.ст.)",
            "✅ Вулканический пепел: Не обнаружен"
        )
        assertTrue(decoded, decoded.indexOf("ОБЛЕДЕНЕНИЕ") < decoded.indexOf("СЕКЦИЯ II"))
    }

    @Test
    fun sigmetHazardsAreCounted() {
        val decoded = WeatherDecoder.decode(
            "UNKL SIGMET 2 VALID 121000/121400 UNKL- UNKL KRASNOYARSK FIR EMBD TS OBS SEV TURB FCST FL250/FL350 MOD ICE",
            "sigmet"
        )

        // Three hazards are expected, from EMBD TS, SEV TURB and MOD ICE; FCST FL250/FL350 gives
        // the heights line.
        assertHasAll(
            decoded,
            "📍 Район: UNKL FIR",
            "📅 12/10:00 - 12/14:00 UTC",
            "  • Грозы встроенные в облачность",
            "  • Высоты: FL250/FL350",
            "🚨 Обнаружено явлений: 3",
            "❌ ⛈️ ГРОЗЫ | 🌪️ СИЛЬНАЯ ТУРБУЛЕНТНОСТЬ | 🧊 УМЕРЕННОЕ ОБЛЕДЕНЕНИЕ"
        )
    }

    @Test
    fun undecodableTextGivesFallback() {
        // Text with no recognizable report gives a fixed message, while blank input gives an empty
        // string.
        assertEquals("Невозможно расшифровать данный отчет", WeatherDecoder.decode("НЕТ ДАННЫХ", "auto"))
        assertEquals("", WeatherDecoder.decode("  ", "auto"))
    }
}
