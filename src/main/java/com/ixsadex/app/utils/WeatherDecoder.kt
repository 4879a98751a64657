/*
 * Turns raw aviation weather text into Russian, emoji-marked summaries for METAR, TAF, GAMET and
 * SIGMET reports. decode is the only public entry point. It picks report kinds by keyword or by
 * reportType, decodes METAR and TAF one line at a time, and decodes GAMET and SIGMET over the
 * whole text, putting a separator line before each section. METAR and TAF share the per-field
 * helpers (wind, visibility, phenomena, clouds), each of which searches its input with a regex and
 * returns one text line, or null when nothing matched. The object keeps no state, and each call
 * builds its own StringBuilder.
 */
package com.ixsadex.app.utils

object WeatherDecoder {
    
    /**
     * Blank input returns an empty string. Keyword detection in the text and the reportType flag
     * are OR-ed, so reportType can only add report kinds, never suppress one found in the text.
     * reportType is matched as a case-insensitive substring, so a value such as "metar,taf"
     * enables both kinds.
     */
    fun decode(text: String, reportType: String = "auto"): String {
        if (text.isBlank()) return ""
        
        val result = StringBuilder()
        // Only METAR and TAF use these lines. Each report must sit on a single line, because the
        // header regexes capture the rest of the line with a dot pattern that does not cross
        // newlines.
        val lines = text.lines().filter { it.isNotBlank() }
        
        val hasMETAR = text.contains("METAR", ignoreCase = true)
        val hasTAF = text.contains("TAF", ignoreCase = true)
        // Any text containing "FIR" also triggers a GAMET section, so a SIGMET that names a FIR
        // gets both a GAMET and a SIGMET section.
        val hasGAMET = text.contains("GAMET", ignoreCase = true) || text.contains("FIR", ignoreCase = true)
        val hasSIGMET = text.contains("SIGMET", ignoreCase = true)
        
        // A line containing METAR whose header does not match decodeMETAR's pattern yields null
        // and is skipped without any message.
        if (hasMETAR || reportType.contains("metar", ignoreCase = true)) {
            lines.forEach { line ->
                if (line.contains("METAR", ignoreCase = true)) {
                    decodeMETAR(line)?.let { result.append(it).append("\n\n") }
                }
            }
        }
        
        if (hasTAF || reportType.contains("taf", ignoreCase = true)) {
            lines.forEach { line ->
                if (line.contains("TAF", ignoreCase = true)) {
                    // The separator is added before every TAF, including the first one, and trim()
                    // does not remove it, so TAF-only output begins with the separator line.
                    decodeTAF(line)?.let { result.append("═══════════════════════════════════════\n\n").append(it).append("\n\n") }
                }
            }
        }
        
        if (hasGAMET || reportType.contains("gamet", ignoreCase = true)) {
            // decodeGAMET and decodeSIGMET never return null, so once triggered they always add at
            // least their title line, even when none of their fields match.
            decodeGAMET(text).let { result.append("═══════════════════════════════════════\n\n").append(it).append("\n\n") }
        }
        
        if (hasSIGMET || reportType.contains("sigmet", ignoreCase = true)) {
            decodeSIGMET(text).let { result.append("═══════════════════════════════════════\n\n").append(it).append("\n\n") }
        }
        
        // The result can still be empty here if only METAR or TAF was triggered and every
        // candidate line failed its header regex; trim() drops the trailing blank lines.
        if (result.isNotEmpty()) {
            return result.toString().trim()
        }
        
        // The fallback runs the METAR regex over the whole text, where its whitespace pattern can
        // cross a newline. For example, "METAR" on one line and "ABCD 121030Z ..." on the next
        // fails the per-line pass but decodes here. Text without the literal uppercase word METAR
        // always ends in the fixed message.
        return decodeMETAR(text) ?: "Невозможно расшифровать данный отчет"
    }
    
    private fun decodeMETAR(metarText: String): String? {
        val decoded = StringBuilder()
        
        // The match is case-sensitive and needs a 4-character station code, a DDHHMMZ time and at
        // least one more character. Group 3 is the rest of that line. For example, "METAR ABCD
        // 121030Z 27005MPS 9999 ..." gives icao ABCD and data "27005MPS 9999 ...".
        val metarMatch = Regex("METAR\\s+(\\w{4})\\s+(\\d{6}Z)\\s+(.+)").find(metarText)
            ?: return null
        
        val icao = metarMatch.groupValues[1]
        val time = metarMatch.groupValues[2]
        val data = metarMatch.groupValues[3]
        
        decoded.append("━━━ METAR ").append(icao).append(" ━━━\n\n")
        
        // The fixed positions rely on the regex's \d{6}Z: "121030Z" gives day 12 and the time
        // 10:30.
        val day = time.substring(0, 2)
        val hour = time.substring(2, 4)
        val minute = time.substring(4, 6)
        decoded.append("📅 Время: $day числа, $hour:$minute UTC\n")
        
        // Each helper searches the whole data string on its own, so the output order is fixed by
        // these calls, not by the order of the groups in the report. A helper that finds nothing
        // returns null and adds no line.
        decodeWind(data)?.let { decoded.append(it) }
        decodeVisibility(data)?.let { decoded.append(it) }
        decodeWeatherPhenomena(data)?.let { decoded.append(it) }
        decodeClouds(data)?.let { decoded.append(it) }
        decodeTemperature(data)?.let { decoded.append(it) }
        decodePressure(data)?.let { decoded.append(it) }
        
        // This is a case-sensitive substring test anywhere in the data part of the line.
        if (data.contains("NOSIG")) {
            decoded.append("\n✅ NOSIG - Значительных изменений в ближайшие 2 часа не ожидается\n")
        }
        
        return decoded.toString()
    }
    
