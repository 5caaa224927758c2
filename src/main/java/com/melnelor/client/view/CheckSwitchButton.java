package com.melnelor.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The login screen's show-password switch: the same on/off switch as the settings screens'.
 */
public class CheckSwitchButton extends SwitchButton {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
