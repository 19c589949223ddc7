/*
 * Holds one selectable audio track: its Media3 track group, its index within that group and a
 * display name.
 */
package com.ralledor.maxis7567.filmjazab2.player;

import androidx.media3.common.TrackGroup;

class AudioTrackInfo {
    TrackGroup trackGroup;
    int trackIndex;
    String name;

    AudioTrackInfo(TrackGroup trackGroup, int trackIndex, String name) {
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.name = name;
    }
}
