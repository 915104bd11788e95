/*
 * Parcelable sticker image with a local path, an optional remote url and optional crop data.
 * getDisplayUri prefers the url. Constructed instances take sequential index values from a static
 * counter, while parceled ones keep the index that was written.
 */
package com.brinelin.gosticker.model.sticker;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evlalor.crop.CropInfo;

public final class StickerImage implements Parcelable {

    public String name;
    public String path;
    public String url;
    public CropInfo source;
    public int index;

    /**
     * Process-wide counter starting at 0; the Parcel constructor does not advance it.
     */
    private static int nextIndex;


    public static final Creator<StickerImage> CREATOR = new Creator<StickerImage>() {
        @Override
        public StickerImage createFromParcel(Parcel in) {
            return new StickerImage(in);
        }

        @Override
        public StickerImage[] newArray(int size) {
            return new StickerImage[size];
        }
    };

    public String getDisplayUri() {
        // A null or empty url falls back to path, which may itself be null.
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        return path;
    }

    public StickerImage(String name, String path) {
        this.name = name;
        this.path = path;
        this.index = nextIndex++;
    }

    /**
     * Reads in the same order writeToParcel writes: name, path, url, source, index.
     */
    protected StickerImage(Parcel in) {
        name = in.readString();
        path = in.readString();
        url = in.readString();
        source = in.readParcelable(CropInfo.class.getClassLoader());
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeParcelable(source, flags);
        dest.writeInt(index);
    }
}
