// Stand-in for com.github.aakira.expandablelayout.ExpandableRelativeLayout (expandable-layout, not
// served here): only the members the app calls, without animation.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Starts collapsed. Collapsed, the layout is GONE, so it takes no height and its content is not
 * shown; expanded, it is VISIBLE with its children as they are.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded = false;

    public ExpandableRelativeLayout(Context context) {
        this(context, null);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        applyState();
    }

    public void collapse() {
        expanded = false;
        applyState();
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void applyState() {
        setVisibility(expanded ? View.VISIBLE : View.GONE);
        requestLayout();
    }
}
