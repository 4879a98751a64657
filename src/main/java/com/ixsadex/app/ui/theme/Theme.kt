package com.ixsadex.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.ixsadex.app.R

@Composable
fun MeteoAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        darkColorScheme(
            primary = colorResource(R.color.primary_dark),
            onPrimary = colorResource(R.color.on_primary_dark),
            secondary = colorResource(R.color.secondary_dark),
            onSecondary = colorResource(R.color.on_secondary_dark),
            background = colorResource(R.color.background_dark),
            onBackground = colorResource(R.color.on_background_dark),
            surface = colorResource(R.color.surface_dark),
            onSurface = colorResource(R.color.on_surface_dark),
            error = colorResource(R.color.error),
            onError = colorResource(R.color.white)
        )
    } else {
        lightColorScheme(
            primary = colorResource(R.color.primary_light),
            onPrimary = colorResource(R.color.on_primary_light),
            secondary = colorResource(R.color.secondary_light),
            onSecondary = colorResource(R.color.on_secondary_light),
            background = colorResource(R.color.background_light),
            onBackground = colorResource(R.color.on_background_light),
            surface = colorResource(R.color.surface_light),
            onSurface = colorResource(R.color.on_surface_light),
            error = colorResource(R.color.error),
            onError = colorResource(R.color.white)
        )
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
