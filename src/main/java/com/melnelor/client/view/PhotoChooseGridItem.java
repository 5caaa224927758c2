package com.melnelor.client.view;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A picture cell of the photo chooser's grid (PhotoChooseAdappter).
 */
public class PhotoChooseGridItem extends RelativeLayout {

	public PhotoChooseGridItem(Context context) {
		super(context);
	}
}
