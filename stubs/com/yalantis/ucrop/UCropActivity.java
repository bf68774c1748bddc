// Replacement for uCrop's crop screen (not served): shows the image; a drag over it marks the crop
// rectangle (outlined); Done writes that part (the whole image when nothing is marked) as a JPEG to
// the destination and returns RESULT_OK with it.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    private final RectF selection = new RectF();
    private Bitmap bitmap;
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT);
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            close(in);
        }
        if (bitmap == null) {
            // Without a set result the caller sees RESULT_CANCELED; uCrop instead returns
            // UCrop.RESULT_ERROR with the error.
            finish();
            return;
        }
        Paint outline = new Paint();
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(4);
        outline.setColor(getIntent().getIntExtra(UCrop.Options.EXTRA_ACTIVE_WIDGET_COLOR, Color.YELLOW));
        image = new ImageView(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                RectF shown = new RectF(selection);
                getImageMatrix().mapRect(shown);
                canvas.drawRect(shown, outline);
            }
        };
        image.setBackgroundColor(Color.BLACK);
        image.setImageBitmap(bitmap);
        image.setOnTouchListener((v, event) -> {
            float[] point = {event.getX(), event.getY()};
            Matrix toBitmap = new Matrix();
            image.getImageMatrix().invert(toBitmap);
            toBitmap.mapPoints(point);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                selection.set(point[0], point[1], point[0], point[1]);
            } else {
                selection.right = point[0];
                selection.bottom = point[1];
            }
            image.invalidate();
            return true;
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> crop());
        FrameLayout layout = new FrameLayout(this);
        layout.addView(image);
        layout.addView(done, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    private void crop() {
        RectF area = new RectF(selection);
        area.sort();
        Rect part = new Rect();
        area.round(part);
        if (!part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || part.isEmpty()) {
            part.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT);
        OutputStream out = null;
        try {
            out = getContentResolver().openOutputStream(output);
            // Always JPEG at quality 100 here; uCrop defaults to quality 90, and its options can
            // change format and quality.
            Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height())
                    .compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            // RESULT_CANCELED here, unlike uCrop, which returns UCrop.RESULT_ERROR with the error.
            setResult(RESULT_CANCELED);
            finish();
            return;
        } finally {
            close(out);
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, output));
        finish();
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (Exception ignored) {
        }
    }
}
