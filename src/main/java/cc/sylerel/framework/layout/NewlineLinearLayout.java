/*
 * Flow layout. onMeasure and onLayout walk the visible children in the same order with the same
 * wrap rule. Each child goes right of the previous one, and a new row starts when it would pass
 * the available width. A row is as tall as its tallest child, and padding and margins are not
 * applied when placing children.
 */
package cc.sylerel.framework.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局: 子View从左到右排列, 一行放不下时换到下一行
 */
public class NewlineLinearLayout extends ViewGroup {

    public NewlineLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wraps only if the row already holds something (x > 0), so an over-wide child
            // still gets its own row. With an UNSPECIFIED width everything stays on one row.
            // Example: max 100 and widths 60 then 50; 60+50 > 100, so the second child starts row
            // two.
            if (!unbounded && x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // Height is the finished rows plus the current row.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l, x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // This test must match onMeasure's, but here the width is the final size the parent
            // assigned.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
