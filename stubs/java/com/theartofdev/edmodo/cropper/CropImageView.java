// Stand-in for the android-image-cropper library's CropImageView, written for this project, with
// only the members ImageCropper calls. The crop window is the largest centred rectangle of the set
// aspect ratio within the bitmap; it is drawn as an outline.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropImageView extends FrameLayout {

    public enum Guidelines {
        ON_TOUCH, ON
    }

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public enum ScaleType {
        FIT_CENTER
    }

    public interface OnGetCroppedImageCompleteListener {
        void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error);
    }

    private final ImageView imageView;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    private boolean fixedAspectRatio;
    private boolean autoZoomEnabled;
    private boolean showProgressBar;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;
    private OnGetCroppedImageCompleteListener croppedImageListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnGetCroppedImageCompleteListener(OnGetCroppedImageCompleteListener listener) {
        croppedImageListener = listener;
    }

    /**
     * Crops at once on the calling thread and calls the listener before returning, always with a
     * null error; the library crops in the background and calls the listener later.
     */
    public void getCroppedImageAsync() {
        Bitmap cropped = getCroppedImage();
        if (croppedImageListener != null) {
            croppedImageListener.onGetCroppedImageComplete(this, cropped, null);
        }
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        Rect r = cropRect();
        Bitmap out = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        if (out == bitmap) {
            out = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        return out;
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    /**
     * Only stored: the window always keeps aspectX:aspectY, whereas the library lets the user drag
     * the window to any shape when the ratio is not fixed.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setScaleType(ScaleType scaleType) {
        imageView.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setAutoZoomEnabled(boolean enabled) {
        autoZoomEnabled = enabled;
    }

    /**
     * Only stored; no progress bar is ever shown, unlike the library during its background crop.
     */
    public void setShowProgressBar(boolean show) {
        showProgressBar = show;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        invalidate();
    }

    /** The largest centred rectangle of aspectX:aspectY inside the bitmap, in bitmap pixels. */
    private Rect cropRect() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = h;
        if ((long) w * aspectY > (long) h * aspectX) {
            cw = Math.max(1, (int) ((long) h * aspectX / aspectY));
        } else {
            ch = Math.max(1, (int) ((long) w * aspectY / aspectX));
        }
        int left = (w - cw) / 2, top = (h - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // FIT_CENTER: the bitmap is scaled to fit and centred in the view.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2, dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        Rect r = cropRect();
        RectF window = new RectF(dx + r.left * scale, dy + r.top * scale, dx + r.right * scale, dy + r.bottom * scale);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(window, outlinePaint);
        } else {
            canvas.drawRect(window, outlinePaint);
        }
    }
}
