/*
 * Holds a crop state (an integer offset, a float scale, a size and a private flags word) as a
 * mutable value that can be copied or sent through a Parcel. The copy constructor and the Parcel
 * constructor fill the same six fields, and the Parcel constructor reads them in exactly the order
 * writeToParcel writes them: offsetX, offsetY, scale, flags, width, height.
 */
package com.evlalor.crop;

import android.os.Parcel;
import android.os.Parcelable;

public class CropInfo implements Parcelable {
    public float scale = 1f;

    private int flags = 0;

    public int width = 0;
    public int height = 0;

    public int offsetX = 0;
    public int offsetY = 0;

    public CropInfo() {

    }

    public CropInfo(CropInfo info) {
        offsetX = info.offsetX;
        offsetY = info.offsetY;
        scale = info.scale;
        flags = info.flags;
        width = info.width;
        height = info.height;
    }

    protected CropInfo(Parcel in) {
        offsetX = in.readInt();
        offsetY = in.readInt();
        scale = in.readFloat();
        flags = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(offsetX);
        dest.writeInt(offsetY);
        dest.writeFloat(scale);
        // Writes the field rather than the parameter of the same name; the parameter holds the
        // caller's write flags and is not used.
        dest.writeInt(this.flags);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropInfo> CREATOR = new Creator<CropInfo>() {
        @Override
        public CropInfo createFromParcel(Parcel in) {
            return new CropInfo(in);
        }

        @Override
        public CropInfo[] newArray(int size) {
            return new CropInfo[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out flags, width and height, so two instances that print the same text may still
        // differ.
        return "CropInfo{" +
                "x=" + offsetX +
                ", y=" + offsetY +
                ", scale=" + scale +
                '}';
    }
}
