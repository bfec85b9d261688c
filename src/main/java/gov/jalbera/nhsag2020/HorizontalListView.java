/*
 * A HorizontalScrollView with only the AttributeSet constructor, so it is built by inflating a
 * layout.
 */
package gov.jalbera.nhsag2020;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontally scrolling view; touch and fling move its scroll position.
 */
public class HorizontalListView extends HorizontalScrollView {
    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
