/*
 * Shows a sign-in card over a full-screen animated background and passes the entered credentials
 * to the caller. Username, password and an optional error message are held in remembered state.
 * Typing in either field clears the error. The unlock action trims both values and calls
 * onUnlockChannels only when both are non-blank; otherwise it sets the error. The skip action
 * calls onSkipAndSetupManually with no checks, and each focused control gets a thicker, coloured
 * border so keyboard or remote users can see where focus is.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.R
import com.example.iptvplayer.ui.neural.NeuralBrainBackground
import com.example.iptvplayer.ui.theme.LocalAppThemeMode
import com.example.iptvplayer.ui.theme.goldGlassBorder
import com.example.iptvplayer.ui.theme.graniteGlassCard
import com.example.iptvplayer.ui.theme.graniteGlassHeavy
import com.example.iptvplayer.ui.theme.graniteInputBg
import com.example.iptvplayer.ui.theme.graniteTextMuted
import com.example.iptvplayer.ui.theme.luxuryGoldPrimary
import com.example.iptvplayer.ui.theme.platinumSilver
import com.example.iptvplayer.ui.theme.silverGlassBorder

/**
 * Stateless toward the caller: it never stores credentials itself and only reports them through
 * onUnlockChannels, or reports the manual path through onSkipAndSetupManually.
 */
