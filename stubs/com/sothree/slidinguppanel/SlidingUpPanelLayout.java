/* Stand-in for the SlidingUpPanel library (only an API-incompatible version is served): a layout of two children, the
 * main content filling it and a panel that is collapsed at the bottom (its first part shown), expanded over everything,
 * or hidden. State changes are immediate. */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final int COLLAPSED = 0, EXPANDED = 1, HIDDEN = 2;
    private static final int COLLAPSED_DP = 68;
    private int state = COLLAPSED;
    private PanelSlideListener listener;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void expandPanel() {
        setState(EXPANDED);
    }

    public void collapsePanel() {
        setState(COLLAPSED);
    }

    /** Brings a hidden panel back, collapsed. */
    public void showPanel() {
        if (state == HIDDEN) setState(COLLAPSED);
    }

    public void hidePanel() {
        setState(HIDDEN);
    }

    private void setState(int newState) {
        View panel = getChildAt(1);
        if (newState == state || panel == null) return;
        state = newState;
        panel.setVisibility(state == HIDDEN ? GONE : VISIBLE);
        requestLayout();
        if (listener == null) return;
        if (state == HIDDEN) {
            listener.onPanelHidden(panel);
            return;
        }
        listener.onPanelSlide(panel, state == EXPANDED ? 1f : 0f);
        if (state == EXPANDED) listener.onPanelExpanded(panel);
        else listener.onPanelCollapsed(panel);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Touches on the panel must not fall through to the content under it.
        if (getChildCount() > 1) getChildAt(1).setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View content = getChildAt(0), panel = getChildAt(1);
        if (content != null) content.layout(0, 0, width, height);
        if (panel == null) return;
        int top = state == EXPANDED ? 0 : state == COLLAPSED ? height - collapsedHeight(panel) : height;
        panel.layout(0, top, width, top + height);
    }

    /** The height of the panel's first child, or 68dp when it has none or it is empty or fills the panel. */
    private int collapsedHeight(View panel) {
        View first = panel instanceof ViewGroup ? ((ViewGroup) panel).getChildAt(0) : null;
        int h = first != null ? first.getMeasuredHeight() : 0;
        return h > 0 && h < getMeasuredHeight() ? h : Math.round(COLLAPSED_DP * getResources().getDisplayMetrics().density);
    }
}
