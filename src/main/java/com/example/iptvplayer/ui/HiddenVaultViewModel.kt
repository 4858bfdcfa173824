package com.example.iptvplayer.ui

import androidx.lifecycle.ViewModel
import com.example.iptvplayer.data.ChannelEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HiddenVaultViewModel : ViewModel() {

    /**
     * Starts in STANDARD with an empty query on each creation. Neither value is persisted here.
     */
    private val _uiMode = MutableStateFlow(AppUiMode.STANDARD)
    val uiMode: StateFlow<AppUiMode> = _uiMode.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    // Fixed channels listed in vault mode
    val vaultChannels = listOf(
        ChannelEntity(
            "http://vault1.example",
            "v1",
            "Adult Action Channel 1",
            "Adult",
            "",
            false,
            "VAULT",
            ""
        ),
        ChannelEntity(
            "http://vault2.example",
            "v2",
            "Adult Premium Live 2",
            "Adult",
            "",
            false,
            "VAULT",
            ""
        )
    )

    /**
     * Captures search inputs. If user types 242424, enters vault mode silently.
     */
    fun onSearchChanged(query: String) {
        // The query is published before the check, so collectors may briefly see the code before
        // it is cleared.
        _searchQuery.value = query
        
        // Typing the numeric code switches to vault mode and clears the search
        if (query == "242424") {
            // Only an exact match switches modes. Any extra character or space leaves the query as
            // typed.
            _uiMode.value = AppUiMode.VAULT
            _searchQuery.value = ""
        }
    }

    /**
     * Switches to vault mode and clears the search.
     */
    fun triggerVaultModeWithSecretGesture() {
        _uiMode.value = AppUiMode.VAULT
        _searchQuery.value = ""
    }

    /**
     * Returns to standard mode and clears the search.
     */
    fun emergencyEscape() {
        // Both flows are reset together, so the standard screen opens with an empty search.
        _uiMode.value = AppUiMode.STANDARD
        _searchQuery.value = ""
        // Requests a garbage collection
        System.gc()
    }
}
