/*
 * Carries one media-store image between Android components as a Parcelable. writeToParcel and the
 * private Parcel constructor must handle the same three fields in the same order (uri, display
 * name, then id), or unparceled objects get shifted values. CREATOR is the entry point the
 * platform uses to rebuild it.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved image in the media store: its content uri, display name and row id.
 */
public class MediaObject implements Parcelable {

    private String uri;
    private String displayName;
    private long id;

    public MediaObject() {
    }

    /**
     * Reads back exactly what writeToParcel wrote, so a new field must go at the same position in
     * both.
     */
    private MediaObject(Parcel in) {
        uri = in.readString();
        displayName = in.readString();
        id = in.readLong();
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(displayName);
        dest.writeLong(id);
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
}
