/*
 * Keeps one mutable media file list in a static field shared process-wide.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import com.ralledor.maxis7567.filmjazab2.model.MediaFiles;

import java.util.ArrayList;

public class VideoMediaDataHolder {

    public static ArrayList<MediaFiles> videoMediaList=new ArrayList<>();
}
