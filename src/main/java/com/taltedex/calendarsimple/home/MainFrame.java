/*
 * RelativeLayout that, on every size change, forwards the new and old sizes to the optional
 * listener and then saves the new width and height through StatusBarUtils.saveScreenSize.
 */
package com.taltedex.calendarsimple.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taltedex.calendarsimple.util.StatusBarUtils;

public class MainFrame extends RelativeLayout {

    public MainFrame(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
        StatusBarUtils.saveScreenSize(getContext(), w, h);
    }

    /**
     * Public field assigned directly; when it is null, only the size is saved.
     */
    public MainFrame.SizeChangeListener listener;

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface SizeChangeListener {
        public void onSizeChanged(int w,int h,int oldw,int oldh);
    }
}
