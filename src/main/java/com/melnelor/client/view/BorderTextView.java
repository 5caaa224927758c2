/*
 * A TextView that draws a rectangular outline in a colour given at construction, then draws its
 * normal text on top.
 */
package com.melnelor.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

public class BorderTextView extends TextView {

	private Paint paint = new Paint();
	
	public BorderTextView(Context context, int color) {
		super(context);
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outline sits one pixel inside each edge; drawing it before super.onDraw keeps the
		// text above the lines.
		canvas.drawLine(1, 1, getWidth()-1, 1, paint);
		canvas.drawLine(1, 1, 1, getHeight()-1, paint);
		canvas.drawLine(getWidth()-1, 1, getWidth()-1, getHeight()-1, paint);
		canvas.drawLine(1, getHeight()-1, getWidth()-1, getHeight()-1, paint);
		super.onDraw(canvas);
	}
}
