package com.ixsadex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only hides the dialog; updateInfo is kept.
 */
internal class DismissUpdateDialog(
    private val showUpdateDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        this.showUpdateDialog.value = false
    }
}
