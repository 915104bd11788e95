/*
 * Shows one sticker photo at full screen width in a frameless dialog, where the user can pick a
 * round or rectangular clip and turn the image, and on Done cuts the clipped region out of the
 * decoded bitmap on a background thread. The result is saved as a PNG in a cache subfolder, and
 * the StickerImage is pointed at it. The caller passes the photo through newInstance and may set
 * finishListener before showing. The bitmap field is decoded once in onCreateView, replaced by
 * each rotation and recycled in finishCrop. Cancel and Done both end through scheduleFinish, so
 * the listener and the dismissal run on the UI thread.
 */
package com.brinelin.gosticker.photo.preview;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinelin.gosticker.main.home.tracking.UploadTracker;
import com.brinelin.gosticker.model.sticker.StickerImage;
import com.brinelin.gosticker.photo.clipview.ClipImageView;
import com.evlalor.crop.CropInfo;
import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.thread.AsyncExecutor;
import com.xl.thunder.common.util.BitmapUtils;
import com.xl.thunder.common.codec.Md5Utils;

import java.io.File;

public final class PhotoCropDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Invoked from finishCrop on the UI thread after a cancel or after a crop attempt; may stay
     * null.
     */
    CropFinishListener finishListener;
    private ProgressBar progressBar;
    private ClipImageView clipView;
    private StickerImage photoInfo;
    /**
     * Decoded, possibly subsampled photo shown in clipView; swapped for a new bitmap on each
     * rotation and recycled when the dialog finishes.
     */
    private Bitmap bitmap;
    private ImageView circularButton;
    private ImageView rectangleButton;
    private ImageView rotateButton;
    /**
     * Negated before every use, so the first press turns by +90 degrees and the next by -90. The
     * image therefore alternates between its original orientation and a quarter turn instead of
     * turning further.
     */
    private float rotation = -90.0f;

    public PhotoCropDialog() {
        // Set in the constructor so the frameless theme applies before the dialog window is
        // created.
        setStyle(STYLE_NO_FRAME, R.style.DialogFragmentStyle);
    }

    /**
     * The photo is kept only in a field, not in fragment arguments, so an instance rebuilt by the
     * system starts with photoInfo null and shows no image.
     */
    public static PhotoCropDialog newInstance(StickerImage photoInfo) {
        PhotoCropDialog dialog = new PhotoCropDialog();
        dialog.photoInfo = photoInfo;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_photo_crop_dialog, container, false);
        clipView = rootView.findViewById(R.id.clip_image_view);
        progressBar = rootView.findViewById(R.id.progress_bar);
        circularButton = rootView.findViewById(R.id.circular_btn);
        rectangleButton = rootView.findViewById(R.id.rectangle_btn);
        rotateButton = rootView.findViewById(R.id.rotate_btn);

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        rootView.findViewById(R.id.done_btn).setOnClickListener(this);
        rootView.findViewById(R.id.circular_btn).setOnClickListener(this);
        rootView.findViewById(R.id.rectangle_btn).setOnClickListener(this);
        rootView.findViewById(R.id.rotate_btn).setOnClickListener(this);

        rectangleButton.setSelected(true);

        if (photoInfo != null) {
            // The display URI is used directly as a filesystem path, both for the size check and
            // for decoding.
            File file = new File(photoInfo.getDisplayUri());
            BitmapFactory.Options options = new BitmapFactory.Options();
            long s = file.length();
            // Subsampling is chosen by file size to bound memory. Files up to 1 MiB decode at full
            // size, files over 1 MiB and under 5 MiB at inSampleSize 4 (a quarter of the width and
            // height), and 5 MiB or more at 8. For example, a 3 MiB 4000x3000 file decodes to
            // about 1000x750.
            if (s > 1024 * 1024) {
                if (s < 1024 * 1024 * 5) {
                    options.inSampleSize = 4;
                } else {
                    options.inSampleSize = 8;
                }
            }
            // decodeFile returns null when the file cannot be decoded; the rotate branch checks
            // bitmap for null before using it.
            bitmap = BitmapFactory.decodeFile(photoInfo.getDisplayUri(), options);
            clipView.setImageBitmap(bitmap);
        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Done in onStart because the dialog window exists by then; the dialog is sized to the
        // screen width and the full height.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(metrics.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onClick(View v) {
        // The progress bar becomes visible once Done is pressed, and from then on every button,
        // Cancel included, is ignored until finishCrop dismisses the dialog.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        switch (v.getId()) {
            case R.id.cancel_btn:
                scheduleFinish();
                UploadTracker.trackEditClick("cancel");
                break;
            case R.id.done_btn:
                // Progress is shown before the background job starts, so further clicks are
                // already blocked while cropAndSave runs.
                progressBar.setVisibility(View.VISIBLE);
                AsyncExecutor.execute(this::cropAndSave);
                UploadTracker.trackEditClick("done");
                break;
            case R.id.circular_btn:
                clipView.setDrawCircleFlag(true);
                circularButton.setSelected(true);
                rectangleButton.setSelected(false);
                UploadTracker.trackEditClick("round");
                break;
            case R.id.rectangle_btn:
                clipView.setDrawCircleFlag(false);
                circularButton.setSelected(false);
                rectangleButton.setSelected(true);
                UploadTracker.trackEditClick("square");
                break;
            case R.id.rotate_btn:
                if (bitmap != null) {
                    rotation *= -1;
                    Bitmap source = bitmap;
                    Matrix rotateMatrix = new Matrix();
                    rotateMatrix.setRotate(rotation);
                    // A 90 degree matrix makes createBitmap return a new bitmap with width and
                    // height swapped.
                    Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                            rotateMatrix, false);
                    // The old bitmap is recycled only when a distinct bitmap came back, since
                    // createBitmap may return the source itself.
                    if (!rotated.equals(source)) {
                        source.recycle();
                    }
                    bitmap = rotated;
                    clipView.setImageBitmap(bitmap);
                }
                // The button is shown as selected while the image is in its turned state, which is
                // when rotation is positive after an odd number of presses.
                rotateButton.setSelected(rotation > 0);
                UploadTracker.trackEditClick("rotate");
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a worker thread. It reads the bitmap back from clipView's drawable and uses its
     * scaleMatrix to map clipRect from view coordinates to source pixels. It then optionally
     * shrinks the crop to maxOutputWidth, masks it with a circle if that mode is set, saves it and
     * updates photoInfo, and finally hands finishing back to the UI thread.
     */
    private void cropAndSave() {
        // Map the clip rectangle from view coordinates to source bitmap pixels.
        Drawable drawable = clipView.getDrawable();
        // A dialog recreated without its photo has nothing to crop.
        if (drawable == null) {
            scheduleFinish();
            return;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        float[] values = new float[9];
        clipView.scaleMatrix.getValues(values);
        // values[0] is the matrix x scale; the factor of intrinsic width over bitmap width
        // converts it to view pixels per source pixel. For example, values[0] 0.5 with an
        // intrinsic width and bitmap width of 1000 each gives a scale of 0.5.
        float scale = values[0] * drawable.getIntrinsicWidth() / source.getWidth();
        float translateX = values[2];
        float translateY = values[5];
        // A view x equals translateX plus scale times the bitmap x, so that is inverted here. For
        // example, translateX -100, clip left 50 and scale 0.5 give cropX (100+50)/0.5 = 300.
        float cropX = (-translateX + clipView.clipRect.left) / scale;
        float cropY = (-translateY + clipView.clipRect.top) / scale;
        // For example, a clip 600 view pixels wide at scale 0.5 covers 1200 source pixels.
        float cropWidth = clipView.clipRect.width() / scale;
        float cropHeight = clipView.clipRect.height() / scale;
        Matrix outputMatrix;
        // The crop is scaled down only when a positive maximum is set and the crop is wider than
        // it. Max 512 and crop width 1024 give outputScale 0.5, applied to both axes so the aspect
        // ratio is kept.
        if (clipView.maxOutputWidth > 0 && cropWidth > clipView.maxOutputWidth) {
            float outputScale = clipView.maxOutputWidth / cropWidth;
            outputMatrix = new Matrix();
            outputMatrix.setScale(outputScale, outputScale);
        } else {
            outputMatrix = null;
        }
        // Negative origins are clamped to 0, and width and height are truncated to whole pixels.
        // createBitmap rejects a region that runs past the bitmap edge, so the clip rectangle is
        // expected to lie inside the image.
        Bitmap cropped = Bitmap.createBitmap(source, (int) (cropX < 0.0f ? 0.0f : cropX),
                (int) (cropY < 0.0f ? 0.0f : cropY), (int) cropWidth, (int) cropHeight, outputMatrix, false);

        Bitmap bitmap;
        if (clipView.drawCircleFlag) {
            // Mask the cropped image with a circle.
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            // The diameter is the crop width, while the radius is half the crop height.
            int diameter = (int) (width * 1.0f);
            float radius = 1.0f * height / 2.0f - 0.0f;
            // circleScale is the diameter over the shorter side. A 400x300 crop gives 400/300 ≈
            // 1.33, and a 300x400 crop gives 300/300 = 1. A square crop also gets 1, with the
            // circle touching all four edges.
            float circleScale;
            if (width > height) {
                circleScale = (float) diameter / height;
            } else {
                circleScale = (float) diameter / width;
            }
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            // The output starts fully transparent, so everything outside the circle stays
            // transparent in the PNG.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The draw filter turns on antialiasing and bitmap filtering for every draw on this
            // canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int saveCount = canvas.save();
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            // The circle is drawn first as the destination; with SRC_IN the bitmap drawn next
            // keeps its pixels only where the circle is opaque.
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Matrix circleMatrix = new Matrix();
            circleMatrix.setScale(circleScale, circleScale);
            // The crop is drawn scaled by circleScale from the top-left corner.
            canvas.concat(circleMatrix);
            canvas.drawBitmap(cropped, 0.0f, 0.0f, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        } else {
            // In rectangle mode the crop itself is saved, and the recycle below frees it.
            bitmap = cropped;
        }

        if (bitmap != null) {
            // The name is the MD5 hash of "photo_" plus the current milliseconds, with a .png
            // extension.
            String fileName = Md5Utils.md5(("photo_" + System.currentTimeMillis()).getBytes()) + ".png";

            Context context = clipView.getContext();
            File dir = null;
            // The app's external cache is preferred when storage is mounted or built in;
            // otherwise, or when getExternalCacheDir returns null, the internal cache is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                dir = context.getExternalCacheDir();
            }
            if (dir == null) {
                dir = context.getCacheDir();
            }
            File cropDir = new File(dir, "crop_photo");
            if (!cropDir.exists()) {
                // If the folder or the file cannot be written, output.exists() below is false and
                // photoInfo is left as it was.
                cropDir.mkdirs();
            }
            String cropPath = cropDir.getPath();
            File output = new File(cropPath, fileName);
            BitmapUtils.saveBitmap(output, bitmap, Bitmap.CompressFormat.PNG, 100);
            // photoInfo is updated only when the PNG exists on disk; its url and name then refer
            // to the new file.
            if (output.exists()) {
                photoInfo.source = new CropInfo();
                photoInfo.source.height = 2;
                photoInfo.url = output.getAbsolutePath();
                photoInfo.name = output.getName();
            }
            // The saved bitmap is recycled here on the worker thread; the displayed bitmap is
            // recycled later in finishCrop.
            bitmap.recycle();
        }
        // Finishing is posted even when nothing was saved, so the dialog still closes.
        scheduleFinish();
    }

    /**
     * Posting through clipView moves the listener call and the dismissal onto the UI thread from
     * any calling thread.
     */
    private void scheduleFinish() {
        clipView.post(this::finishCrop);
    }

    /**
     * The listener runs first, then the displayed bitmap is recycled and the dialog dismissed. Any
     * throwable from those two steps, such as dismissing after state was saved, is swallowed.
     */
    private void finishCrop() {
        if (finishListener != null) {
            finishListener.onFinish();
        }
        try {
            if (bitmap != null) {
                bitmap.recycle();
            }
            this.dismiss();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Implemented by the host screen to refresh its views after the dialog ends.
     */
    public interface CropFinishListener {
        void onFinish();
    }
}
