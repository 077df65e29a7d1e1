/*
 * Clips its normal image drawing to the largest circle centred in the view, then restores the
 * canvas so later drawing on it is not clipped.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the image is drawn clipped to the largest circle that fits the view.
 */
public class CircularImage extends ImageView {
	/**
	 * One Path is reused on every draw instead of being allocated in onDraw.
	 */
	private Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		path.reset();
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
