package com.ixsadex.app.data.model

enum class WeatherMode {
    METAR_TAF,
    SIGMET,
    GAMET
}