    private fun decodeTAF(tafText: String): String? {
        val decoded = StringBuilder()
        
        // COR is optional. The validity period is DDHH/DDHH, for example "1206/1312". Group 2, the
        // issue time, is captured but not printed.
        val headerMatch = Regex("TAF\\s+(?:COR\\s+)?(\\w{4})\\s+(\\d{6}Z)\\s+(\\d{4})/(\\d{4})").find(tafText)
            ?: return null
        
        val icao = headerMatch.groupValues[1]
        val issueTime = headerMatch.groupValues[2]
        val validFrom = headerMatch.groupValues[3]
        val validTo = headerMatch.groupValues[4]
        
        decoded.append("📋 Прогноз TAF для аэродрома ").append(icao).append("\n")
        
        // "1206/1312" is printed as a period from the 12th at 06:00 to the 13th at 12:00 UTC.
        val fromDay = validFrom.substring(0, 2)
        val fromHour = validFrom.substring(2, 4)
        val toDay = validTo.substring(0, 2)
        val toHour = validTo.substring(2, 4)
        
        decoded.append("📅 Период: $fromDay числа $fromHour:00 - $toDay числа $toHour:00 UTC\n\n")
        
        // The first DDHH/DDHH in the line is the validity period, so the main forecast is the lazy
        // text after it, up to the first TEMPO, BECMG or FM, or the end of the line. FM matches as
        // a plain substring. BECMG and FM serve only as stop markers, and their groups get no
        // section of their own.
        val mainForecast = Regex("\\d{4}/\\d{4}\\s+(.+?)(?=TEMPO|BECMG|FM|$)").find(tafText)
        mainForecast?.let {
            decoded.append("━━━ ОСНОВНОЙ ПРОГНОЗ ━━━\n\n")
            parseTAFConditions(it.groupValues[1], decoded)
        }
        
        // Each TEMPO block is bounded by the same stop markers as the main forecast, so
        // consecutive TEMPO groups each get their own section.
        val tempoPattern = Regex("TEMPO\\s+(\\d{4})/(\\d{4})\\s+(.+?)(?=TEMPO|BECMG|FM|$)")
        tempoPattern.findAll(tafText).forEach { match ->
            val fromTime = match.groupValues[1]
            val toTime = match.groupValues[2]
            val conditions = match.groupValues[3]
            
            // A TEMPO window is DDHH/DDHH, shown as "day/hour-day/hour"; e.g. "1210/1214" gives
            // 12/10-12/14.
            val startDay = fromTime.substring(0, 2)
            val startHour = fromTime.substring(2, 4)
            val endDay = toTime.substring(0, 2)
            val endHour = toTime.substring(2, 4)
            
            decoded.append("\n━━━ ⚠️ TEMPO $startDay/$startHour-$endDay/$endHour UTC ━━━\n")
            decoded.append("(Временные изменения < 1 часа)\n\n")
            parseTAFConditions(conditions, decoded)
        }
        
        return decoded.toString()
    }
    
    /**
     * Appends wind, visibility, phenomena and clouds into the caller's builder. Temperature and
     * pressure are left out because only METAR decodes them. An empty segment leaves just the
     * heading the caller already wrote.
     */
    private fun parseTAFConditions(text: String, result: StringBuilder) {
        decodeWind(text)?.let { result.append(it) }
        decodeVisibility(text)?.let { result.append(it) }
        decodeWeatherPhenomena(text)?.let { result.append(it) }
        decodeClouds(text)?.let { result.append(it) }
    }
    