@Composable
fun PremiumAccessScreen(
    onUnlockChannels: (username: String, password: String) -> Unit,
    onSkipAndSetupManually: () -> Unit
) {
    // The theme mode is read from the composition local and passed to the background, so the
    // backdrop follows the app-wide theme setting.
    val currentTheme = LocalAppThemeMode.current
    // These values live in remember, so they survive recomposition but start empty again whenever
    // the screen re-enters composition.
    var usernameText by remember { mutableStateOf("") }
    var passwordText by remember { mutableStateOf("") }
    // Null means no banner is shown. Any non-null string appears in the red banner above the
    // fields.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    val unlockBtnFocusRequester = remember { FocusRequester() }
    val skipBtnFocusRequester = remember { FocusRequester() }
    val usernameFieldFocusRequester = remember { FocusRequester() }
    val passwordFieldFocusRequester = remember { FocusRequester() }

    // These flags are written by onFocusChanged on each field and read by that field's border
    // modifier on the next recomposition.
    var isUsernameFocused by remember { mutableStateOf(false) }
    var isPasswordFocused by remember { mutableStateOf(false) }

    // Each source is passed to both focusable and Button, so collectIsFocusedAsState below reports
    // focus for that button as a whole.
    val unlockInteractionSource = remember { MutableInteractionSource() }
    val skipInteractionSource = remember { MutableInteractionSource() }
    val unlockIsFocused by unlockInteractionSource.collectIsFocusedAsState()
    val skipIsFocused by skipInteractionSource.collectIsFocusedAsState()

    // Focus the username field on first composition
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once when the screen enters composition. requestFocus
        // throws if the requester is not yet attached to a node, and the catch only prints the
        // trace and leaves focus wherever the system put it.
        try {
            usernameFieldFocusRequester.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Children of this Box are stacked in order, so the background draws first and the card sits
    // on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // It fills the whole screen behind the card.
        NeuralBrainBackground(
            modifier = Modifier.fillMaxSize(),
            isScreensaver = false,
            themeMode = currentTheme
        )

        // Compact, elegant Dialog (width 480.dp)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            // Modifier order matters here. Clip comes before background so the fill respects the
            // 20dp corners. Padding comes before verticalScroll so the contents scroll inside the
            // padded card when the screen is too short.
            Column(
                modifier = Modifier
                    .width(480.dp)
                    .wrapContentHeight()
                    .clip(RoundedCornerShape(20.dp))
                    .background(graniteGlassHeavy)
                    .border(
                        BorderStroke(1.5.dp, goldGlassBorder),
                        shape = RoundedCornerShape(20.dp)
                    )
                    .padding(horizontal = 28.dp, vertical = 24.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // A fixed 72dp logo with rounded corners, clipped to its own smaller radius.
                Image(
                    painter = painterResource(id = R.drawable.app_logo),
                    contentDescription = "SyncStream 8K Logo",
                    modifier = Modifier
                        .size(72.dp)
                        .clip(RoundedCornerShape(14.dp))
                )

                // The spacers set all vertical rhythm; the Column adds no spacing of its own.
                Spacer(modifier = Modifier.height(10.dp))

                // Pill-shaped badge: the fill is the gold colour at 0.18 alpha with a solid gold
                // 1dp outline.
                Surface(
                    shape = RoundedCornerShape(50.dp),
                    color = luxuryGoldPrimary.copy(alpha = 0.18f),
                    border = BorderStroke(1.dp, luxuryGoldPrimary)
                ) {
                    Text(
                        text = "SYNC8K PROFESSIONAL",
                        color = luxuryGoldPrimary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The heading uses the same platinum colour as the text typed into the fields.
                Text(
                    text = "Sign In to Your Account",
                    color = platinumSilver,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )

                Spacer(modifier = Modifier.height(4.dp))

                // This text is centred because, at 11sp, it usually wraps over several lines
                // within the card width.
                Text(
                    text = "Enter your subscriber credentials to unlock all 8K live channels, movies, and series.",
                    color = graniteTextMuted,
                    fontSize = 11.sp,
                    textAlign = TextAlign.Center
                )

                // The banner and its own 10dp spacer are added only while an error exists, so the
                // card grows when validation fails and shrinks once the user types again.
                if (errorMessage != null) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0x33FF3333),
                        border = BorderStroke(1.dp, Color(0xFFFF4444))
                    ) {
                        // The stored message is shown with a warning symbol prefixed; the state
                        // holds only the plain sentence.
                        Text(
                            text = "⚠ $errorMessage",
                            color = Color(0xFFFF8888),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                        )
                    }
                }

                // This gap is present whether or not the banner is shown.
                Spacer(modifier = Modifier.height(16.dp))

                // Username field with green focus outline
                TextField(
                    value = usernameText,
                    onValueChange = {
                        usernameText = it
                        if (errorMessage != null) errorMessage = null
                    },
                    label = { Text("Username", fontSize = 12.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .focusRequester(usernameFieldFocusRequester)
                        .onFocusChanged {
                            // onFocusChanged runs on both gaining and losing focus. The border
                            // modifier that follows reads the flag, so it is drawn just outside
                            // the field.
                            isUsernameFocused = it.isFocused
                        }
                        .border(
                            border = if (isUsernameFocused) {
                                // The focused outline is 2dp in the same highlight colour the
                                // buttons use. The unfocused outline is a 1dp silver border; the
                                // built-in indicator line is made transparent below.
                                BorderStroke(2.dp, androidx.compose.ui.graphics.Color(0xFF00FF66))
                            } else {
                                BorderStroke(1.dp, silverGlassBorder)
                            },
                            shape = RoundedCornerShape(10.dp)
                        ),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = platinumSilver,
                        unfocusedTextColor = platinumSilver,
                        focusedContainerColor = graniteInputBg,
                        unfocusedContainerColor = graniteInputBg,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                // Same spacing pattern as the gap above the username field.
                Spacer(modifier = Modifier.height(12.dp))

                // Masked password field with green focus outline
                TextField(
                    value = passwordText,
                    onValueChange = {
                        passwordText = it
                        if (errorMessage != null) errorMessage = null
                    },
                    label = { Text("Password", fontSize = 12.sp) },
                    singleLine = true,
                    shape = RoundedCornerShape(10.dp),
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp)
                        .focusRequester(passwordFieldFocusRequester)
                        .onFocusChanged {
                            // The password field tracks focus independently in the same way.
                            // PasswordVisualTransformation only masks what is drawn; passwordText
                            // still holds the raw characters that are trimmed and sent on unlock.
                            isPasswordFocused = it.isFocused
                        }
                        .border(
                            border = if (isPasswordFocused) {
                                // The outline here matches the username field, so both fields look
                                // the same when focused.
                                BorderStroke(2.dp, androidx.compose.ui.graphics.Color(0xFF00FF66))
                            } else {
                                BorderStroke(1.dp, silverGlassBorder)
                            },
                            shape = RoundedCornerShape(10.dp)
                        ),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = platinumSilver,
                        unfocusedTextColor = platinumSilver,
                        focusedContainerColor = graniteInputBg,
                        unfocusedContainerColor = graniteInputBg,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    )
                )

                // Larger gap before the action row to separate inputs from buttons.
                Spacer(modifier = Modifier.height(20.dp))

                // The 12dp gap is taken first and the rest is split 1.2 to 0.9. With the full
                // 480dp card, content width is 480 − 56 = 424dp, then 424 − 12 = 412dp, giving
                // about 235dp for unlock and 177dp for manual setup.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // SAVE & UNLOCK CHANNELS BUTTON
                    Button(
                        onClick = {
                            val uValue = usernameText.trim()
                            val pValue = passwordText.trim()
                            if (uValue.isNotBlank() && pValue.isNotBlank()) {
                                // Trimmed values are what the caller receives. For example, "  bob
                                // " and "pw1 " arrive as "bob" and "pw1". A field holding only
                                // spaces trims to empty and fails the isNotBlank check.
                                onUnlockChannels(uValue, pValue)
                            } else {
                                // Setting the message makes the banner appear on the next
                                // recomposition. Editing either field clears it again.
                                errorMessage = "Please enter both your Username and Password."
                            }
                        },
                        modifier = Modifier
                            .weight(1.2f)
                            .height(46.dp)
                            .focusRequester(unlockBtnFocusRequester)
                            .focusable(interactionSource = unlockInteractionSource)
                            .onKeyEvent { keyEvent ->
                                if (keyEvent.type == KeyEventType.KeyUp) {
                                    // Only key-up is handled, and only for centre, Enter and
                                    // numpad Enter. Key-down and all other keys fall through
                                    // unchanged.
                                    if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) {
                                        val uValue = usernameText.trim()
                                        val pValue = passwordText.trim()
                                        if (uValue.isNotBlank() && pValue.isNotBlank()) {
                                            // This repeats the onClick validation exactly, so any
                                            // change to the rules must be made in both places or
                                            // the key and click paths will behave differently.
                                            onUnlockChannels(uValue, pValue)
                                        } else {
                                            errorMessage = "Please enter both your Username and Password."
                                        }
                                        // Returning true consumes the key-up so it is not passed
                                        // on to further key handlers.
                                        return@onKeyEvent true
                                    }
                                }
                                // Returning false lets directional keys keep moving focus between
                                // the fields and buttons.
                                false
                            }
                            .border(
                                border = if (unlockIsFocused) {
                                    // The focused border is 2.5dp, slightly thicker than the text
                                    // fields' 2dp. The unfocused button keeps a 1dp gold edge over
                                    // its gold fill.
                                    BorderStroke(2.5.dp, androidx.compose.ui.graphics.Color(0xFF00FF66))
                                } else {
                                    BorderStroke(1.dp, luxuryGoldPrimary)
                                },
                                shape = RoundedCornerShape(10.dp)
                            ),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = luxuryGoldPrimary
                        ),
                        interactionSource = unlockInteractionSource
                    ) {
                        // The unlock label is 12sp, larger than the manual-setup label.
                        Text(
                            text = "SAVE & UNLOCK CHANNELS",
                            fontWeight = FontWeight.Black,
                            fontSize = 12.sp
                        )
                    }

                    // FALLBACK SETUP PORTAL BUTTON
                    Button(
                        onClick = {
                            onSkipAndSetupManually()
                        },
                        modifier = Modifier
                            .weight(0.9f)
                            .height(46.dp)
                            .focusRequester(skipBtnFocusRequester)
                            .focusable(interactionSource = skipInteractionSource)
                            .onKeyEvent { keyEvent ->
                                if (keyEvent.type == KeyEventType.KeyUp) {
                                    if (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) {
                                        // The manual path ignores whatever is typed in the fields
                                        // and does not touch the error state.
                                        onSkipAndSetupManually()
                                        return@onKeyEvent true
                                    }
                                }
                                // Unhandled keys propagate here too, keeping D-pad navigation
                                // between the two buttons working.
                                false
                            }
                            .border(
                                border = if (skipIsFocused) {
                                    // The focus state comes from skipInteractionSource. The
                                    // unfocused border is silver rather than gold, which sets this
                                    // button apart from unlock.
                                    BorderStroke(2.5.dp, androidx.compose.ui.graphics.Color(0xFF00FF66))
                                } else {
                                    BorderStroke(1.dp, silverGlassBorder)
                                },
                                shape = RoundedCornerShape(10.dp)
                            ),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = graniteGlassCard
                        ),
                        interactionSource = skipInteractionSource
                    ) {
                        // At 10sp this label is smaller than unlock's 12sp, in line with the
                        // narrower 0.9 weight.
                        Text(
                            text = "MANUAL SETUP (OPEN MENU)",
                            fontWeight = FontWeight.Bold,
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }
    }
}
