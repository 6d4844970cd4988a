/*
 * A view that always measures to the system status bar height and fills itself with a single
 * background colour; its width follows the normal measure rules. Both constructors take the colour
 * from the bg attribute, falling back to a colour resource.
 */
package com.melrirex.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.melrirex.base.R;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarHeightView extends View {
	
	/**
	 * Stays in use only when no attributes are given.
	 */
	public int backgroundColor = Color.WHITE;
	public int statusBarHeight;
	
	public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
		applyAttributes(attrs);
    }
	
	public StatusBarHeightView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
		applyAttributes(attrs);
	}
	
	/**
	 * Final, so subclasses cannot change what runs inside the constructors.
	 */
	public final void applyAttributes(AttributeSet attrs){
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(
                    attrs, R.styleable.StatusBarHeightView);
			backgroundColor = ta.getColor(R.styleable.StatusBarHeightView_bg,getResources().getColor(R.color.status_bar_def_color));
            ta.recycle();
        }

		setBackgroundColor(backgroundColor);

    }


    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }
	
	/**
	 * The height spec is ignored even when it is EXACTLY, so layout_height has no effect on this
	 * view.
	 */
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the system status bar height
        statusBarHeight = BarUtils.getStatusBarHeight();
		// getDefaultSize uses the spec size for AT_MOST and EXACTLY, and the suggested minimum for
		// UNSPECIFIED.
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        
        // Report our final dimensions.
        setMeasuredDimension(w, statusBarHeight);
        // Runs on every measure pass and discards any padding set in XML or code.
        setPadding(0,0,0,0);
    }
}
