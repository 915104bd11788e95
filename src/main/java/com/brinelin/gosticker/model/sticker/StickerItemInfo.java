/*
 * Parcelable record of one downloadable sticker (id, file name, URL, status), filled by
 * NetStickerPackageInfo.parseStickers from each "items" entry. NetStickerPackageInfo.toJson uses
 * only the file name.
 */
package com.brinelin.gosticker.model.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public final class StickerItemInfo implements Parcelable {
    public String id;
    public String fileName;
    public String url;
    public int status;

    public StickerItemInfo() {
    }

    /**
     * Reads id, fileName, url, status in the order writeToParcel writes them; changing one order
     * without the other shifts every later field.
     */
    protected StickerItemInfo(Parcel in) {
        id = in.readString();
        fileName = in.readString();
        url = in.readString();
        status = in.readInt();
    }

    public static final Creator<StickerItemInfo> CREATOR = new Creator<StickerItemInfo>() {
        @Override
        public StickerItemInfo createFromParcel(Parcel in) {
            return new StickerItemInfo(in);
        }

        @Override
        public StickerItemInfo[] newArray(int size) {
            return new StickerItemInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeInt(status);
    }

    @Override
    public String toString() {
        return "NetStickerItemInfo{" +
                "mId='" + id + '\'' +
                ", mFileName='" + fileName + '\'' +
                ", mUrl='" + url + '\'' +
                '}';
    }
}
