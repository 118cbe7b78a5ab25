/*
 * Frame layout that lets an outside listener see touch events on their way to its child views
 * without taking them. The listener is called from the intercept hook, which always returns false,
 * so children receive events as usual.
 */
package app.velrabex.amazing.statussaver.velrabex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchInterceptView extends FrameLayout {
    public View.OnTouchListener interceptListener;

    public TouchInterceptView(Context context) {
        super(context);
    }

    public TouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The listener's return value is ignored, so it cannot consume the event. With no listener
        // set, the view acts as a plain FrameLayout.
        if (interceptListener != null) {
            interceptListener.onTouch(this, event);
        }
        return false; // This ensures normal touch flow continues
    }

    public void setOnInterceptTouchListener(OnTouchListener listener) {
        this.interceptListener = listener;
    }
}
