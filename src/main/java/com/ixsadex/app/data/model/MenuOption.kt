package com.ixsadex.app.data.model

/**
 * One entry of a report menu: the text shown and the value sent back to the server for its report.
 */
data class MenuOption(
    val text: String,
    val value: String
)