    /**
     * Works on the whole input rather than on single lines. Every field is optional, so any field
     * whose regex misses is left out of the output without notice.
     */
    private fun decodeGAMET(gametText: String): String {
        val decoded = StringBuilder()
        decoded.append("🌍 GAMET - Региональная сводка для малой авиации\n\n")
        
        // The first uppercase word followed by "FIR" is used; for example, "ABCD FIR" gives the
        // region ABCD.
        val headerMatch = Regex("([A-Z]+)\\s+FIR").find(gametText)
        headerMatch?.let {
            val region = it.groupValues[1]
            decoded.append("📍 Район: ").append(region).append(" FIR\n")
        }
        
        // The times are DDHHMM; for example, "VALID 120600/121200" is printed as the 12th at 06:00
        // to the 12th at 12:00 UTC.
        val validMatch = Regex("VALID\\s+(\\d{6})/(\\d{6})").find(gametText)
        validMatch?.let {
            val from = it.groupValues[1]
            val to = it.groupValues[2]
            
            val fromDay = from.substring(0, 2)
            val fromHour = from.substring(2, 4)
            val fromMin = from.substring(4, 6)
            val toDay = to.substring(0, 2)
            val toHour = to.substring(2, 4)
            val toMin = to.substring(4, 6)
            
            decoded.append("📅 Период: $fromDay числа $fromHour:$fromMin - $toDay числа $toHour:$toMin UTC\n\n")
        }
        
        val section1Match = Regex("SECN I([\\s\\S]*?)(?:SECN II|$)").find(gametText)
        val section2Match = Regex("SECN II([\\s\\S]*?)$").find(gametText)
        
        section1Match?.let {
            val section1 = it.groupValues[1]
            decoded.append("━━━ СЕКЦИЯ I: ОСНОВНЫЕ УСЛОВИЯ ━━━\n\n")
            
            // Group 4 is empty when there are no gusts. For example, "SFC WIND: 270/12G18MPS"
            // gives 270°, 12 m/s, gusts up to 18 m/s.
            val windMatch = Regex("SFC WIND:\\s*(\\d{3})/(\\d{2})(G(\\d{2}))?MPS").find(section1)
            windMatch?.let {
                val direction = it.groupValues[1]
                val speed = it.groupValues[2]
                val gust = it.groupValues[4]
                
                var windText = "💨 Поверхностный ветер: ${direction}°, $speed м/с"
                if (gust.isNotEmpty()) {
                    windText += ", порывы до $gust м/с"
                }
                decoded.append(windText + "\n")
            }
            
            val visMatch = Regex("SFC VIS:\\s*(\\d+)\\s*M").find(section1)
            visMatch?.let {
                val vis = it.groupValues[1].toInt()
                // These are the same thresholds as decodeVisibility: 5000 m and above is good,
                // 1500 to 4999 m is moderate, anything lower is poor. For example, 3000 is
                // moderate.
                val visStatus = when {
                    vis >= 5000 -> "✅ хорошая"
                    vis >= 1500 -> "⚠️ умеренная"
                    else -> "❌ плохая"
                }
                
                var visText = "👁️ Видимость у поверхности: $vis м ($visStatus)"
                
                // Each reason is a plain substring test over the whole of section I, not only the
                // visibility line. Nested codes therefore add several reasons: "SHSN" adds both
                // снег and снежные ливни, and "BLSN" adds снег and низовая метель.
                if (section1.contains(Regex("SN|RA|FG|BR|BLSN|SHSN"))) {
                    val reasons = mutableListOf<String>()
                    if (section1.contains("SN")) reasons.add("снег")
                    if (section1.contains("RA")) reasons.add("дождь")
                    if (section1.contains("FG")) reasons.add("туман")
                    if (section1.contains("BR")) reasons.add("дымка")
                    if (section1.contains("BLSN")) reasons.add("низовая метель")
                    if (section1.contains("SHSN")) reasons.add("снежные ливни")
                    
                    if (reasons.isNotEmpty()) {
                        visText += "\n  Причина: " + reasons.joinToString(", ")
                    }
                }
                
                // This takes the first "LCA" followed directly by digits and M anywhere in section
                // I. An "LCA BKN ..." group is skipped because it has letters after LCA.
                val lcaVisMatch = Regex("LCA\\s+(\\d+)\\s*M").find(section1)
                lcaVisMatch?.let {
                    val lcaVis = it.groupValues[1]
                    visText += "\n  ⚠️ Местами: " + lcaVis + " м"
                }
                
                decoded.append(visText + "\n")
            }
            
            if (section1.contains("MT OBSC", ignoreCase = true)) {
                decoded.append("\n⛰️ ГОРЫ ЗАКРЫТЫ ОБЛАКАМИ\n")
                // Takes the first AREA anywhere in section I, not necessarily the one after MT
                // OBSC. The character class includes whitespace, so the match runs across lines
                // until a character such as ':' or '/' stops it.
                val mtMatch = Regex("AREA\\s+([\\d\\w\\s]+)").find(section1)
                mtMatch?.let {
                    decoded.append("  Районы: ").append(it.groupValues[1].trim()).append("\n")
                }
            }
            
            if (section1.contains("SIG CLD", ignoreCase = true)) {
                decoded.append("\n☁️ ЗНАЧИТЕЛЬНАЯ ОБЛАЧНОСТЬ:\n")
                
                val sigCldMatch = Regex("SIG CLD:\\s*([^\\n]+)").find(section1)
                sigCldMatch?.let {
                    val cldText = it.groupValues[1]
                    // Only the first coverage group on the SIG CLD line is used; for example, "BKN
                    // 300/1500M" gives a base of 300 m and a top of 1500 m.
                    val typeMatch = Regex("(BKN|OVC|FEW|SCT)\\s+(\\d+)/(\\d+)\\s*M").find(cldText)
                    typeMatch?.let {
                        val type = it.groupValues[1]
                        val cloudType = when (type) {
                            "BKN" -> "Облачно с просветами"
                            "OVC" -> "Сплошная облачность"
                            "FEW" -> "Немного облаков"
                            "SCT" -> "Переменная облачность"
                            else -> "Переменная облачность"
                        }
                        val base = it.groupValues[2]
                        val top = it.groupValues[3]
                        decoded.append("  $cloudType: основание ${base}м, верхняя граница ${top}м\n")
                    }
                }
                
                val lcaCldMatch = Regex("LCA\\s+(BKN|OVC)\\s+(\\d+)/(\\d+)\\s*M").find(section1)
                lcaCldMatch?.let {
                    val base = it.groupValues[2]
                    val top = it.groupValues[3]
                    decoded.append("  ⚠️ Местами: основание ${base}м, верхняя граница ${top}м\n")
                }
                
                // The first ISOL, OCNL or FRQ CB group with a base and top in metres is used, for
                // example "ISOL CB 600/9000M".
                val cbMatch = Regex("(ISOL|OCNL|FRQ)\\s+CB\\s+(\\d+)/(\\d+)\\s*M").find(section1)
                cbMatch?.let {
                    val cbType = it.groupValues[1]
                    val cbTypeRu = when (cbType) {
                        "ISOL" -> "Отдельные"
                        "OCNL" -> "Временные"
                        "FRQ" -> "Частые"
                        else -> "Частые"
                    }
                    val base = it.groupValues[2]
                    val top = it.groupValues[3]
                    decoded.append("  ⛈️ $cbTypeRu кучево-дождевые облака (CB): ${base}м - ${top}м\n")
                }
            }
            
            if (section1.contains("ICE:", ignoreCase = true)) {
                // Only MOD or SEV is recognised; any other value after "ICE:" adds nothing. The
                // INC note below is a substring test over the whole section and is checked only
                // for MOD.
                val iceMatch = Regex("ICE:\\s*(MOD|SEV)", RegexOption.IGNORE_CASE).find(section1)
                iceMatch?.let {
                    val iceLevel = it.groupValues[1].uppercase()
                    val iceName = if (iceLevel == "MOD") "Умеренное" else "Сильное"
                    decoded.append("\n🧊 ОБЛЕДЕНЕНИЕ: ").append(iceName).append("\n")
                    
                    if (iceLevel == "MOD" && section1.contains("INC")) {
                        decoded.append("  В облаках (INC - in cloud)\n")
                    }
                }
            }
            
            if (section1.contains("TURB:", ignoreCase = true)) {
                // The level is matched case-insensitively and normalised with uppercase(). The
                // altitude is either SFC/FLnnn or digits and slashes. For example, "TURB: MOD
                // SFC/FL050" becomes Умеренная (SFC/FL050).
                val turbMatch = Regex("TURB:\\s*(MOD|SEV)\\s+(SFC/FL\\d+|[\\d/]+)", RegexOption.IGNORE_CASE).find(section1)
                turbMatch?.let {
                    val turbLevel = it.groupValues[1].uppercase()
                    val turbAlt = it.groupValues[2]
                    val turbName = if (turbLevel == "MOD") "Умеренная" else "Сильная"
                    decoded.append("\n🌪️ ТУРБУЛЕНТНОСТЬ: ").append(turbName).append(" (").append(turbAlt).append(")\n")
                }
            }
            
            if (section1.contains("MTW:", ignoreCase = true)) {
                // Only MOD or SEV produces a line; any other value after "MTW:" adds nothing.
                val mtwMatch = Regex("MTW:\\s*(MOD|SEV)", RegexOption.IGNORE_CASE).find(section1)
                mtwMatch?.let {
                    val mtwLevel = it.groupValues[1].uppercase()
                    val mtwName = if (mtwLevel == "MOD") "Умеренные" else "Сильные"
                    decoded.append("\n🏔️ ГОРНЫЕ ВОЛНЫ: ").append(mtwName).append("\n")
                }
            }
        }
        
        section2Match?.let {
            val section2 = it.groupValues[1]
            decoded.append("\n\n━━━ СЕКЦИЯ II: ДОПОЛНИТЕЛЬНАЯ ИНФОРМАЦИЯ ━━━\n\n")
            
            if (section2.contains("PSYS:", ignoreCase = true)) {
                // The rest of the PSYS line is shown as written, unless it contains the
                // case-sensitive word FRONTAL, in which case a fixed phrase replaces it.
                val psysMatch = Regex("PSYS:\\s*([^\\n]+)").find(section2)
                psysMatch?.let {
                    val psys = it.groupValues[1].trim()
                    var psysText = "⛅ Синоптическая ситуация: "
                    psysText += if (psys.contains("FRONTAL")) "В зоне фронта" else psys
                    decoded.append(psysText + "\n")
                }
            }
            
            if (section2.contains("WIND/T:", ignoreCase = true)) {
                decoded.append("\n💨 ВЕТЕР И ТЕМПЕРАТУРА НА ВЫСОТАХ:\n")
                
                // Uses the first "SFC" in section II. The value after MS is printed with a minus
                // sign, so a temperature written without the MS prefix adds no line.
                val sfcMatch = Regex("SFC\\s+([^\\n]+)").find(section2)
                sfcMatch?.let {
                    val line = it.groupValues[1]
                    val tempMatch = Regex("MS(\\d+)").find(line)
                    tempMatch?.let {
                        decoded.append("  У поверхности: -").append(it.groupValues[1]).append("°C\n")
                    }
                }
                
                // Each altitude entry is printed with its digits as written. For example, "500M
                // 270/10MPS MS05" becomes "500м: ветер 270° 10 м/с, температура -05°C". Entries
                // without an MS temperature are skipped.
                val altMatches = Regex("(\\d+)\\s*M\\s+(\\d{3})/(\\d+)MPS\\s+MS(\\d+)").findAll(section2)
                altMatches.forEach { match ->
                    val alt = match.groupValues[1]
                    val dir = match.groupValues[2]
                    val speed = match.groupValues[3]
                    val temp = match.groupValues[4]
                    decoded.append("  ").append(alt).append("м: ветер ").append(dir).append("° ").append(speed).append(" м/с, температура -").append(temp).append("°C\n")
                }
            }
            
            if (section2.contains("CLD:", ignoreCase = true)) {
                val cldMatch = Regex("CLD:\\s*([^\\n]+)").find(section2)
                cldMatch?.let {
                    decoded.append("\n☁️ ДОПОЛНИТЕЛЬНАЯ ОБЛАЧНОСТЬ:\n")
                    val cldText = it.groupValues[1]
                    // The expected form is coverage, type, height. For example, "OVC AC 2500"
                    // gives Сплошная высококучевые (AC) на высоте 2500м. A type not listed below
                    // is shown as written.
                    val cloudMatch = Regex("(OVC|BKN)\\s+([A-Z]+)\\s+(\\d+)").find(cldText)
                    cloudMatch?.let {
                        val coverage = if (it.groupValues[1] == "OVC") "Сплошная" else "Облачно с просветами"
                        val type = when (it.groupValues[2]) {
                            "AC" -> "высококучевые (AC)"
                            "AS" -> "высокослоистые (AS)"
                            "SC" -> "слоисто-кучевые (SC)"
                            else -> it.groupValues[2]
                        }
                        val height = it.groupValues[3]
                        decoded.append("  $coverage $type на высоте ${height}м\n")
                    }
                }
            }
            
            if (section2.contains("FZLVL:", ignoreCase = true)) {
                val fzMatch = Regex("FZLVL:\\s*([^\\n]+)").find(section2)
                fzMatch?.let {
                    val level = it.groupValues[1].trim()
                    // Only an exact "NIL" after trimming gets the fixed wording; any other value
                    // is printed as written.
                    if (level == "NIL") {
                        decoded.append("\n❄️ Уровень замерзания: Отсутствует (температура везде ниже 0°C)\n")
                    } else {
                        decoded.append("\n❄️ Уровень замерзания: ").append(level).append("\n")
                    }
                }
            }
            
            if (section2.contains("MNM QNH:", ignoreCase = true)) {
                // The pattern is case-insensitive and allows optional spaces, for example "MNM
                // QNH: 1005 HPA / 754 MM". A value in any other layout adds no line.
                val qnhMatch = Regex("MNM QNH:\\s*(\\d+)\\s*HPA\\s*/\\s*(\\d+)\\s*MM", RegexOption.IGNORE_CASE).find(section2)
                qnhMatch?.let {
                    val hpa = it.groupValues[1]
                    val mm = it.groupValues[2]
                    decoded.append("\n🎚️ Минимальное давление: ").append(hpa).append(" гПа (").append(mm).append(" мм рт.ст.)\n")
                }
            }
            
            if (section2.contains("VA:", ignoreCase = true)) {
                val vaMatch = Regex("VA:\\s*([^\\n]+)").find(section2)
                vaMatch?.let {
                    val vaStatus = it.groupValues[1].trim()
                    // An exact "NIL" after trimming reports no ash; any other value is shown as
                    // written.
                    if (vaStatus == "NIL") {
                        decoded.append("\n✅ Вулканический пепел: Не обнаружен\n")
                    } else {
                        decoded.append("\n🌋 ВУЛКАНИЧЕСКИЙ ПЕПЕЛ: ").append(vaStatus).append("\n")
                    }
                }
            }
        }
        
        return decoded.toString()
    }
    
