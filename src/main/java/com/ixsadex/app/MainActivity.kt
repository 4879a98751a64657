package com.ixsadex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixsadex.app.ui.screens.MainScreen
import com.ixsadex.app.ui.theme.MeteoAppTheme
import com.ixsadex.app.ui.viewmodel.WeatherViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MeteoAppTheme {
                val viewModel: WeatherViewModel = viewModel()
                MainScreen(viewModel)
            }
        }
    }
}
