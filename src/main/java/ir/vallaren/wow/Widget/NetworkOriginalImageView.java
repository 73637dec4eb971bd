/*
 * At most one ImageLoader request is kept, in imageContainer. A new URL cancels the old request
 * and shows the default image before asking the loader, and the listener then puts in the bitmap
 * or the error image. The same URL again is ignored while its container is kept. An empty URL or a
 * missing loader drops the request and shows the default.
 */
package ir.vallaren.wow.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView that loads its bitmap through a Volley ImageLoader at the bitmap's original size.
 */
public class NetworkOriginalImageView extends ImageView {

    /**
     * 0 means no default resource; showDefault then clears the image.
     */
    private int defaultImageId;
    /**
     * 0 means a failed load leaves the current image in place.
     */
    private int errorImageId;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkOriginalImageView(Context context) {
        super(context);
    }

    public NetworkOriginalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkOriginalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            cancel();
            showDefault();
            return;
        }
        // Asking for the current URL again keeps the running or finished load rather than starting
        // a new one.
        if (imageContainer != null && url.equals(imageContainer.getRequestUrl()))
            return;
        cancel();
        // The previous URL's bitmap is replaced at once, so it does not stay on screen while the
        // new one loads.
        showDefault();
        // Without a max width and height the loader decodes the bitmap at its original size.
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // An immediate answer without a bitmap means the load has started; the default stays.
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null)
                    setImageBitmap(bitmap);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageId != 0)
                    setImageResource(errorImageId);
            }
        });
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
        // The default only replaces what is shown when no bitmap has arrived yet.
        if (imageContainer == null || imageContainer.getBitmap() == null)
            showDefault();
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    private void showDefault() {
        if (defaultImageId != 0)
            setImageResource(defaultImageId);
        else
            setImageBitmap(null);
    }

    private void cancel() {
        if (imageContainer != null) {
            // Cancelling stops this container's listener from receiving the result, and clearing
            // the field lets the next setImageUrl start afresh.
            imageContainer.cancelRequest();
            imageContainer = null;
        }
    }
}
