/*
 * Describes a sticker pack offered for download. fromJsonArray builds instances from a server JSON
 * array, the Parcelable methods move them between components, and toJson writes the pack as an
 * object with publisher, tray image and sticker fields. Parceling writes the StickerPack fields
 * first through super, then this class's fields in a fixed order that the Parcel constructor reads
 * back. The stickers of a pack are StickerItemInfo records parsed by parseStickers.
 */
package com.brinelin.gosticker.model.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import com.evlalor.crop.ThumbnailUtil;
import com.evlalor.provider.StickerPack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 网络
public class NetStickerPackageInfo extends StickerPack implements Parcelable {
    public String coverUrl;
    public String downloadUrl;

    public ArrayList<StickerItemInfo> stickerItems;
    /**
     * Default source tag, written to "package_from" by toJson and carried through parcels.
     */
    public String netPackageFrom = "from_network_download";

    public NetStickerPackageInfo() {
    }

    /**
     * super(in) must run first because writeToParcel writes the superclass fields before these
     * four.
     */
    protected NetStickerPackageInfo(Parcel in) {
        super(in);
        coverUrl = in.readString();
        downloadUrl = in.readString();
        stickerItems = in.createTypedArrayList(StickerItemInfo.CREATOR);
        netPackageFrom = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(coverUrl);
        dest.writeString(downloadUrl);
        dest.writeTypedList(stickerItems);
        dest.writeString(netPackageFrom);
    }


    public static final Parcelable.Creator<NetStickerPackageInfo> CREATOR =
            new Parcelable.Creator<NetStickerPackageInfo>() {
                @Override
                public NetStickerPackageInfo createFromParcel(Parcel in) {
                    return new NetStickerPackageInfo(in);
                }

                @Override
                public NetStickerPackageInfo[] newArray(int size) {
                    return new NetStickerPackageInfo[size];
                }
            };

    /**
     * A null array gives an empty list. A package that throws a JSONException is left out, and the
     * others are returned.
     */
    public static ArrayList<NetStickerPackageInfo> fromJsonArray(JSONArray data) {
        ArrayList<NetStickerPackageInfo> stickerPackageInfos = new ArrayList<>();
        if (data == null) {
            return stickerPackageInfos;
        }
        JSONObject item;
        NetStickerPackageInfo stickerPackageInfo;
        for (int i = 0; i < data.length(); i++) {
            try {
                item = data.getJSONObject(i);
                stickerPackageInfo = new NetStickerPackageInfo();
                // The opt getters return empty strings or 0 for missing keys, so absent fields
                // never drop a package; only getJSONObject and getJSONArray can throw here.
                stickerPackageInfo.packageId = item.optString("id");
                stickerPackageInfo.name = item.optString("title");
                stickerPackageInfo.coverUrl = item.optString("cover");
                stickerPackageInfo.downloadUrl = item.optString("download");
                stickerPackageInfo.fileTotalSize = item.optLong("file_size");
                // getJSONArray throws if "items" is missing or not an array, which leaves out this
                // package.
                stickerPackageInfo.stickerItems = parseStickers(item.getJSONArray("items"));
                // The identifier is derived from the package id through
                // ThumbnailUtil.getZipPackageKey.
                stickerPackageInfo.identifier = ThumbnailUtil.getZipPackageKey(stickerPackageInfo.packageId);

                stickerPackageInfos.add(stickerPackageInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return stickerPackageInfos;
    }

    /**
     * Any element that is not an object throws, so one bad sticker drops its whole package in
     * fromJsonArray.
     */
    private static ArrayList<StickerItemInfo> parseStickers(JSONArray data) throws JSONException {
        if (data == null) {
            return null;
        }
        ArrayList<StickerItemInfo> items = new ArrayList<>();
        JSONObject itemJson;
        StickerItemInfo item;
        for (int i = 0; i < data.length(); i++) {
            itemJson = data.getJSONObject(i);
            item = new StickerItemInfo();
            item.id = itemJson.optString("id");
            item.fileName = itemJson.optString("file_name");
            item.url = itemJson.optString("url");
            // Status is 0 when missing.
            item.status = itemJson.optInt("status");
            items.add(item);
        }
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Shows only the id, title and download URL.
        return "NetStickerPackageInfo{" +
                "mId='" + packageId + '\'' +
                ", mTitle='" + name + '\'' +
                ", mDownloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Sets showFlag to 6 on this instance as a side effect of every call.
        showFlag = 6;
        JSONObject json = new JSONObject();
        json.put("file_total_size", fileTotalSize);
        json.put("package_id", packageId);
        // "identifier" is written from packageId, not from the identifier field that fromJsonArray
        // fills.
        json.put("identifier", packageId);
        json.put("name", name);
        // Publisher is a fixed string, and the email and website fields are empty.
        json.put("publisher", "publisher");
        json.put("tray_image_file", trayImageFile);
        json.put("publisher_email", "");
        json.put("publisher_website", "");
        json.put("privacy_policy_website", "");
        json.put("license_agreement_website", "");
        json.put("package_from", netPackageFrom);
        json.put("show_flag", showFlag);

        JSONArray stickers = new JSONArray();
        JSONObject imageData;
        int count = 0;
        if (stickerItems != null) {
            // at most 30 stickers are written
            for (StickerItemInfo netSticker : stickerItems) {
                // The count is raised before the check, so the 31st item triggers the break; a
                // pack of 45 items writes 30.
                count++;
                if (count > 30) {
                    break;
                }
                imageData = new JSONObject();
                imageData.put("image_file", netSticker.fileName);

                // Each written sticker gets an empty emojis array.
                JSONArray emojis = new JSONArray();
                imageData.put("emojis", emojis);
                stickers.put(imageData);
            }
        }
        json.put("stickers", stickers);
        return json;
    }
}
