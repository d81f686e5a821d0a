/*
 * Builds a PopupWindow from a layout resource and dims the activity behind it while it is visible.
 * The Builder collects the layout, size, animation, dim level and a binding callback, and create()
 * puts them into a new instance. The callback runs inside create(), before anything is shown, so
 * it can find child views and attach listeners. Both show methods call the platform show first and
 * only then lower the window alpha. Dimming needs the Context to be an Activity; with any other
 * Context the popup still shows, just without dimming.
 */
package com.alsavo.cropproduct.alsavo_frame.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup built from a layout. The Builder inflates the layout and hands the inflated view, with
 * the layout id, to a ViewInterface to bind it. While shown, the activity behind is dimmed to the
 * background level (1.0 = not dimmed); dismissing restores it. Touching outside dismisses it.
 */
public class CommonPopupWindow extends PopupWindow {

    /**
     * Kept so setWindowAlpha can reach the hosting activity's window.
     */
    private final Context context;
    /**
     * Only set by Builder.create; left at 1.0, showing the popup changes nothing behind it.
     */
    private float backGroundLevel = 1.0f;

    private CommonPopupWindow(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The alpha is lowered only after the platform call returns, so the activity is not dimmed
        // if showing fails.
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        setWindowAlpha(backGroundLevel);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Always resets to 1.0 rather than undoing the last level, so any earlier dim is cleared.
        setWindowAlpha(1.0f);
    }

    private void setWindowAlpha(float alpha) {
        // An application or service context has no activity window to dim, so the call is skipped.
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // This alpha applies to the whole activity window; a level of 0.5 draws the activity at
        // half opacity behind the popup.
        params.alpha = alpha;
        window.setAttributes(params);
    }

    /**
     * Binds the popup's inflated view.
     */
    public interface ViewInterface {
        /**
         * position is the value given to setViewOnclickListener, passed back unchanged so one
         * callback can tell several popups apart.
         */
        void getChildView(View view, int layoutResId, int position);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        private float backGroundLevel = 1.0f;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * -1 is a marker meaning keep PopupWindow's default animation; create() only applies other
         * values.
         */
        private int animationStyle = -1;
        private ViewInterface listener;
        private int position;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        /**
         * 设置背景颜色，0.0-1.0: the alpha of the activity behind while the popup shows.
         */
        public Builder setBackGroundLevel(float level) {
            this.backGroundLevel = level;
            return this;
        }

        /**
         * Pixel sizes, or ViewGroup.LayoutParams constants such as WRAP_CONTENT and MATCH_PARENT.
         */
        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener, int position) {
            this.listener = listener;
            this.position = position;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow popupWindow = new CommonPopupWindow(context);
            // setView must be called first; the default id 0 is not a valid layout, so inflation
            // would throw.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            popupWindow.setContentView(view);
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
            if (animationStyle != -1) {
                popupWindow.setAnimationStyle(animationStyle);
            }
            popupWindow.backGroundLevel = backGroundLevel;
            // A non-null background lets the popup handle touches outside it on older platform
            // versions; being transparent, it stays invisible.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
            // Focus lets the popup take key events, so Back dismisses it before it reaches the
            // activity.
            popupWindow.setFocusable(true);
            if (listener != null) {
                // The content view and size are already set here, but the popup is not yet shown.
                listener.getChildView(view, layoutResId, position);
            }
            return popupWindow;
        }
    }
}
