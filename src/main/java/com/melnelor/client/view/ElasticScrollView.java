/*
 * Each touch event is handled here and then passed on to ScrollView. When the view is scrolled to
 * the top or bottom, a drag re-lays out the first child by half the finger's movement, and its
 * untouched bounds are saved in normal. On release or cancel the child is put back and animated
 * from its offset.
 */
package com.melnelor.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 有弹性的ScrollView：滚到顶部或底部后继续拖动，内容跟着手指移动一半的距离，松手后弹回原位
 */
public class ElasticScrollView extends ScrollView {

	private View inner;
	private float lastY;
	private Rect normal = new Rect();

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child moves; with no child, inner stays null and touches go straight to
		// ScrollView.
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves up, e.g. lastY 500 and now 480 give 20, and the
				// child shifts up 10. A delta of 1 shifts it by 0.
				int deltaY = (int) (lastY - ev.getY());
				lastY = ev.getY();
				int scrollY = getScrollY();
				// When the content is shorter than the view, the right side is at most 0, so every
				// drag counts as overpull.
				if (scrollY == 0 || scrollY >= inner.getMeasuredHeight() - getHeight()) {
					// Bounds are saved only at the first overpull step, so normal keeps the
					// resting position and not a shifted one.
					if (normal.isEmpty()) {
						normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
					}
					inner.layout(inner.getLeft(), inner.getTop() - deltaY / 2, inner.getRight(),
							inner.getBottom() - deltaY / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!normal.isEmpty()) {
					// The layout resets at once, and the animation starts at the current offset
					// and goes to 0, so the child appears to slide back.
					TranslateAnimation back = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
					back.setDuration(200);
					inner.startAnimation(back);
					inner.layout(normal.left, normal.top, normal.right, normal.bottom);
					// An empty rect marks that no overpull is pending for the next release.
					normal.setEmpty();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
