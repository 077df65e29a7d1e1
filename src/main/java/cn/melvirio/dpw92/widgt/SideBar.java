/*
 * Draws the index letters in equal rows down the view and maps a touch's y to a row. While touched
 * it shades the background and reddens the chosen letter; a release clears both. The listener
 * hears a letter only when the row changes.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧的字母索引条, A-Z 和 #. A touch reports the letter under the finger, once per change.
 */
public class SideBar extends View {
	/**
	 * Letter order matches PinyinComparator, with "#" last.
	 */
	private static final String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * 选中的字母, -1 没有
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each letter gets an equal share of the height; the text is 80% of the row or of the
		// width, whichever is smaller.
		float singleHeight = getHeight() * 1f / b.length;
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? Color.rgb(222, 32, 32) : Color.rgb(67, 67, 67));
			// Subtracting half of ascent plus descent puts the middle of the glyph on the middle
			// of the row.
			float y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(b[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: on a 540 px bar a touch at y = 100 gives 100/540*27 = 5, so "F"; rows outside
		// 0..26 are ignored below.
		int c = (int) (event.getY() / getHeight() * b.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			break;
		default:
			setBackgroundColor(Color.argb(0x33, 0, 0, 0));
			if (c != choose && c >= 0 && c < b.length) {
				choose = c;
				// The listener must be set before the first touch.
				onTouchingLetterChangedListener.onTouchingLetterChanged(b[c]);
				invalidate();
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
