package com.xl.thunder.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Classifies a file by the extension of its name or path.
 */
public final class FileTypeUtils {
    public static final class FileType {
        public static final int OTHER = 0;
        public static final int IMAGE = 1;
        public static final int VIDEO = 2;
    }

    private static final Set<String> IMAGE_EXTS = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "webp", "bmp"));
    private static final Set<String> VIDEO_EXTS = new HashSet<>(Arrays.asList(
            "mp4", "3gp", "mkv", "webm", "avi", "mov", "flv"));

    private FileTypeUtils() {}

    public static int getFileType(String path) {
        String ext = FileUtils.getExtension(path);
        if (isImageExt(ext)) {
            return FileType.IMAGE;
        }
        return isVideoExt(ext) ? FileType.VIDEO : FileType.OTHER;
    }

    public static boolean isImageExt(String ext) {
        return ext != null && IMAGE_EXTS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isVideoExt(String ext) {
        return ext != null && VIDEO_EXTS.contains(ext.toLowerCase(Locale.US));
    }
}
