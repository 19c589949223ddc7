/*
 * Holds one static string shared across the whole process; it starts empty and is not kept across
 * process death.
 */
package com.ralledor.maxis7567.filmjazab2.post.download;

public class DownloadPageData {
    public static String data = "";
}
