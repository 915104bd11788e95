/*
 * Holds one sticker's image file name, its emoji list and a size, and moves them through an
 * Android Parcel and out to JSON.
 */
package com.evlalor.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Sticker implements Parcelable {
  public String imageFile;
  List<String> emojis;
  long size;

  public Sticker(String imageFile, List<String> emojis) {
    this.imageFile = imageFile;
    this.emojis = emojis;
  }

  /**
   * Reads in the same order that writeToParcel writes: a string, a string list, then a long.
   * Changing one side without the other misreads every later field.
   */
  protected Sticker(Parcel in) {
    imageFile = in.readString();
    emojis = in.createStringArrayList();
    size = in.readLong();
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(imageFile);
    dest.writeStringList(emojis);
    dest.writeLong(size);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  /**
   * Writes only image_file and emojis, and leaves size out. A null emoji list becomes an empty
   * array, so the "emojis" key is always there; for example, emojis ["a","b"] gives
   * "emojis":["a","b"].
   */
  public final JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put("image_file", imageFile);
    JSONArray emojiArray = new JSONArray();
    if (emojis != null) {
      for (String s : emojis) {
        emojiArray.put(s);
      }
    }
    jsonObject.put("emojis", emojiArray);
    return jsonObject;
  }

  public static final Parcelable.Creator<Sticker> CREATOR = new Parcelable.Creator<Sticker>() {
    @Override
    public final Sticker[] newArray(int size) {
      return new Sticker[size];
    }

    @Override
    public final Sticker createFromParcel(Parcel in) {
      return new Sticker(in);
    }
  };
}
