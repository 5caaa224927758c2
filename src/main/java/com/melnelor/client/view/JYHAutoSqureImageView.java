/*
 * An ImageView subclass whose three constructors only forward to ImageView, so it measures and
 * draws exactly as a plain ImageView, including when inflated from XML.
 */
package com.melnelor.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JYHAutoSqureImageView extends ImageView {

	public JYHAutoSqureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JYHAutoSqureImageView(Context context) {
		super(context);
	}

	public JYHAutoSqureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
