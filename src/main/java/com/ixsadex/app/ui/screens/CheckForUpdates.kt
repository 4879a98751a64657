/*
 * Runs an update check as a no-argument callback. It raises the shared checking flag, then checks
 * in a coroutine on the given scope. A found update is stored and the dialog is opened; otherwise
 * a toast is shown. The flag is lowered afterwards whatever the outcome.
 */
package com.ixsadex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.ixsadex.app.utils.UpdateManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CheckForUpdates(
    private val scope: CoroutineScope,
    private val isCheckingUpdate: MutableState<Boolean>,
    private val context: Context,
    private val updateInfo: MutableState<UpdateManager.UpdateInfo?>,
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The flag is set before launching, so the button shows its progress state right away.
        isCheckingUpdate.value = true
        scope.launch {
            try {
                val update = UpdateManager.checkForUpdates()
                if (update != null) {
                    // The update is stored before the dialog flag is set, so the dialog and
                    // StartDownload find it already in place.
                    updateInfo.value = update
                    showUpdateDialog.value = true
                } else {
                    Toast.makeText(context, "У вас установлена последняя версия", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception from the check lands here as a generic toast; the exception itself
                // is discarded.
                Toast.makeText(context, "Ошибка проверки обновлений", Toast.LENGTH_SHORT).show()
            } finally {
                // The progress indicator is cleared whatever the outcome.
                isCheckingUpdate.value = false
            }
        }
    }
}
