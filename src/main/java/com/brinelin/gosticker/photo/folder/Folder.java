/*
 * Plain holder for one scanned directory: its path, its name and the images found directly inside
 * it.
 */
package com.brinelin.gosticker.photo.folder;

import com.brinelin.gosticker.model.sticker.StickerImage;

import java.util.ArrayList;

public final class Folder {
    public String name;
    public ArrayList<StickerImage> images = new ArrayList<>();
    public String path;

    public Folder(String path) {
        this.path = path;
    }
}
