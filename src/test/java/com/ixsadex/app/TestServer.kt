package com.ixsadex.app

import android.os.Looper
import com.ixsadex.app.data.security.NativeSecrets
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/** Starts a MockWebServer where the base URL that the secrets stand-in reads from the settings points. */
fun startServerAtBaseUrl(): MockWebServer {
    val url = NativeSecrets.getBaseUrl().toHttpUrl()
    return MockWebServer().apply { start(InetAddress.getByName(url.host), url.port) }
}

/** Runs the main looper, where the app's coroutines resume, until [done] holds. */
fun idleMainUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
