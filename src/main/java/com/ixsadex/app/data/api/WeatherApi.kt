package com.ixsadex.app.data.api

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The weather server's pages, returned as raw HTML for WeatherRepository to parse.
 */
interface WeatherApi {
    @GET("menu")
    suspend fun getMenu(@Query("pm") pm: String): ResponseBody

    @GET("report")
    suspend fun getReport(
        @Query("type") reportType: String,
        @Query("index") index: String
    ): ResponseBody
}
