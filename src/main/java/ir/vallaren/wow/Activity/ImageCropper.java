/*
 * Lets the user pick a gallery image, crop it, and save the crop as a PNG in the app's cache
 * directory. onCreate wires the views, configures the crop view from the "mode" extra, and
 * immediately launches the picker. onActivityResult scales the chosen image down and loads it into
 * the crop view, or closes the screen if no image arrives. The accept button then takes the crop,
 * masks it to a circle in circle mode, writes the file and returns RESULT_OK; every other exit
 * keeps the RESULT_CANCELED set during setup.
 */
package ir.vallaren.wow.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImageView;

import ir.vallaren.wow.R;
import ir.vallaren.wow.Tools.FontProvider;
import ir.vallaren.wow.Tools.Feedback;
import ir.vallaren.wow.Tools.UiUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropper extends BaseActivity {
    Button acceptButton;
    CropImageView cropView;
    /**
     * True until a picked image is loaded. While it is true, a cancelled or failed pick closes the
     * screen, because there is nothing to crop.
     */
    boolean awaitingImage = true;
    /**
     * Set only when the "mode" extra equals "circle", ignoring case. It selects the square oval
     * crop and the circular mask on save.
     */
    boolean circleMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_image_cropper);
        findViews();
        setupCropper();
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.getInstance(getBaseContext()).playClick();
                try {
                    saveCroppedImage();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveCroppedImage() throws IOException {

        Bitmap bitmap = null;
        cropView.setOnGetCroppedImageCompleteListener(new CropImageView.OnGetCroppedImageCompleteListener() {
            @Override
            public void onGetCroppedImageComplete(CropImageView view, Bitmap bitmap, Exception error) {
            }
        });
        cropView.getCroppedImageAsync();

        // In circle mode the crop is masked so that pixels outside the inscribed circle become
        // transparent, which the PNG output keeps.
        if (circleMode)
            bitmap = applyCircleMask(cropView.getCroppedImage());
        else
            bitmap = cropView.getCroppedImage();

        if (bitmap != null) {
            // The path is fixed, so each save overwrites the previous image. The result carries no
            // data, so this file is the screen's only output.
            String filePath = getCacheDir() + "/image" + ".png";

            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            UiUtils.showToast(this, "خطا در بارگذاری تصویر", 0);
        }
    }

    /**
     * Draws an opaque anti-aliased circle on a transparent canvas of the same size, then draws the
     * source over it with SRC_IN, which keeps source pixels only where the circle was drawn.
     * Centre and radius are integer halves of the size: a 400 x 400 crop gives centre (200, 200)
     * and radius 200. The radius comes from the width alone, which matches the fixed 1:1 crop of
     * circle mode.
     */
    public Bitmap applyCircleMask(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888); //this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int color = 0xFF424242;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        //draw circle
        canvas.drawCircle(bitmap.getWidth() / 2,
                bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        // keep only the part of the source that falls inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    private void setupCropper() {
        acceptButton.setTypeface(FontProvider.getInstance(getBaseContext()).getIsmFont());
        // Circle mode fixes a 1:1 oval crop whose guidelines show only while touching. Otherwise
        // 9:16 is only the starting shape, because setFixedAspectRatio(false) lets the user resize
        // freely.
        if (getIntent().hasExtra("mode") && getIntent().getExtras().getString("mode").equalsIgnoreCase("circle")) {
            circleMode = true;
            cropView.setAspectRatio(1, 1);
            cropView.setFixedAspectRatio(true);
            cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
            cropView.setCropShape(CropImageView.CropShape.OVAL);
        } else {
            cropView.setAspectRatio(9, 16);
            cropView.setFixedAspectRatio(false);
            cropView.setGuidelines(CropImageView.Guidelines.ON);
            cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        }
        cropView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
        cropView.setAutoZoomEnabled(true);
        cropView.setShowProgressBar(true);
        // The picker is launched from onCreate with request code 1000, which onActivityResult
        // matches.
        pickImage();
        setStatusBarColor(getResources().getColor(R.color.ImageCropper));
    }

    private void pickImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1000);
    }

    private void findViews() {
        // Set before anything else so that back presses and failed picks report a cancel. Only a
        // successful save replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        cropView = (CropImageView) findViewById(R.id.cropImageView);
        acceptButton = (Button) findViewById(R.id.btnAccept);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            try {
                Uri selectedImage = data.getData();
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                // Caps the longer side at 500 pixels before the image goes into the crop view.
                // OPTIONS_RECYCLE_INPUT frees the full-size bitmap once the thumbnail exists.
                Point size = computeThumbnailSize(bitmap, 500);
                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap,
                        size.x, size.y, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                cropView.setImageBitmap(thumbnail);
                awaitingImage = false;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed pick closes the screen as a cancelled one does.
                if (awaitingImage)
                    finish();
            }
        } else {
            if (awaitingImage) {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        Feedback.getInstance(getBaseContext()).playBack();
        super.onBackPressed();
    }

    /**
     * Scales so the longer side equals maxSize and the other side keeps the aspect ratio,
     * truncated by integer division. A 1080 x 1920 image with maxSize 500 takes the else branch: y
     * = 500 and x = 1080 * 500 / 1920 = 281. Equal sides also take the else branch, so 1000 x 1000
     * becomes 500 x 500. Images smaller than maxSize are scaled up.
     */
    public static Point computeThumbnailSize(Bitmap bitmap, int maxSize) {
        Point size = new Point();

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (originalWidth > originalHeight) {
            size.x = maxSize;
            size.y = (originalHeight * maxSize) / originalWidth;
        } else {
            size.y = maxSize;
            size.x = (originalWidth * maxSize) / originalHeight;
        }
        return size;
    }
}