    /**
     * Like decodeGAMET, this scans the whole text. Each hazard is appended in place and also
     * collected in hazards for the summary at the end, so the summary count is the number of
     * hazard kinds found, at most eight.
     */
    private fun decodeSIGMET(sigmetText: String): String {
        val decoded = StringBuilder()
        decoded.append("━━━ SIGMET - Опасные явления \n\n")
        
        // The first uppercase word right before "SIGMET" is used, for example "ABCD SIGMET" gives
        // ABCD.
        val region = Regex("([A-Z]+)\\s+SIGMET").find(sigmetText)
        region?.let {
            decoded.append("📍 Район: ").append(it.groupValues[1]).append(" FIR\n")
        }
        
        val validMatch = Regex("VALID\\s+(\\d{6})/(\\d{6})").find(sigmetText)
        validMatch?.let {
            val from = it.groupValues[1]
            val to = it.groupValues[2]
            val fromDay = from.substring(0, 2)
            val fromHour = from.substring(2, 4)
            val fromMin = from.substring(4, 6)
            val toDay = to.substring(0, 2)
            val toHour = to.substring(2, 4)
            val toMin = to.substring(4, 6)
            // "120600/121000" is printed as "12/06:00 - 12/10:00 UTC".
            decoded.append("📅 ").append(fromDay).append("/").append(fromHour).append(":").append(fromMin).append(" - ").append(toDay).append("/").append(toHour).append(":").append(toMin).append(" UTC\n\n")
        }
        
        val hazards = mutableListOf<String>()
        
        // TS must be a whole word, matched case-sensitively. FRQ, OBSC and EMBD are then
        // case-insensitive substring tests anywhere in the text, not tied to the TS group.
        if (sigmetText.contains("\\bTS\\b".toRegex())) {
            hazards.add("⛈️ ГРОЗЫ")
            decoded.append("⛈️ ГРОЗЫ\n")
            if (sigmetText.contains("FRQ", ignoreCase = true)) decoded.append("  • Частые грозы (FRQ)\n")
            if (sigmetText.contains("OBSC", ignoreCase = true)) decoded.append("  • Замаскированные грозы\n")
            if (sigmetText.contains("EMBD", ignoreCase = true)) decoded.append("  • Грозы встроенные в облачность\n")
        }
        
        // SEV takes precedence over MOD, so only one turbulence line appears. Heights are shown
        // only for SEV: the first FLnnn/FLnnn or SFC/FLnnn anywhere in the text, for example
        // "FL250/FL370".
        if (sigmetText.contains("SEV TURB", ignoreCase = true)) {
            hazards.add("🌪️ СИЛЬНАЯ ТУРБУЛЕНТНОСТЬ")
            decoded.append("\n🌪️ СИЛЬНАЯ ТУРБУЛЕНТНОСТЬ\n")
            val altMatch = Regex("(FL\\d{3})/(FL\\d{3})|SFC/(FL\\d{3})", RegexOption.IGNORE_CASE).find(sigmetText)
            altMatch?.let {
                decoded.append("  • Высоты: ").append(it.value).append("\n")
            }
        } else if (sigmetText.contains("MOD TURB", ignoreCase = true)) {
            hazards.add("🌪️ УМЕРЕННАЯ ТУРБУЛЕНТНОСТЬ")
            decoded.append("\n🌪️ УМЕРЕННАЯ ТУРБУЛЕНТНОСТЬ\n")
        }
        
        // As with turbulence, SEV wins over MOD, and at most one icing hazard is counted.
        if (sigmetText.contains("SEV ICE", ignoreCase = true)) {
            hazards.add("🧊 СИЛЬНОЕ ОБЛЕДЕНЕНИЕ")
            decoded.append("\n🧊 СИЛЬНОЕ ОБЛЕДЕНЕНИЕ\n")
        } else if (sigmetText.contains("MOD ICE", ignoreCase = true)) {
            hazards.add("🧊 УМЕРЕННОЕ ОБЛЕДЕНЕНИЕ")
            decoded.append("\n🧊 УМЕРЕННОЕ ОБЛЕДЕНЕНИЕ\n")
        }
        
        if (sigmetText.contains("\\bMTW\\b".toRegex())) {
            hazards.add("🏔️ ГОРНЫЕ ВОЛНЫ")
            decoded.append("\n🏔️ ГОРНЫЕ ВОЛНЫ\n")
        }
        
        if (sigmetText.contains("\\bVA\\b".toRegex())) {
            hazards.add("🌋 ВУЛКАНИЧЕСКИЙ ПЕПЕЛ")
            decoded.append("\n🌋 ВУЛКАНИЧЕСКИЙ ПЕПЕЛ\n")
            // The letter-and-space run is greedy and case-insensitive and can cross newlines, so
            // the captured name can include earlier words. For example, "VA ERUPTION MT EXAMPLE
            // VOLCANO" gives "VA ERUPTION MT EXAMPLE".
            val volcMatch = Regex("([A-Z\\s]+)\\s+VOLCANO", RegexOption.IGNORE_CASE).find(sigmetText)
            volcMatch?.let {
                decoded.append("  • Вулкан: ").append(it.groupValues[1].trim()).append("\n")
            }
        }
        
        if (sigmetText.contains("\\bTC\\b".toRegex())) {
            hazards.add("🌀 ТРОПИЧЕСКИЙ ЦИКЛОН")
            decoded.append("\n🌀 ТРОПИЧЕСКИЙ ЦИКЛОН\n")
        }
        
        // Whole-word DS or SS triggers this hazard, and the note about visibility below 1000 m is
        // always added with it.
        if (sigmetText.contains("\\bDS\\b|\\bSS\\b".toRegex())) {
            hazards.add("💨 ПЫЛЬНАЯ/ПЕСЧАНАЯ БУРЯ")
            decoded.append("\n💨 ПЫЛЬНАЯ/ПЕСЧАНАЯ БУРЯ\n")
            decoded.append("  • Видимость менее 1000м\n")
        }
        
        if (sigmetText.contains("RDOACT CLD", ignoreCase = true)) {
            hazards.add("☢️ РАДИОАКТИВНОЕ ОБЛАКО")
            decoded.append("\n☢️ РАДИОАКТИВНОЕ ОБЛАКО\n")
        }
        
        if (hazards.isNotEmpty()) {
            // When no hazard matched, the SIGMET section holds only its title and any region and
            // validity lines.
            decoded.append("\n🚨 Обнаружено явлений: ").append(hazards.size).append("\n")
            decoded.append("❌ ").append(hazards.joinToString(" | ")).append("\n")
        }
        
        return decoded.toString()
    }
    
