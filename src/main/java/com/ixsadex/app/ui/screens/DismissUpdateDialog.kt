/*
 * Callback that hides the update dialog by clearing the shared flag; the stored update info is
 * left as it is.
 */
package com.ixsadex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DismissUpdateDialog(
    private val showUpdateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showUpdateDialog.value = false
    }
}
