package com.example.iptvplayer.network

import android.content.Context
import android.util.Log
import com.example.iptvplayer.data.ChannelDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch

/**
 * Runs playlist compilation in the background and reports progress and completion
 * back on the main thread.
 */
object PlaylistSyncCoordinator {

    private const val TAG = "SyncStream_Loader"

    /**
     * Parses and compiles the playlist at [playlistUrl], reporting progress through
     * [onProgressUpdate]. [onComplete] receives 0 for a blank URL, -1 on failure
     * and 1 once progress reaches 1.0.
     */
    fun executeTestDriveSync(
        context: Context,
        playlistUrl: String,
        channelDao: ChannelDao,
        scope: CoroutineScope,
        onProgressUpdate: (Float) -> Unit,
        onComplete: (Int) -> Unit
    ) {
        // A blank URL is reported synchronously on the caller's thread, and no coroutine is
        // started.
        if (playlistUrl.isBlank()) {
            onComplete(0)
            return
        }

        scope.launch(Dispatchers.IO) {
            val parser = RealStreamParser()
            // The playlist URL may carry account credentials, so it is not logged
            Log.d(TAG, "Starting socket connection to provider stream server")
            
            parser.parseAndCompilePlaylist(playlistUrl, channelDao, context)
                .catch { e ->
                    Log.e(TAG, "Critical socket drop or injection block detected: ${e.message}")
                    // The catch block runs on the IO dispatcher, so both callbacks are moved to
                    // Main. Progress is reset to 0 before reporting -1.
                    withContext(Dispatchers.Main) {
                        onProgressUpdate(0f)
                        onComplete(-1)
                    }
                }
                .collect { parseStatus: IngestionStatus ->
                    withContext(Dispatchers.Main) {
                        // Forward the current progress to the caller
                        onProgressUpdate(parseStatus.progress)

                        // Every status at or above 1.0 launches its own completion, so
                        // onComplete(1) fires once for each such status.
                        if (parseStatus.progress >= 1.0f) {
                            // This is launched separately so collection continues without waiting.
                            // onComplete(1) may therefore arrive after later progress updates.
                            scope.launch(Dispatchers.IO) {
                                Log.d(TAG, "Compilation processing pass finished successfully.")
                                withContext(Dispatchers.Main) {
                                    onComplete(1)
                                }
                            }
                        }
                    }
                }
        }
    }
}