    private fun decodeWind(text: String): String? {
        // Only the first match in the text is used: three digits or VRB, then a 2–3 digit speed,
        // an optional gust and the unit. For example, "27015G25KT" gives 270°, speed 15 and gust
        // 25 before conversion.
        val windPattern = Regex("(\\d{3}|VRB)(\\d{2,3})(G(\\d{2,3}))?(KT|MPS)")
        val windMatch = windPattern.find(text) ?: return null
        
        var windDir = windMatch.groupValues[1]
        if (windDir == "VRB") {
            windDir = "переменный"
        } else {
            windDir += "°"
        }
        
        val windUnit = windMatch.groupValues[5]
        val speedRaw = windMatch.groupValues[2]
        val gustRaw = windMatch.groupValues[4]
        
        // Knots are converted to km/h; m/s values are shown as reported
        val (windSpeed, windGust) = if (windUnit == "MPS") {
            speedRaw to gustRaw
        } else {
            // Math.rint rounds half to even. For example, 10 kt is 18.52, which becomes 19 km/h,
            // and a 25 kt gust is 46.3, which becomes 46 km/h. A missing gust stays empty, so no
            // gust text is added.
            Math.rint(speedRaw.toInt() * 1.852).toInt().toString() to
                (if (gustRaw.isNotEmpty()) Math.rint(gustRaw.toInt() * 1.852).toInt().toString() else "")
        }
        
        val unitText = if (windUnit == "MPS") "м/с" else "км/ч"
        var windText = "💨 Ветер: $windDir, $windSpeed $unitText"
        
        if (windGust.isNotEmpty()) {
            windText += ", порывы до $windGust $unitText"
        }
        
        return windText + "\n"
    }
    
