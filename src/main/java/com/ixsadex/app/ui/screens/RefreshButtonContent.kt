/*
 * Draws the inside of the refresh button row and switches between its idle and checking looks from
 * the shared isCheckingUpdate flag.
 */
package com.ixsadex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.RefreshButtonContent(
    isCheckingUpdate: MutableState<Boolean>,
) {
    // Reading .value subscribes this composable to the flag, so when CheckForUpdates changes it
    // the row recomposes.
    if (isCheckingUpdate.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
        // This spacer sits after the spinner, so the spinner is separated from the icon by the
        // same 8 dp gap that separates the icon from the label.
        Spacer(modifier = Modifier.width(8.dp))
    }
    Icon(Icons.Default.Refresh, contentDescription = "Обновить")
    Spacer(modifier = Modifier.width(8.dp))
    // When the flag is true the row shows spinner, icon and the checking label; when false it
    // shows only the icon and the prompt label.
    Text(if (isCheckingUpdate.value) "Проверка..." else "Проверить обновления")
}
