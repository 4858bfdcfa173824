/*
 * Wraps a FocusRequester so that invoking this object asks for focus on the attached element.
 */
package com.example.iptvplayer.ui

import androidx.compose.ui.focus.FocusRequester

class FocusRequestEffect(
    private val focusRequester: FocusRequester
) {
    operator fun invoke() {
        focusRequester.requestFocus()
    }
}
