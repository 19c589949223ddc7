/*
 * Holds a title and up to six stream URLs for one media item, one URL per quality from 360 up to
 * 4K, and lets Android pass it between components as a Parcelable. writeToParcel writes the seven
 * strings in a fixed order, and the Parcel constructor reads them back in that same order, so the
 * two must always change together.
 */
package com.ralledor.maxis7567.filmjazab2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaFiles implements Parcelable {

    /**
     * Every field starts as an empty string, so an instance built with the no-arg constructor
     * returns "" rather than null until a setter runs.
     */
    private String title = "";
    private String url360 = "";
    private String url480 = "";
    private String url720 = "";
    private String url1080 = "";
    private String urlFullHD = "";
    private String url4K = "";

    /**
     * Android calls this to rebuild instances from a Parcel; newArray only allocates the typed
     * array, with every slot null.
     */
    public static final Creator<MediaFiles> CREATOR = new Creator<MediaFiles>() {
        @Override
        public MediaFiles createFromParcel(Parcel in) {
            return new MediaFiles(in);
        }

        @Override
        public MediaFiles[] newArray(int size) {
            return new MediaFiles[size];
        }
    };


    public MediaFiles(){

    }

    /**
     * Reads the title first, then the URLs from lowest to highest quality. A field that was
     * written as null comes back as null and replaces the empty-string default.
     */
    protected MediaFiles(Parcel in) {
        this.title = in.readString();
        this.url360 = in.readString();
        this.url480 = in.readString();
        this.url720 = in.readString();
        this.url1080 = in.readString();
        this.urlFullHD = in.readString();
        this.url4K = in.readString();

    }

    public String getTitle() {
        return title;
    }

    public String getUrl360() {
        return url360;
    }

    public String getUrl480() {
        return url480;
    }

    public String getUrl720() {
        return url720;
    }

    public String getUrl1080() {
        return url1080;
    }


    public MediaFiles(String title, String url360, String url480, String url720, String url1080, String urlFullHD, String url4K) {
        this.title = title;
        this.url360 = url360;
        this.url480 = url480;
        this.url720 = url720;
        this.url1080 = url1080;
        this.urlFullHD = urlFullHD;
        this.url4K = url4K;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl360(String url360) {
        this.url360 = url360;
    }

    public void setUrl480(String url480) {
        this.url480 = url480;
    }

    public void setUrl720(String url720) {
        this.url720 = url720;
    }

    public void setUrl1080(String url1080) {
        this.url1080 = url1080;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the format the Parcel constructor reads, so a new field must be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url360);
        dest.writeString(url480);
        dest.writeString(url720);
        dest.writeString(url1080);
        dest.writeString(urlFullHD);
        dest.writeString(url4K);
    }

    public String getUrlFullHD() {
        return urlFullHD;
    }

    public void setUrlFullHD(String urlFullHD) {
        this.urlFullHD = urlFullHD;
    }

    public String getUrl4K() {
        return url4K;
    }

    public void setUrl4K(String url4K) {
        this.url4K = url4K;
    }
}
