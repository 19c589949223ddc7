/*
 * Builds MediaFiles objects, which hold a title plus one URL per quality, from either a Gson array
 * of quality entries or an Episode.Playable. It also reports whether a JSON URL object or a
 * Playable has no usable link. The two converters fill the same six quality slots, and the two
 * checks test the same six qualities. Each method is static and keeps no state between calls.
 */
package com.ralledor.maxis7567.filmjazab2.player;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralledor.maxis7567.filmjazab2.model.Episode;
import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;

public class PlayerDataUtil {
    /**
     * Each array element that is an object must carry string "title" and "link" members; elements
     * that are not objects are skipped, and qualities with no matching entry are never set.
     */
    public static MediaFiles convertStringJsonToMediaFile(JsonArray qJson, String title) {
        MediaFiles mediaFiles = new MediaFiles();
        mediaFiles.setTitle(title);
        for (JsonElement qSingle : qJson) {
            if (qSingle.isJsonObject()) {
                // Only the first matching substring counts, tested in the order 360, 480, 720,
                // 1080, 4k, so a title such as "720p" sets only the 720 URL.
                if (qSingle.getAsJsonObject().get("title").getAsString().contains("360")) {
                    mediaFiles.setUrl360(qSingle.getAsJsonObject().get("link").getAsString());
                } else if (qSingle.getAsJsonObject().get("title").getAsString().contains("480")) {
                    mediaFiles.setUrl480(qSingle.getAsJsonObject().get("link").getAsString());
                } else if (qSingle.getAsJsonObject().get("title").getAsString().contains("720")) {
                    mediaFiles.setUrl720(qSingle.getAsJsonObject().get("link").getAsString());
                } else if (qSingle.getAsJsonObject().get("title").getAsString().contains("1080")) {
                    // Both 1080 slots share the "1080" match; "Full Hd" is matched
                    // case-sensitively, so "1080 Full Hd" goes to Full HD while "1080p" goes to
                    // the plain 1080 slot.
                    if (qSingle.getAsJsonObject().get("title").getAsString().contains("Full Hd")) {
                        mediaFiles.setUrlFullHD(qSingle.getAsJsonObject().get("link").getAsString());
                    } else {
                        mediaFiles.setUrl1080(qSingle.getAsJsonObject().get("link").getAsString());
                    }
                } else if (qSingle.getAsJsonObject().get("title").getAsString().contains("4k")) {
                    mediaFiles.setUrl4K(qSingle.getAsJsonObject().get("link").getAsString());
                }
            }
        }

        return mediaFiles;
    }

    /**
     * Copies the six quality fields straight across without checking them, so null or empty fields
     * reach MediaFiles unchanged.
     */
    public static MediaFiles convertPlayableToMediaFile(Episode.Playable playable, String title) {
        MediaFiles mediaFiles = new MediaFiles();
        mediaFiles.setTitle(title);
        mediaFiles.setUrl360(playable.q360);
        mediaFiles.setUrl480(playable.q480);
        mediaFiles.setUrl720(playable.q720);
        mediaFiles.setUrl1080(playable.q1080);
        mediaFiles.setUrlFullHD(playable.qFullHD);
        mediaFiles.setUrl4K(playable.q4K);
        return mediaFiles;
    }

    /**
     * Returns true only when all six keys hold JSON null or an empty string; one non-empty value,
     * such as "720", makes it false. Every key must be present, because get returns null for a
     * missing key.
     */
    public static boolean isObjectUrlEmpty(JsonObject urlObject) {
        boolean isUrlEmpty = true;
        if (!urlObject.get("360").isJsonNull() && urlObject.get("360").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        if (!urlObject.get("480").isJsonNull() && urlObject.get("480").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        if (!urlObject.get("720").isJsonNull() && urlObject.get("720").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        if (!urlObject.get("1080").isJsonNull() && urlObject.get("1080").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        if (!urlObject.get("1080FullHd").isJsonNull() && urlObject.get("1080FullHd").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        if (!urlObject.get("4k").isJsonNull() && urlObject.get("4k").getAsString().length() > 0) {
            isUrlEmpty = false;
        }
        return isUrlEmpty;
    }

    /**
     * Mirrors isObjectUrlEmpty for a Playable: it returns true only when each of the six quality
     * fields is null or empty.
     */
    public static boolean isPlayableUrlEmpty(Episode.Playable playable) {
        boolean isUrlEmpty = true;
        if (playable.q360 != null && !playable.q360.isEmpty()) {
            isUrlEmpty = false;
        }
        if (playable.q480 != null && !playable.q480.isEmpty()) {
            isUrlEmpty = false;
        }
        if (playable.q720 != null && !playable.q720.isEmpty()) {
            isUrlEmpty = false;
        }
        if (playable.q1080 != null && !playable.q1080.isEmpty()) {
            isUrlEmpty = false;
        }
        if (playable.qFullHD != null && !playable.qFullHD.isEmpty()) {
            isUrlEmpty = false;
        }

        if (playable.q4K != null && !playable.q4K.isEmpty()) {
            isUrlEmpty = false;
        }
        return isUrlEmpty;
    }
}
