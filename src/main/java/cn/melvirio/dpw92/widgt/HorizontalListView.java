/*
 * Lays every adapter item side by side in one row and scrolls by moving the children, not by
 * scrolling the view. offsetX records how far the row has moved left, and onLayout places the
 * children from the left padding minus offsetX. A drag shifts the children directly. The view only
 * takes over a gesture once it moves sideways beyond the touch slop, so taps still reach the
 * items.
 */
package cn.melvirio.dpw92.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向的列表: every item of the adapter is laid out left to right and the row is dragged
 * sideways. Items are not recycled, so it is meant for short lists. Item clicks are left to the
 * item views' own listeners.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * 已经向左滑过的距离
	 */
	private int offsetX;
	private float downX;
	private float lastX;
	private int touchSlop;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter starts at the left edge and rebuilds all children; fillViews reads its
		// count, so the adapter must not be null.
		this.adapter = adapter;
		offsetX = 0;
		fillViews();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillViews() {
		// The InLayout variants change children without a layout pass per child; requestLayout
		// afterwards measures and places them all at once.
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convert view is passed, so every item view is built anew on each fill.
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int totalWidth = 0;
		int maxHeight = 0;
		int vertical = getPaddingTop() + getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is unbounded so each child takes its natural width, while the height follows
			// this view's height spec minus the vertical padding.
			int childWidthSpec = getChildMeasureSpec(
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// offsetX is clamped again here because child widths or this view's width may have changed
		// since the last drag.
		offsetX = Math.max(0, Math.min(offsetX, maxOffset()));
		int left = getPaddingLeft() - offsetX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	private int maxOffset() {
		int totalWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			totalWidth += getChildAt(i).getMeasuredWidth();
		}
		// Example: three 200px items with no padding in a 450px-wide view give 600 - 450 = 150px
		// of scroll; a row narrower than the view gives 0.
		return Math.max(0, totalWidth - getWidth());
	}

	private void scrollByX(int dx) {
		int newOffset = Math.max(0, Math.min(offsetX + dx, maxOffset()));
		int d = newOffset - offsetX;
		if (d != 0) {
			offsetX = newOffset;
			for (int i = 0; i < getChildCount(); i++) {
				// Moving the children directly avoids a relayout during a drag; a later onLayout
				// rebuilds the same positions from offsetX.
				getChildAt(i).offsetLeftAndRight(-d);
			}
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向拖动超过一定距离才拦截, 否则点击交给条目
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				lastX = ev.getX();
				// Once intercepted, the rest of the gesture goes to onTouchEvent, and this call
				// stops parents from taking it back.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			lastX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left makes dx positive, which raises offsetX and moves the content
			// left.
			int dx = (int) (lastX - ev.getX());
			if (dx != 0) {
				getParent().requestDisallowInterceptTouchEvent(true);
				scrollByX(dx);
				// lastX moves by exactly the integer dx that was used, so the fraction cut off by
				// the cast carries over to the next move.
				lastX -= dx;
			}
			break;
		}
		// Always returning true keeps the gesture coming to this view after ACTION_DOWN.
		return true;
	}
}
