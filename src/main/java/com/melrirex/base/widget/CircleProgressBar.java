/*
 * A text view that draws a circular progress ring behind its own text, or a filled pie when the
 * stroke would be wider than the circle. The constructor reads colours, stroke width and the
 * progress range from XML attributes, falling back to fixed defaults, and builds the two paints
 * once. onDraw works out the geometry again on every frame from the measured size. It draws the
 * full background circle, then the progress arc, then the text. setProgress redraws at once;
 * setMaxProgress waits for the next redraw.
 */
package com.melrirex.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melrirex.base.R;

public class CircleProgressBar extends AppCompatTextView {

    public int progressStartColor;
    public int progressEndColor;
	public int progressBackColor;
    public float progressWidth = 30;
    public int progress = 10;
    public int maxProgress = 100;
	public int minProgress = 0;

    public RectF backRect;
    public RectF progressRect;
    public Paint progressPaint;
	public Paint backPaint;
    
    /**
     * Set again at the start of every onDraw from progressWidth and radius, so a value assigned
     * from outside does not last.
     */
    public boolean filled = false;//实心模式
    
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
		
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
	   
        progressStartColor = Color.parseColor("#17BB89");
        progressEndColor = Color.parseColor("#05B1A5");
        progressBackColor = Color.parseColor("#80cc33");

        // Any attribute missing from the XML keeps the default set above, and the finally block
        // recycles the TypedArray even if a read throws.
        try {
            progressStartColor = arr.getColor(R.styleable.CircleProgressBar_cp_progressStartColor, progressStartColor);
            progressEndColor = arr.getColor(R.styleable.CircleProgressBar_cp_progressEndColor, progressEndColor);
            progressBackColor = arr.getColor(R.styleable.CircleProgressBar_cp_progressBackColor,progressBackColor);
            progressWidth = arr.getDimension(R.styleable.CircleProgressBar_cp_progressWidth, progressWidth);
			minProgress = arr.getInteger(R.styleable.CircleProgressBar_cp_minProgress,minProgress);
            maxProgress = arr.getInteger(R.styleable.CircleProgressBar_cp_maxProgress, maxProgress);
			progress = arr.getInteger(R.styleable.CircleProgressBar_cp_progress,progress);

        } finally {
            arr.recycle();
        }

        progressPaint = new Paint();
		backPaint = new Paint();
        progressPaint.setAntiAlias(true);
		backPaint.setAntiAlias(true);

        // The gradient goes white, start colour, end colour around the fixed point (0, 360); with
        // null positions the three colours are spaced evenly.
        SweepGradient shader = new SweepGradient(0,360,new int[]{Color.WHITE, progressStartColor, progressEndColor},null);
        progressPaint.setShader(shader);
        progressPaint.setColor(progressStartColor);
		backPaint.setColor(progressBackColor);

        backRect = new RectF();
        progressRect = new RectF();
    }
	
	/**
     * 返回进度的最大值
     */
    public int getMaxProgress() {
        return maxProgress;
    }


    /**
     * 绘制进度
     */
    @Override
    public void onDraw(Canvas canvas) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The radius comes from the shorter side, so a 200x120 view gets radius 60.
        float radius = (width < height ? width : height) / 2f;
        int centerX = width / 2;
        int centerY = height / 2;

        // Ring mode applies only while the rounded stroke is narrower than the radius. With stroke
        // 30 and radius 60, the radius drops to 45, so the stroke covers 30..60 and stays inside
        // the view. A stroke of 60 or more switches to fill.
        if(Math.round(progressWidth) < radius){
            filled = false;//空心模式
            progressPaint.setStyle(Paint.Style.STROKE);
			backPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeWidth(progressWidth);
			backPaint.setStrokeWidth(progressWidth);
            radius -= progressWidth / 2;
        } else {
            filled = true;//实心模式
            progressPaint.setStyle(Paint.Style.FILL);
			backPaint.setStyle(Paint.Style.FILL);
        }

        // Both rects always share the same bounds, so the progress arc lies exactly over the
        // background circle.
        backRect.left = progressRect.left = centerX - radius;
        backRect.top = progressRect.top = centerY - radius;
        backRect.right = progressRect.right = centerX + radius;
        backRect.bottom = progressRect.bottom = centerY + radius;

        // In filled mode useCenter is true, so the arcs become pie wedges instead of strokes.
        canvas.drawArc(backRect, 0, 360 ,filled, backPaint);
        //绘制进度
        if(progress > minProgress && progress <= maxProgress) {
            // The arc starts at 12 o'clock (-90) and sweeps clockwise. For example, min 0, max 100
            // and progress 25 give 0.25 * 360 = 90 degrees.
            canvas.drawArc(progressRect, -90, (progress - minProgress) / (float) (maxProgress-minProgress) * 360, filled, progressPaint);
        }

        // Called last so the text is painted over the arcs.
        super.onDraw(canvas);
    }

    /**
     * 更新进度
     *
     * @param progress 进度值
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 修改圆弧的最大值
     */
    public void setMaxProgress(int maxProgress) {
        // There is no invalidate here, so a new maximum appears only when something else triggers
        // a redraw.
        this.maxProgress = maxProgress;
    }

}
