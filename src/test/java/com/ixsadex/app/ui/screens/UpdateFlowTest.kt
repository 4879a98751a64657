package com.ixsadex.app.ui.screens

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import com.ixsadex.app.BaseUrlServer
import com.ixsadex.app.data.security.NativeSecrets
import com.ixsadex.app.idleMainUntil
import com.ixsadex.app.utils.UpdateManager
import kotlinx.coroutines.MainScope
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateFlowTest {
    @get:Rule
    val web = BaseUrlServer()
    private val server get() = web.server
    private val context = RuntimeEnvironment.getApplication()
    private val isChecking = mutableStateOf(false)
    private val updateInfo = mutableStateOf<UpdateManager.UpdateInfo?>(null)
    private val showDialog = mutableStateOf(false)

    private fun check(feed: MockResponse) {
        server.enqueue(feed)
        CheckForUpdates(MainScope(), isChecking, context, updateInfo, showDialog).invoke()
        idleMainUntil { !isChecking.value }
    }

    private fun feed(version: String) = MockResponse().setBody(
        """{"version": "$version", "downloadUrl": "${server.url("/app.apk")}", "releaseNotes": "Новые сводки"}"""
    )

    @Test
    fun sameOrOlderVersionOrFailureOnlyToasts() {
        check(feed(UpdateManager.CURRENT_VERSION))
        check(feed("0.10"))
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("У вас установлена последняя версия", ShadowToast.getTextOfLatestToast())
        val request = server.takeRequest()
        assertEquals("/update.json", request.path)
        assertEquals(Credentials.basic(NativeSecrets.getUsername(), NativeSecrets.getPassword()), request.getHeader("Authorization"))

        check(MockResponse().setResponseCode(503))
        assertEquals("Ошибка проверки обновлений", ShadowToast.getTextOfLatestToast())
        assertNull(updateInfo.value)
        assertFalse(showDialog.value)
    }

    @Test
    fun downloadOpensInstallerForSavedApk() {
        val apk = byteArrayOf(0x50, 0x4b, 3, 4, 42)
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        updateInfo.value = UpdateManager.UpdateInfo("1.1.0", server.url("/app.apk").toString(), "")
        showDialog.value = true

        StartDownload(context, showDialog, updateInfo).invoke()
        assertFalse(showDialog.value)
        val application = shadowOf(context)
        var intent: Intent? = null
        idleMainUntil { application.nextStartedActivity?.also { intent = it } != null }

        val started = intent!!
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertEquals("com.ixsadex.app.fileprovider", started.data!!.authority)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertArrayEquals(apk, context.contentResolver.openInputStream(started.data!!)!!.use { it.readBytes() })
    }
}
