// Stand-in for GPUImage's view (an OpenGL renderer, which cannot run here): a FrameLayout whose
// ImageView child shows the bitmap given to setImage unchanged. The filter is only kept, and
// capture() returns a copy of the shown bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {

    private final ImageView imageView;
    private Bitmap bitmap;
    private volatile GPUImageFilter filter;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    /** May be called from a background thread: the filter is only stored. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        postInvalidate();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** A copy of the shown bitmap, or null when none was set. */
    public Bitmap capture() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
