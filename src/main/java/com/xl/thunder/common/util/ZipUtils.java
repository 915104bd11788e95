/*
 * Extracts every file entry of a zip archive under a target directory. unzip walks the entries,
 * rejects any whose canonical path falls outside dstPath, and passes each to extractEntry, which
 * opens the entry stream for writeStreamToFile; that method creates parent directories and copies
 * through copyStream. The first failure closes the archive and returns false, and files already
 * written stay on disk.
 */
package com.xl.thunder.common.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip解压工具类
 */
public final class ZipUtils {
	
	/**
	 * @param zipFile 解压文件
     * @param dstPath 解压目标目录
	 * @return true 解压成功
	 */
	public static boolean unzip(File zipFile, File dstPath) {
        ZipFile zip = null;
        try {
        	// An unreadable or non-zip file leaves zip null and returns false.
        	zip = new ZipFile(zipFile);
        } catch (IOException e) {
        	e.printStackTrace();
        }
		if (zip == null) {
			return false;
		}

		boolean hasExtracted = false;
		Enumeration<? extends ZipEntry> entries = zip.entries();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = entries.nextElement();
			// Directory entries are skipped; their directories are created when a file inside them
			// is written.
			if (zipEntry.isDirectory())
				continue;
			final File targetFile = new File(dstPath, zipEntry.getName());
			// 拒绝解压到目标目录之外的条目
			if (dstPath != null) {
				try {
					// Example: with dstPath /data/out, entry "../x" resolves to /data/x and aborts
					// the whole unzip. The appended separator keeps a sibling such as /data/out2
					// from matching the prefix /data/out.
					if (!targetFile.getCanonicalPath().startsWith(dstPath.getCanonicalPath() + File.separator)) {
						closeQuietly(zip);
						return false;
					}
				} catch (IOException e) {
					closeQuietly(zip);
					return false;
				}
			}
			boolean extracted = extractEntry(zip, zipEntry, targetFile);
			if (!extracted) {
				closeQuietly(zip);
				return false;
			}
			hasExtracted = true;
		}
		closeQuietly(zip);
		// An archive with no file entries returns false even though nothing failed.
		return hasExtracted;
	}

	private static boolean extractEntry(ZipFile zip, ZipEntry zipEntry, File targetFile) {
		InputStream inputStream = null;
		try {
			inputStream = zip.getInputStream(zipEntry);
		} catch (IOException e) {
			inputStream = null;
		}
		boolean extracted = false;
		if (inputStream != null) {
			extracted = writeStreamToFile(inputStream, targetFile);
			closeQuietly(inputStream);
		}
		return extracted;
	}

	private static boolean writeStreamToFile(InputStream inputStream, File targetFile) {
        FileOutputStream fileOutputStream = null;
        boolean copied = false;
        if (inputStream != null) {
			try {
                final File parentDir = targetFile.getParentFile();
                // Creates every missing parent directory of the entry, so nested entry paths can
                // be written.
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
				fileOutputStream = new FileOutputStream(targetFile);
			} catch (FileNotFoundException e) {
				fileOutputStream = null;
			}
			if (fileOutputStream != null) {
				try {
					copied = copyStream(inputStream, fileOutputStream);
				} catch (IOException e) {
					copied = false;
				}
			}
			closeQuietly(fileOutputStream);
		}
		return copied;
	}

    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns true whenever the loop finishes; failures show up only as an IOException, which
     * writeStreamToFile turns into false.
     */
    private static boolean copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead = is.read(buffer);
		while (bytesRead > 0) {
			os.write(buffer, 0, bytesRead);
			bytesRead = is.read(buffer);
		}
		return true;
	}
}
