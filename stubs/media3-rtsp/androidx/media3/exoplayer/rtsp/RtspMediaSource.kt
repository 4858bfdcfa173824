// Stand-in for androidx.media3.exoplayer.rtsp.RtspMediaSource (media3-exoplayer-rtsp, which no
// repository here serves). It holds only the members PlayerViewModel calls. There is no RTSP client:
// the source it creates fails to open when prepared, so the player reports an error and
// PlayerViewModel's recovery takes over.
package androidx.media3.exoplayer.rtsp

import androidx.media3.common.MediaItem
import androidx.media3.datasource.PlaceholderDataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

class RtspMediaSource private constructor() {

    class Factory {
        fun setForceUseRtpTcp(forceUseRtpTcp: Boolean): Factory = this

        fun createMediaSource(mediaItem: MediaItem): MediaSource =
            ProgressiveMediaSource.Factory(PlaceholderDataSource.FACTORY).createMediaSource(mediaItem)
    }
}
