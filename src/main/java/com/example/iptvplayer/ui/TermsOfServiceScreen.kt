/*
 * Shows a full-screen agreement gate with a scrollable block of terms and two buttons, and reports
 * the user's choice only through the two callbacks passed in. Focus is set up for remote or
 * keyboard use: a focus requester puts initial focus on Accept once on entry, and each button's
 * interaction source feeds a focused flag that thickens and recolours that button's border. Each
 * button reacts both to a normal click and to a key-up of D-pad centre, Enter or numpad Enter, and
 * calls the same callback either way. Beyond focus and scroll position the screen keeps no state,
 * so what follows a choice is up to the caller.
 */
package com.example.iptvplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.iptvplayer.ui.theme.LocalSyncStreamColors

/**
 * Takes only the two outcome callbacks. Nothing here navigates, stores consent or closes the app,
 * so the caller must carry out whatever accepting or declining means.
 */
@Composable
fun TermsOfServiceScreen(
    onAcceptAndContinue: () -> Unit,
    onDeclineApp: () -> Unit
) {
    val colors = LocalSyncStreamColors.current

    // Initialize single focus requester for the Accept button
    val acceptFocusRequester = remember { FocusRequester() }
    // Each button gets its own interaction source, so focus events on one never change the other's
    // border. The sources are remembered; without that, a recomposition would hand each button a
    // fresh source and lose its focus state.
    val declineInteractionSource = remember { MutableInteractionSource() }
    val acceptInteractionSource = remember { MutableInteractionSource() }

    // These delegated values are true while the matching button holds focus. Reading them here
    // recomposes the screen on each focus move, which swaps the borders: Accept goes from 1.5dp to
    // 3dp, and Decline goes from 1dp to 3dp white.
    val isAcceptFocused by acceptInteractionSource.collectIsFocusedAsState()
    val isDeclineFocused by declineInteractionSource.collectIsFocusedAsState()

    // Request initial focus on mount
    LaunchedEffect(Unit) {
        // With Unit as its key, the effect runs once on first composition and not on later
        // recompositions. requestFocus throws if the requester is not yet attached to a focusable
        // node, so the call is wrapped. A failure only prints a stack trace and leaves the screen
        // without initial focus instead of crashing.
        try {
            acceptFocusRequester.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The outer box fills the screen, pads it by 16dp and centres the card inside.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF030712))
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The card takes 92% of the padded width and height. clip comes before background so the
        // fill gets the rounded corners, and the border uses the same 20dp shape so its outline
        // matches.
        Column(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .fillMaxHeight(0.92f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color(0xFF0F172A))
                .border(BorderStroke(1.5.dp, Color(0xFF9D4EDD)), RoundedCornerShape(20.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header branding with company subtitle
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This header column stacks the title over the subtitle, and the surrounding row
                // centres both horizontally.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Text(
                        text = "SYNC STREAM",
                        color = Color(0xFFC77DFF),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black,
                        fontFamily = FontFamily.SansSerif,
                        letterSpacing = 1.sp
                    )
                    Text(
                        text = "by Acme Media Group",
                        color = Color(0xFF94A3B8),
                        fontSize = 11.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(10.dp))

            Text(
                text = "END USER AGREEMENT",
                color = Color(0xFFE0AAFF),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Scrollable box with the agreement text
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color(0xFF030712))
                    .border(BorderStroke(1.dp, Color(0xFF1E293B)), RoundedCornerShape(10.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The parent box has weight(1f), so it takes whatever height is left after the
                // header, spacers and button row. This keeps the buttons on screen however long
                // the text is. This column fills that box, and verticalScroll lets the text run
                // past it; rememberScrollState keeps the scroll offset across recompositions.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The agreement is a single string joined with +. Its numbered sections and
                    // blank lines come from embedded \n characters, and the 16sp line height on
                    // 11sp text adds room between wrapped lines.
                    Text(
                        text = "TERMS OF SERVICE & END USER LICENSE AGREEMENT\n\n" +
                                "1. APPLICATION NATURE & PURPOSE\n" +
                                "Sync Stream is a local-first software utility designed solely to render user-supplied playlist indices and media feeds. Acme Media Group does not host, own, transmit, retransmit, or store any audio, video, or broadcast media content.\n\n" +
                                "2. USER RESPONSIBILITY & PLAYLIST CREDENTIALS\n" +
                                "Users maintain sole responsibility for all M3U playlists, server URLs, and authentication credentials entered into this application. You affirm that you hold valid access rights to any content feeds configured within the application.\n\n" +
                                "3. THIRD-PARTY CONTENT DISCLAIMER\n" +
                                "Acme Media Group explicitly disclaims all liability for the availability, uptime, accuracy, audio/video quality, or copyright compliance of third-party streams accessed through user-provided server paths.\n\n" +
                                "4. ACCEPTABLE USE & PROHIBITED CONDUCT\n" +
                                "This software is licensed for private personal entertainment only. Any attempt to reverse engineer, decompile, redistribute, or use this application for unauthorized public broadcasting is strictly prohibited.\n\n" +
                                "5. SERVICE AVAILABILITY & NO WARRANTY\n" +
                                "This application is provided \"AS IS\" and \"AS AVAILABLE\" without warranties of any kind, express or implied. Performance may vary based on local network infrastructure, device hardware, and external server bandwidth.\n\n" +
                                "6. LIMITATION OF LIABILITY\n" +
                                "In no event shall Acme Media Group, its owners, developers, or affiliates be held liable for direct, indirect, incidental, or consequential damages resulting from the use or inability to use this software utility.\n\n" +
                                "7. LOCAL DATA PRIVACY & ACKNOWLEDGMENT\n" +
                                "All playlist configurations, credentials, and favorite indices are saved strictly on local device storage. By tapping 'I Accept and Agree', you acknowledge having read, understood, and agreed to be bound by all terms outlined above.",
                        color = Color(0xFFCBD5E1),
                        fontSize = 11.sp,
                        lineHeight = 16.sp
                    )
                }
            }

            Spacer(modifier = Modifier.height(16.dp))

            // Action Buttons Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Decline Option
                Button(
                    onClick = onDeclineApp,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E293B)),
                    modifier = Modifier
                        .weight(0.4f)
                        .height(46.dp)
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                                // The handler acts only on KeyUp, so one press fires once rather
                                // than on both down and up. It responds only to centre, Enter and
                                // numpad Enter.
                                onDeclineApp()
                                // Returning true consumes the key, so it is not passed further up
                                // the tree.
                                true
                            } else {
                                // Any other key, including the D-pad arrows, returns false and
                                // stays unconsumed, so focus can still move between the two
                                // buttons.
                                false
                            }
                        }
                        .border(
                            BorderStroke(
                                width = if (isDeclineFocused) 3.dp else 1.dp,
                                color = if (isDeclineFocused) Color.White else Color(0xFF334155)
                            ),
                            shape = RoundedCornerShape(10.dp)
                        ),
                    interactionSource = declineInteractionSource,
                    content = TermsOfServiceScreenLabels.declineLabel
                )

                // Accept Option
                Button(
                    onClick = onAcceptAndContinue,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF7B2CBF)),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                    modifier = Modifier
                        .weight(0.6f)
                        .height(46.dp)
                        .focusRequester(acceptFocusRequester)
                        .focusable(interactionSource = acceptInteractionSource)
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                                // This uses the same key-up rule as Decline. This button also
                                // carries the focus requester that the launch effect targets, plus
                                // an explicit focusable bound to acceptInteractionSource, whose
                                // focus interactions drive isAcceptFocused.
                                onAcceptAndContinue()
                                true
                            } else {
                                false
                            }
                        }
                        .border(
                            BorderStroke(
                                width = if (isAcceptFocused) 3.dp else 1.5.dp,
                                color = if (isAcceptFocused) Color(0xFF00FF66) else Color(0xFF9D4EDD)
                            ),
                            shape = RoundedCornerShape(10.dp)
                        ),
                    interactionSource = acceptInteractionSource
                ) {
                    // Accept's contentPadding of 8dp horizontally and 0 vertically leaves the
                    // label the full 46dp height. Its width share is weight 0.6 against Decline's
                    // 0.4 after the 12dp gap. For example, a 612dp row leaves 600dp, split into
                    // 360dp for Accept and 240dp for Decline.
                    Text(text = "ACCEPT", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
