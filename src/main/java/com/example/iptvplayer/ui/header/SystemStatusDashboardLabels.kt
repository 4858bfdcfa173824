/*
 * Holds two fixed text labels as composable lambdas, a silver "Cancel" and a black "Submit
 * Message", sharing 11sp centered text and 10dp vertical padding.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.ui.theme.platinumSilver

object SystemStatusDashboardLabels {
  internal val cancelLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Cancel",
      modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp),
      color = platinumSilver,
      fontSize = 11.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center
    )
  }

  /**
   * Differs from cancelLabel only in text, black color and the heavier FontWeight.Black.
   */
  internal val submitMessageLabel: @Composable () -> Unit = @Composable {
    Text(
      text = "Submit Message",
      modifier = Modifier.padding(horizontal = 0.dp, vertical = 10.dp),
      color = Color.Black,
      fontSize = 11.sp,
      fontWeight = FontWeight.Black,
      textAlign = TextAlign.Center
    )
  }
}
