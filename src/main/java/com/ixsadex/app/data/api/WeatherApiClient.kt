package com.ixsadex.app.data.api

import com.ixsadex.app.data.security.NativeSecrets
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object WeatherApiClient {
    // Every request carries the server's basic-auth credentials; UpdateManager reads the same server.
    internal val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val credentials = Credentials.basic(NativeSecrets.getUsername(), NativeSecrets.getPassword())
            chain.proceed(chain.request().newBuilder().header("Authorization", credentials).build())
        }
        .build()

    val api: WeatherApi = Retrofit.Builder()
        .baseUrl(NativeSecrets.getBaseUrl())
        .client(client)
        .build()
        .create(WeatherApi::class.java)
}
