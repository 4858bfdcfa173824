/*
 * Renders a contact form whose four text fields read from and write to MutableState holders owned
 * by the caller, so the caller keeps the typed text across recompositions and can prefill or reset
 * it. Each edit flows from CustomContactInputField through onValueChange into the matching state,
 * and the field recomposes with the new value. Cancel calls onDismiss unconditionally. Submit
 * passes the four current strings to onSubmit only when they pass the check below; otherwise the
 * tap is ignored.
 */
package com.example.iptvplayer.ui.header

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.iptvplayer.ui.theme.luxuryGoldBright
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver

/**
 * Body of the contact support dialog: the input fields and the cancel / submit buttons.
 */
@Composable
internal fun ContactSupportDialogContent(
    name: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    message: MutableState<String>,
    onDismiss: () -> Unit,
    onSubmit: (String, String, String, String) -> Unit
) {
    // --- CUSTOMER SUPPORT FORM ---
    Column(
        modifier = Modifier.padding(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = "Contact Support & Feedback",
            color = luxuryGoldBright,
            fontSize = 17.sp,
            fontWeight = FontWeight.Black,
            letterSpacing = 0.8.sp
        )

        Text(
            text = "Submit issues or feedback directly to the engineering team.",
            color = platinumSilver,
            fontSize = 10.sp,
            fontWeight = FontWeight.Medium
        )

        // Column's spacedBy also puts its 10 dp gap on each side of this spacer, so the subtitle
        // and the first field end up 10 + 2 + 10 = 22 dp apart.
        Spacer(modifier = Modifier.height(2.dp))

        // The field only shows the value it is handed, and every edit is written back to the
        // caller's state through onValueChange, so that state holds the only copy of the text.
        CustomContactInputField(
            label = "Your Name",
            value = name.value,
            onValueChange = { name.value = it },
            placeholder = "Enter your full name",
            isMultiline = false
        )

        CustomContactInputField(
            label = "Your Email Address",
            value = email.value,
            onValueChange = { email.value = it },
            placeholder = "name@example.com",
            isMultiline = false
        )

        // Although it is labelled optional, a non-blank phone is enough to pass the submit check
        // when the email is blank.
        CustomContactInputField(
            label = "Phone Number (Optional)",
            value = phone.value,
            onValueChange = { phone.value = it },
            placeholder = "(555) 000-0000",
            isMultiline = false
        )

        // This is the only field created with isMultiline = true. Its text must be non-blank
        // before submit goes through.
        CustomContactInputField(
            label = "Issue / Message",
            value = message.value,
            onValueChange = { message.value = it },
            placeholder = "Describe what happened or what you need...",
            isMultiline = true
        )

        // The same spacing rule gives 10 + 6 + 10 = 26 dp between the message field and the
        // buttons.
        Spacer(modifier = Modifier.height(6.dp))

        // --- ACTION BUTTONS ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both surfaces splits the remaining row width evenly after the 10 dp
            // gap. Cancel leaves the states untouched, so the typed text stays unless the caller
            // clears it.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onDismiss() },
                shape = RoundedCornerShape(8.dp),
                color = Color.Transparent,
                border = androidx.compose.foundation.BorderStroke(1.dp, platinumSilver.copy(alpha = 0.4f))
            ) {
                // The vertical padding alone sets the button's height, since the Surface has no
                // fixed size.
                Text(
                    text = "CANCEL",
                    color = platinumSilver,
                    fontWeight = FontWeight.ExtraBold,
                    fontSize = 10.5.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }

            // isNotBlank treats text made only of whitespace as empty. For example, name "x",
            // email "  ", phone "5" and message "m" passes, because phone stands in for email.
            // With both email and phone blank, the tap does nothing.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .clickable {
                        // Requires a name, a message and at least one way to reach the user
                        if (name.value.isNotBlank() &&
                            (email.value.isNotBlank() || phone.value.isNotBlank()) &&
                            message.value.isNotBlank()) {
                            // The values are passed untrimmed and the states are not cleared here,
                            // so any reset is up to the caller.
                            onSubmit(name.value, email.value, phone.value, message.value)
                        }
                    },
                shape = RoundedCornerShape(8.dp),
                color = luxuryGoldPrimary,
                border = androidx.compose.foundation.BorderStroke(1.dp, luxuryGoldBright)
            ) {
                // The black label sits on the gold fill and matches the cancel button's size and
                // padding.
                Text(
                    text = "SUBMIT FEEDBACK",
                    color = Color.Black,
                    fontWeight = FontWeight.Black,
                    fontSize = 10.5.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(vertical = 8.dp)
                )
            }
        }
    }
}
