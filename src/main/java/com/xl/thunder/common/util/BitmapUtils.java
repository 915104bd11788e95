/*
 * Bitmap helpers: one writes a bitmap to a file, one scales a source to fit inside a given size
 * and centres it on a target, and one masks a scaled, offset source into a 512x512 circle or
 * square. drawScaled calls getSafeConfig to pick the pixel format when it must allocate its
 * target; the other methods stand alone and share no state.
 */
package com.xl.thunder.common.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具
 */
public final class BitmapUtils {

    /**
     * 保存位图
     */
    public static boolean saveBitmap(File outFile, Bitmap bmp, CompressFormat format, int quality) {
        // A null file or bitmap returns false without touching the filesystem.
        if (outFile == null || bmp == null) {
            return false;
        }

        FileOutputStream out = null;
        boolean successed = false;
        try {
            if (!outFile.exists()) {
                // mkdir creates only the immediate parent; if it cannot be made, createNewFile
                // throws and the catch below returns false.
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdir();
                }
                outFile.createNewFile();
            }
            // Opening the stream truncates any existing content of the file.
            out = new FileOutputStream(outFile);
            bmp = Bitmap.createBitmap(bmp); //创建一个bitmap内存保存的副本
            // A false result from compress leaves successed false; the stream is closed in finally
            // either way.
            if (bmp.compress(format, quality, out)) {
                out.flush();
                successed = true;
            }
        } catch (Exception e) {
            successed = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return successed;
    }

    /**
     * 将源位图按比例缩放并居中绘制到目标位图上
     */
    public static Bitmap drawScaled(Bitmap target, Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }

        // An exact size match returns the source itself, not a copy, and the target argument is
        // ignored.
        if (source.getWidth() == width && source.getHeight() == height) {
            return source;
        }

        Matrix matrix = new Matrix();

        float scale = 0, dx = 0, dy = 0;

        //构造缩放的矩阵
        if (source.getWidth() * height < source.getHeight() * width) { //源图比目标更窄，根据高的比例进行缩放
            scale = (float) height / source.getHeight();
            dx = (width - source.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / source.getWidth();
            dy = (height - source.getHeight() * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        // dx and dy are never negative here, so adding 0.5 before truncating rounds them to the
        // nearest whole pixel.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // A supplied target is not cleared, so areas outside the scaled image keep its earlier
        // pixels; a new one starts transparent.
        if (target == null) {
            target = Bitmap.createBitmap(width, height, getSafeConfig(source));
        }
        // Copies the source's hasAlpha flag onto the target so transparent sources keep their
        // transparency when drawn.
        TransformationUtils.setAlpha(source, target); //同步透明通道设置

        //结合Matrix绘制源图，同时采取抖动与过滤以获得更柔和的绘制效果
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return target;
    }

    /**
     * 获取有效的ARGB格式
     */
    public static Config getSafeConfig(Bitmap bitmap) {
        // getConfig can return null for formats without a public Config value; ARGB_8888 is then
        // used.
        if (bitmap.getConfig() != null) {
            return bitmap.getConfig();
        }
        return Config.ARGB_8888;
    }

    /**
     * 创建一个按圆形或方形裁剪的Bitmap对象
     */
    public static Bitmap createRoundedBitmap(Bitmap source, int pdLeft, int pdTop, float scale, boolean circle) {
        // The output is always 512x512, whatever the source size; scale and offsets decide which
        // part of the source lands inside.
        final int DEFAULT_SIZE = 512;
        final int DEFAULT_RADIUS = DEFAULT_SIZE / 2;

        //定义所需绘制的相关变量
        Bitmap zoomedBitmap = null;
        Canvas zoomedCanvas;
        int saveCount;

        RectF defaultRectF = new RectF(0, 0, DEFAULT_SIZE, DEFAULT_SIZE);

        //绘制源图藉以获得针对ARGB格式的位图，同时进行过滤以获取优质的采样数据
        zoomedBitmap = Bitmap.createBitmap(DEFAULT_SIZE, DEFAULT_SIZE, Config.ARGB_8888);
        zoomedCanvas = new Canvas(zoomedBitmap);
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        saveCount = zoomedCanvas.save();

        zoomedCanvas.drawColor(0x00000000, Mode.CLEAR);
        //绘制遮罩：最大圆或整个方形区域
        if (circle) {
            // The mask is drawn before the matrix is applied, so the circle (centre 256,256,
            // radius 256) or full square stays unscaled.
            zoomedCanvas.drawCircle(DEFAULT_RADIUS, DEFAULT_RADIUS, DEFAULT_RADIUS, bitmapPaint);
        } else {
            zoomedCanvas.drawRect(defaultRectF, bitmapPaint);
        }
        //对图片实施缩放处理
        final Matrix zoomMatrix = new Matrix();
        zoomMatrix.setScale(scale, scale);
        // Scaling applies to the source and its offsets alike: with scale 0.5 and pdLeft -100 the
        // source is drawn at half size starting 50 pixels left of the edge.
        zoomedCanvas.concat(zoomMatrix);
        //以SRC_IN模式绘制偏移后的源图，只保留遮罩区域内的部分
        zoomedCanvas.drawBitmap(source, pdLeft, pdTop, maskPaint);
        zoomedCanvas.restoreToCount(saveCount);
        // Detaches the canvas from the returned bitmap once drawing is finished.
        zoomedCanvas.setBitmap(null);

        return zoomedBitmap;
    }
}
