/*
 * A Button that has only the Context constructor, so it is built from code.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.widget.Button;

public class FMButton extends Button {
	public FMButton(Context context) {
		super(context);
	}
}
