/*
 * Describes one sticker pack: its metadata, its stickers, where it came from and its display
 * flags, and carries it through Parcels and JSON. The constructor adds a source prefix, "asset_"
 * or "zip_", to the identifier according to its type, and isAsset reads that prefix back.
 * StickerPackLoader fills extractPath and lastModified after parsing. writeToParcel and the Parcel
 * constructor must keep one shared field order.
 */
package com.evlalor.provider;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack implements Parcelable {
  public String name;
  public String publisher;
  public String trayImageFile;
  public String publisherEmail;
  public String publisherWebsite;
  public String privacyPolicyWebsite;
  public String licenseAgreementWebsite;
  public String identifier;
  public List<Sticker> stickers;
  public boolean isFeatured;
  public String packageLink;
  public long fileTotalSize;
  public String packageId;
  public String packageFrom;
  String extractPath;
  long lastModified;
  /**
   * A bit set in which bit value 2 means visible (see isVisible), so the default of 2 makes a new
   * pack visible.
   */
  public int showFlag = 2;
  String storeLink;
  /**
   * In the constructor, type 1 adds the "asset_" prefix and type 2 adds "zip_". Any other value
   * leaves the identifier as it is.
   */
  int type = 1;

  public final boolean isVisible() {
    return (showFlag & 2) != 0;
  }

  /**
   * A non-empty packageFrom always wins. Otherwise packageType 1 gives "from_package_assets" and
   * any other type gives "from_network_download"; for example, (null, 2) gives
   * "from_network_download".
   */
  public final void setPackageFrom(String packageFrom, int packageType) {
    if (!TextUtils.isEmpty(packageFrom)) {
      this.packageFrom = packageFrom;
    } else {
      if (packageType == 1) {
        this.packageFrom = "from_package_assets";
      } else {
        this.packageFrom = "from_network_download";
      }
    }
  }

  protected StickerPack() {
  }

  /**
   * Fills the four contact and link fields with empty strings and uses type 2, so identifier
   * "cats" becomes "zip_cats".
   */
  public static StickerPack create(String identifier, String name, String publisher, String trayImageFile) {
    return new StickerPack(identifier, name, publisher, trayImageFile, "", "", "", "", 2);
  }

  StickerPack(String identifier, String name, String publisher, String trayImageFile, String publisherEmail, String publisherWebsite, String privacyPolicyWebsite, String licenseAgreementWebsite, int type) {
    this.identifier = identifier;
    this.name = name;
    this.publisher = publisher;
    this.trayImageFile = trayImageFile;
    this.publisherEmail = publisherEmail;
    this.publisherWebsite = publisherWebsite;
    this.privacyPolicyWebsite = privacyPolicyWebsite;
    this.licenseAgreementWebsite = licenseAgreementWebsite;
    this.type = type;
    // prefix the identifier with its source unless it already has one
    if (!TextUtils.isEmpty(this.identifier) && !this.identifier.startsWith("asset_") && !this.identifier.startsWith("zip_")) {
      // Null and empty identifiers skip the prefixing. Either existing prefix blocks it whatever
      // the type, so "asset_x" passed with type 2 stays "asset_x".
      switch (type) {
        case 1:
          this.identifier = "asset_" + this.identifier;
          break;
        case 2:
          this.identifier = "zip_" + this.identifier;
          break;
        default:
          break;
      }
    }
  }

  /**
   * The order must match writeToParcel field for field. isFeatured travels as one byte, and any
   * nonzero byte means true.
   */
  protected StickerPack(Parcel in) {
    name = in.readString();
    publisher = in.readString();
    trayImageFile = in.readString();
    publisherEmail = in.readString();
    publisherWebsite = in.readString();
    privacyPolicyWebsite = in.readString();
    licenseAgreementWebsite = in.readString();
    packageLink = in.readString();
    storeLink = in.readString();
    packageId = in.readString();
    fileTotalSize = in.readLong();
    identifier = in.readString();
    stickers = in.createTypedArrayList(Sticker.CREATOR);
    isFeatured = in.readByte() != 0;
    type = in.readInt();
    extractPath = in.readString();
    lastModified = in.readLong();
    showFlag = in.readInt();
    packageFrom = in.readString();
  }

  public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
    @Override
    public StickerPack createFromParcel(Parcel in) {
      return new StickerPack(in);
    }

    @Override
    public StickerPack[] newArray(int size) {
      return new StickerPack[size];
    }
  };

  /**
   * Depends on the prefix the constructor adds for type 1. A null identifier gives false.
   */
  public final boolean isAsset() {
    return identifier != null && identifier.startsWith("asset_");
  }

  /**
   * Keeps at most the first 30 stickers; for example, 45 are cut to 30. The kept list is a subList
   * view backed by the list passed in.
   */
  public final void setStickers(List<Sticker> stickers) {
    this.stickers = stickers;
    if (this.stickers != null && this.stickers.size() > 30) {
      this.stickers = this.stickers.subList(0, 30);
    }
  }

  /**
   * Returns a fixed store page URL when storeLink is null or empty.
   */
  public final String getStoreUrl() {
    if (!TextUtils.isEmpty(storeLink)) {
      return storeLink;
    }
    return "https://play.google.com/store/apps/details?id=com.whatsapp.sticker.keyboard";
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeString(name);
    parcel.writeString(publisher);
    parcel.writeString(trayImageFile);
    parcel.writeString(publisherEmail);
    parcel.writeString(publisherWebsite);
    parcel.writeString(privacyPolicyWebsite);
    parcel.writeString(licenseAgreementWebsite);
    parcel.writeString(packageLink);
    parcel.writeString(storeLink);
    parcel.writeString(packageId);
    parcel.writeLong(fileTotalSize);
    parcel.writeString(identifier);
    // Read back with createTypedArrayList and Sticker.CREATOR, so each element is written in
    // Sticker's own parcel format.
    parcel.writeTypedList(stickers);
    parcel.writeByte((byte) (isFeatured ? 1 : 0));
    parcel.writeInt(type);
    parcel.writeString(extractPath);
    parcel.writeLong(lastModified);
    parcel.writeInt(showFlag);
    parcel.writeString(packageFrom);
  }

  /**
   * Leaves out packageLink, storeLink, isFeatured, type, extractPath and lastModified. With
   * org.json, putting a null value removes the key, so null string fields do not appear. A null
   * sticker list becomes an empty array.
   */
  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("identifier", identifier);
    jsonObject.put("name", name);
    jsonObject.put("publisher", publisher);
    jsonObject.put("tray_image_file", trayImageFile);
    jsonObject.put("publisher_email", publisherEmail);
    jsonObject.put("publisher_website", publisherWebsite);
    jsonObject.put("privacy_policy_website", privacyPolicyWebsite);
    jsonObject.put("license_agreement_website", licenseAgreementWebsite);
    jsonObject.put("package_from", packageFrom);
    jsonObject.put("show_flag", showFlag);
    jsonObject.put("file_total_size", fileTotalSize);
    jsonObject.put("package_id", packageId);
    JSONArray stickerArray = new JSONArray();
    if (stickers != null) {
      for (Sticker sticker : stickers) {
        stickerArray.put(sticker.toJson());
      }
    }
    jsonObject.put("stickers", stickerArray);
    return jsonObject;
  }

}
