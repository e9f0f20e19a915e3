// Stand-in for the Sketch image library's SketchImageView: an ImageView that shows an asset, file or
// drawable resource by its path or id, plays GIFs (API 28+) when asked to, and can mark GIFs with
// a small flag drawn in the corner. Decoding is done on the calling thread.
package me.xiaopan.sketch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class SketchImageView extends ImageView {

    private final DisplayOptions options = new DisplayOptions();

    /** Drawn in the bottom-right corner while the shown image is a GIF; null draws nothing. */
    private Drawable gifFlagDrawable;

    private boolean showingGif;

    public SketchImageView(Context context) {
        super(context);
    }

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayOptions getOptions() {
        return options;
    }

    /**
     * Shows the asset at assetPath (relative to the assets folder).
     */
    public void displayAssetImage(final String assetPath) {
        if (assetPath == null) {
            clear();
            return;
        }
        show("asset://" + assetPath, new Opener() {
            @Override
            public InputStream open() throws IOException {
                return getContext().getAssets().open(assetPath);
            }
        });
    }

    /**
     * Shows the image file at filePath.
     */
    public void displayImage(final String filePath) {
        if (filePath == null) {
            clear();
            return;
        }
        show("file://" + filePath, new Opener() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(filePath);
            }
        });
    }

    /**
     * Shows the bitmap drawable resource resId.
     */
    public void displayResourceImage(final int resId) {
        show("res://" + resId, new Opener() {
            @Override
            public InputStream open() throws IOException {
                return getResources().openRawResource(resId);
            }
        });
    }

    public void setShowGifFlag(int drawableRes) {
        try {
            gifFlagDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        } catch (Resources.NotFoundException e) {
            gifFlagDrawable = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showingGif && gifFlagDrawable != null) {
            int right = getWidth() - getPaddingRight();
            int bottom = getHeight() - getPaddingBottom();
            int w = gifFlagDrawable.getIntrinsicWidth();
            int h = gifFlagDrawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                // No intrinsic size (e.g. a colour): a quarter of the shorter side.
                w = h = Math.min(getWidth(), getHeight()) / 4;
            }
            gifFlagDrawable.setBounds(right - w, bottom - h, right, bottom);
            gifFlagDrawable.draw(canvas);
        }
    }

    /** Opens a fresh stream over the image each time it is called. */
    private interface Opener {
        InputStream open() throws IOException;
    }

    private void show(String key, Opener opener) {
        stopAnimation();
        showingGif = false;

        boolean gif;
        try {
            gif = isGif(opener);
        } catch (IOException | RuntimeException e) {
            // Missing asset, file or resource: leave the view empty.
            clear();
            return;
        }

        if (gif && options.decodeGifImage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Drawable animated = decodeAnimated(opener);
            if (animated != null) {
                setImageDrawable(animated);
                ((Animatable) animated).start();
                showingGif = true;
                invalidate();
                return;
            }
        }

        // Still image, or the first frame of a GIF.
        Sketch sketch = Sketch.with(getContext());
        Bitmap bitmap = sketch.getCachedBitmap(key);
        if (bitmap == null) {
            bitmap = decodeBitmap(opener);
            if (bitmap != null) {
                sketch.putCachedBitmap(key, bitmap);
            }
        }
        if (bitmap == null) {
            clear();
            return;
        }
        setImageBitmap(bitmap);
        showingGif = gif;
        invalidate();
    }

    private void clear() {
        stopAnimation();
        showingGif = false;
        setImageDrawable(null);
        invalidate();
    }

    private void stopAnimation() {
        Drawable current = getDrawable();
        if (current instanceof Animatable) {
            ((Animatable) current).stop();
        }
    }

    /** True when the data starts with the GIF signature "GIF8". */
    private static boolean isGif(Opener opener) throws IOException {
        InputStream in = opener.open();
        try {
            byte[] head = new byte[4];
            int n = 0;
            while (n < head.length) {
                int read = in.read(head, n, head.length - n);
                if (read < 0) {
                    break;
                }
                n += read;
            }
            return n == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } finally {
            closeQuietly(in);
        }
    }

    private static Bitmap decodeBitmap(Opener opener) {
        InputStream in = null;
        try {
            in = opener.open();
            return BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** Returns the GIF as an AnimatedImageDrawable (not yet started), or null when that fails. */
    @TargetApi(Build.VERSION_CODES.P)
    private static Drawable decodeAnimated(Opener opener) {
        InputStream in = null;
        try {
            in = opener.open();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            ImageDecoder.Source source = ImageDecoder.createSource(ByteBuffer.wrap(out.toByteArray()));
            Drawable drawable = ImageDecoder.decodeDrawable(source);
            return drawable instanceof AnimatedImageDrawable ? drawable : null;
        } catch (IOException | RuntimeException | LinkageError e) {
            // Includes missing native support (e.g. under Robolectric).
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
