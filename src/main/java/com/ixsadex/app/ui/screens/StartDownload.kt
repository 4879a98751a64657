/*
 * Callback that closes the update dialog and then hands the stored update to UpdateManager to
 * download and install.
 */
package com.ixsadex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ixsadex.app.utils.UpdateManager

internal class StartDownload(
    private val context: Context,
    private val showUpdateDialog: MutableState<Boolean>,
    private val updateInfo: MutableState<UpdateManager.UpdateInfo?>,
) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
        // Requires updateInfo to be set beforehand, as CheckForUpdates does; a null value throws
        // NullPointerException here.
        UpdateManager.downloadAndInstall(context, updateInfo.value!!)
    }
}