    private fun decodeVisibility(text: String): String? {
        // The first standalone 4-digit token is taken as visibility, so it needs whitespace or the
        // text's start or end on each side; in a TAF the search can also land on other 4-digit
        // groups.
        val visPattern = Regex("(?<!\\S)(\\d{4})(?!\\S)")
        val visMatch = visPattern.find(text) ?: return null
        
        // toInt drops leading zeros: "0800" becomes 800 m (poor), and "9999" is 9999 m (good).
        val visibility = visMatch.groupValues[1].toInt()
        val visStatus = when {
            visibility >= 5000 -> "✅ хорошая"
            visibility >= 1500 -> "⚠️ умеренная"
            else -> "❌ плохая"
        }
        
        return "👁️ Видимость: $visibility м ($visStatus)\n"
    }
    
    private fun decodeWeatherPhenomena(text: String): String? {
        // The map keeps insertion order, and filter keeps it too, so the labels for one token
        // follow this order. For example, "+SHRA" contains RA, SH and + and gives "🌧️ Дождь 🌦️
        // Ливень ⚠️ Сильный". Codes with no entry here, such as HZ, add no text.
        val wxCodes = mapOf(
            "SN" to "❄️ Снег",
            "RA" to "🌧️ Дождь",
            "FG" to "🌫️ Туман",
            "BR" to "🌫️ Дымка",
            "TS" to "⛈️ Гроза",
            "DZ" to "💧 Морось",
            "SH" to "🌦️ Ливень",
            "GR" to "🧊 Град",
            "+" to "⚠️ Сильный",
            "-" to "Слабый"
        )
        
        val foundPhenomena = mutableListOf<String>()
        
        // A code needs whitespace or the text's start or end on each side, which no match consumes;
        // intensity, descriptor and one or more precipitation codes, or TS alone, form one token.
        val wxPattern = Regex("(?<!\\S)([+-]?(?:(?:MI|BC|PR|DR|BL|SH|TS|FZ)?(?:DZ|RA|SN|SG|IC|PL|GR|GS|UP|BR|FG|FU|VA|DU|SA|HZ|PO|SQ|FC|SS|DS)+|TS))(?!\\S)")
        
        wxPattern.findAll(text).forEach { match ->
            val code = match.groupValues[1]
            // Keys are matched by substring inside the token, not by position; a token with no key
            // at all is dropped.
            val desc = wxCodes.filter { code.contains(it.key) }.values
            if (desc.isNotEmpty()) {
                foundPhenomena.add(desc.joinToString(" "))
            }
        }
        
        if (foundPhenomena.isNotEmpty()) {
            return "🌤️ Явления: " + foundPhenomena.joinToString(", ") + "\n"
        }
        
        return null
    }
    
