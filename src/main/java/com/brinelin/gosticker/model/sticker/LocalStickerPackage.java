/*
 * Parcelable model of a sticker pack built locally from cropped images. Each new instance gets a
 * random folder name and a numbered pack name taken from a counter kept in shared preferences. The
 * parcel carries the name, folder, stickers and source but not showFlag.
 */
package com.brinelin.gosticker.model.sticker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.evlalor.provider.ResourceIds;
import com.xl.thunder.common.AppContext;
import com.xl.thunder.common.util.PrefsHelper;

import java.util.List;
import java.util.UUID;

// 本地裁图
public final class LocalStickerPackage implements Parcelable {
    public LocalStickerPackage() {
        // Folder name is "zip_sticker_" followed by the UUID's 32 hex digits with the dashes
        // removed.
        folderName = "zip_sticker_" + UUID.randomUUID().toString().replace("-", "");
        Context context = AppContext.Holder.instance.app;
        // The counter starts at 1 and advances on every construction, so successive packs are
        // numbered 1, 2, 3, and so on, whether or not a pack is ever kept.
        int index = PrefsHelper.getDefault(context).getInt("sticker_pack_name_index", 1);
        PrefsHelper.getDefault(context).putInt("sticker_pack_name_index", index + 1);
        packName = context.getString(ResourceIds.Strings.sticker_maker_pack_name_format, String.valueOf(index));
    }

    public List<StickerImage> stickers;
    public String packName;
    public String packageFrom = "from_photo_create";
    public String folderName;
    public int showFlag = 6;

    /**
     * Reads in the order writeToParcel writes: name, folder, stickers, source. showFlag is not
     * parceled, so a restored instance has the default 6.
     */
    protected LocalStickerPackage(Parcel in) {
        packName = in.readString();
        folderName = in.readString();
        stickers = in.createTypedArrayList(StickerImage.CREATOR);
        packageFrom = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packName);
        dest.writeString(folderName);
        dest.writeTypedList(stickers);
        dest.writeString(packageFrom);
    }

    public static final Creator<LocalStickerPackage> CREATOR = new Creator<LocalStickerPackage>() {
        @Override
        public LocalStickerPackage createFromParcel(Parcel in) {
            return new LocalStickerPackage(in);
        }

        @Override
        public LocalStickerPackage[] newArray(int size) {
            return new LocalStickerPackage[size];
        }
    };
}
