/*
 * Static file helpers: recursive size, name and extension parsing on path strings, whole-file
 * UTF-8 reading, text writing and stream copying. getExtension relies on getFileName, which uses
 * isBlank; writeFile closes its writer through closeQuietly. Caught I/O errors are printed and
 * reported as null or false instead of being thrown.
 */
package com.xl.thunder.common.util;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件工具
 */
public final class FileUtils {

	/**
	 * 获取指定文件或目录的大小(包括子目录里的所有文件)
	 */
	public static long getFileSize(File f) {
		long len = 0;
		if (f == null) {
			return 0;
		}

		// Missing paths count as 0; a directory sums its children recursively, and a null listing
		// adds nothing.
		if (f.exists()) {
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (File file : files) {
						len += getFileSize(file);
					}
				}
			} else {
				len = f.length();
			}
		}
		return len;
	}

	/**
	 * 获取文件的扩展名
	 */
	public static String getExtension(String url) {
		String fileName = getFileName(url);
		// Example: "/a/b/photo.tar.gz" gives the name "photo.tar.gz", last dot at index 9, result
		// "gz"; a name with no dot gives "".
		int pos = TextUtils.isEmpty(fileName) ? -1 : fileName.lastIndexOf(".");
		if (pos == -1 || pos == fileName.length()) {
			return "";
		}
		pos ++;
		return fileName.substring(pos).trim();
	}

	/**
	 * 读取文件内容
	 */
	public static String readFile(File file) {
		// A missing file returns null before any stream is opened.
		if (!file.exists())
			return null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			is = null;
		}
		
		if (is == null)
			return null;
		InputStreamReader streamReader = null;
		String content = null;
		try {
			streamReader = new InputStreamReader(is, "UTF-8");
			// available() only sizes the builder's starting capacity; the loop keeps reading until
			// read reports no more characters.
			final StringBuilder builder = new StringBuilder(is.available());
			final char[] buf = new char[4096];
			int l = streamReader.read(buf);
			while (l > 0) {
				builder.append(buf, 0, l);
				l = streamReader.read(buf);
			}
			content = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			content = null;
		} finally {
	         // Both streams are closed separately; closing the reader also closes the underlying
	         // stream, and each failure is only printed.
	         try {
	        	 is.close();
	         } catch (IOException e) {
	        	 e.printStackTrace();
	         }
	         if (streamReader != null)
	             try {
	            	 streamReader.close();
	             } catch (IOException e) {
	            	 e.printStackTrace();
	             }
		}
		return content;
	}

	/**
	 * 写内容到文件
	 */
	public static boolean writeFile(String fileName, String content) {
		// Null or empty content writes nothing and returns false, so this cannot be used to empty
		// a file.
		if (TextUtils.isEmpty(content))
			return false;
		
		FileWriter writer = null;
		try {
			String dir;
			// The directory is the text before the last separator: "/sdcard/x/a.txt" gives
			// "/sdcard/x", which is created if missing, while "a.txt" gives "" and no directories
			// are made.
			if (TextUtils.isEmpty(fileName)) {
				dir = fileName;
			} else {
				int index = fileName.lastIndexOf(File.separator);
				dir = index == -1 ? "" : fileName.substring(0, index);
			}
			if (!TextUtils.isEmpty(dir)) {
				File file = new File(dir);
				if (!file.exists() || !file.isDirectory())
					file.mkdirs();
			}
			// Passing false overwrites the file instead of appending to it.
			writer = new FileWriter(fileName, false);
			writer.write(content);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(writer);
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * 保存文件流
     */
    public static boolean saveStream(InputStream inputStream, String fileName) {
        boolean successed = false;

        FileOutputStream fos = null;
        try {
            // Parent directories are not created; if the file cannot be opened the method returns
            // false.
            fos = new FileOutputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fos == null) {
            return false;
        }

        byte[] buff = new byte[16 * 1024];
        int length = 0;
        try {
            // Copies in 16 KB chunks; only the output stream is closed here, and the input stream
            // is left to the caller.
            while ((length = inputStream.read(buff)) > 0) {
                fos.write(buff, 0, length);
            }
            successed = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return successed;
    }

	/**
	 * 获取文件名
	 */
	public static String getFileName(String fileName) {
		// Null, empty or whitespace-only input is returned unchanged; otherwise the text after the
		// last separator is returned, so "dir/a.txt" gives "a.txt".
		if (isBlank(fileName)) {
			return fileName;
		}
		int index = fileName.lastIndexOf(File.separator);
		if (index == -1) {
			return fileName;
		}
		return fileName.substring(index + 1);
	}
	
	private static boolean isBlank(String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0)
            return true;
        for (int i = 0; i < strLen; i++) 
            if (!Character.isWhitespace(str.charAt(i)))
                return false;
        return true;
    }
}
