/*
 * Provides the decline button's label for the terms screen as one stored composable lambda that
 * draws fixed white, bold, 12.sp text.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Label of the decline button on the terms screen.
 */
internal object TermsOfServiceScreenLabels {
    /**
     * The RowScope receiver limits use to row content slots, such as a Button's content.
     */
    val declineLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "DECLINE",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
