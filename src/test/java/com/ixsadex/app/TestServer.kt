package com.ixsadex.app

import android.os.Looper
import com.ixsadex.app.data.security.NativeSecrets
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/** A MockWebServer where the base URL that the secrets stand-in reads from the settings points. */
class BaseUrlServer : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        val url = NativeSecrets.getBaseUrl().toHttpUrl()
        server.start(InetAddress.getByName(url.host), url.port)
    }

    override fun after() = server.shutdown()

    fun page(html: String) = server.enqueue(MockResponse().setBody(html))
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