    private fun decodeClouds(text: String): String? {
        val cloudTypes = mapOf(
            "SKC" to "☀️ Ясно",
            "CLR" to "☀️ Ясно",
            "NSC" to "☀️ Нет значительной облачности",
            "FEW" to "🌤️ Немного облаков",
            "SCT" to "⛅ Переменная облачность",
            "BKN" to "☁️ Облачно с просветами",
            "OVC" to "☁️ Сплошная облачность"
        )
        
        val foundClouds = mutableListOf<String>()
        
        // The pattern has no word boundaries, so these letters inside longer tokens also match.
        // The 3-digit height is in hundreds of feet, and any suffix such as CB is ignored. Every
        // layer found is listed.
        val cloudPattern = Regex("(SKC|CLR|NSC|FEW|SCT|BKN|OVC)(\\d{3})?")
        
        cloudPattern.findAll(text).forEach { match ->
            val cloudType = match.groupValues[1]
            val height = match.groupValues[2]
            
            var cloudDesc = cloudTypes[cloudType] ?: cloudType
            
            if (height.isNotEmpty()) {
                // "BKN020" gives 2000 ft × 0.3048 = 609.6, which Math.rint turns into 610 m.
                val heightFt = height.toInt() * 100
                val heightM = Math.rint(heightFt * 0.3048).toInt()
                cloudDesc += " на высоте ${heightM}м (${heightFt}фт)"
            }
            
            foundClouds.add(cloudDesc)
        }
        
        if (foundClouds.isNotEmpty()) {
            return "☁️ Облачность: " + foundClouds.joinToString(", ") + "\n"
        }
        
        return null
    }
    
