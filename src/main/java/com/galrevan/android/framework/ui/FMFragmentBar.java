/*
 * Lays out a horizontal, vertically centered bar whose title takes all the width the buttons
 * leave. The constructor adds the title and a hidden right button, and setLeftButton later inserts
 * a left button before them.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bar above a fragment: a left button, the title and a right button.
 */
public class FMFragmentBar extends LinearLayout {
	private FMButton leftButton = null;
	private FMButton rightButton = null;
	private TextView titleTextView = null;

	public FMFragmentBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		titleTextView = new TextView(context);
		titleTextView.setGravity(Gravity.CENTER);
		addView(titleTextView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		rightButton = new FMButton(context);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		rightButton.setVisibility(View.INVISIBLE);
		addView(rightButton);
	}

	/**
	 * A button without a title reads "返回".
	 */
	public FMButton createFragmentButton(String title, View.OnClickListener listener) {
		FMButton button = new FMButton(getContext());
		button.setText(title == null ? "返回" : title);
		button.setOnClickListener(listener);
		return button;
	}

	public void setLeftButton(FMButton button) {
		// Removing the old button first keeps a single left button at index 0.
		if (leftButton != null)
			removeView(leftButton);
		leftButton = button;
		addView(button, 0);
	}

	public FMButton getLeftButton() {
		return leftButton;
	}

	public FMButton getRightButton() {
		return rightButton;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}
}