    private fun decodeTemperature(text: String): String? {
        // Both values need whitespace on each side, so a pair at the very end of the data, with no
        // trailing space, is not found. A leading M means minus.
        val tempPattern = Regex("\\s(M?\\d{2})/(M?\\d{2})\\s")
        val tempMatch = tempPattern.find(text) ?: return null
        
        val temp = tempMatch.groupValues[1].replace("M", "-").toInt()
        val dewpoint = tempMatch.groupValues[2].replace("M", "-").toInt()
        // "M05/M07" gives -5 and -7, a spread of 2, so the fog warning is shown; "15/10" gives a
        // spread of 5 and no warning.
        val spread = temp - dewpoint
        
        var result = "🌡️ Температура: ${temp}°C\n"
        result += "💧 Точка росы: ${dewpoint}°C\n"
        
        if (spread <= 2) {
            result += "  ⚠️ Разница ${spread}°C - высокая вероятность тумана!\n"
        }
        
        return result
    }
    
    private fun decodePressure(text: String): String? {
        // The first "Q" followed by four digits anywhere in the data is used, for example "Q1013"
        // gives 1013 гПа. Altimeter settings in other forms add no line.
        val qnhPattern = Regex("Q(\\d{4})")
        val qnhMatch = qnhPattern.find(text) ?: return null
        
        val qnh = qnhMatch.groupValues[1]
        return "🎚️ Давление (QNH): $qnh гПа\n"
    }
}
