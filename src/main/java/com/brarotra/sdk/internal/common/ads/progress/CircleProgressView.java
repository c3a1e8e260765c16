/*
 * Draws a circular progress ring: a full circle in the current color with its alpha scaled by
 * trackAlpha, and an arc on top covering progress/max of a turn. The view always measures itself
 * square, and onMeasure also computes the arc bounds from the stroke width. Progress can be set
 * directly or animated by an ObjectAnimator that drives setProgress by property name.
 */
package com.brarotra.sdk.internal.common.ads.progress;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class CircleProgressView extends View {

  private float strokeWidth = 4.f;
  private Paint trackPaint;
  private Paint progressPaint;
  private RectF arcBounds;

  private float progress = 0.f;
  private int min = 0;
  private int max = 100;
  /**
   * Canvas angles run clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
   */
  private int startAngle = -90;
  private int color = Color.DKGRAY;
  private float trackAlpha = 0.3f;

  public CircleProgressView( Context context ) {
    super( context );
    initPaints( context );
  }

  public float getStrokeWidth() {
    return strokeWidth;
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    trackPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeWidth(strokeWidth);

    // requestLayout is needed because arcBounds is recomputed only in onMeasure, where it is inset
    // by half the stroke.
    invalidate();
    requestLayout();
  }

  public float getProgress() {
    return progress;
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  public int getMin() {
    return min;
  }

  public void setMin(int min) {
    this.min = min;
    invalidate();
  }

  public int getMax() {
    return max;
  }

  public void setMax(int max) {
    this.max = max;
    invalidate();
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
    trackPaint.setColor(withAlpha(color, trackAlpha));
    progressPaint.setColor(color);
    invalidate();
    requestLayout();
  }

  private void initPaints( Context context){
    arcBounds = new RectF();

    trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    trackPaint.setColor(withAlpha(color, trackAlpha));
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(strokeWidth);

    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(color);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.drawOval(arcBounds, trackPaint);

    // The sweep is progress as a share of max; progress 2 with max 4 gives 360 * 2 / 4 = 180
    // degrees, a half ring.
    float sweepAngle = 360.0F * progress / max;
    canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int dw = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    int dh = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    // The smaller side keeps the ring round; for 100 by 80 the view becomes 80 by 80, and with
    // stroke 4 the bounds run from 2 to 78 so the whole stroke stays inside.
    int size = Math.min(dw, dh);
    setMeasuredDimension(size, size);
    arcBounds.set( 0.f + strokeWidth/ 2.0f, 0.f + strokeWidth/ 2.0f,
        size - strokeWidth/2.0f, size - strokeWidth/2.0f);
  }

  public int withAlpha(int color, float alpha){
    // Scales the existing alpha instead of replacing it; an opaque color with alpha 0.3 gives
    // round(255 * 0.3) = 77.
    return Color.argb(Math.round(Color.alpha(color) * alpha),
        Color.red(color),
        Color.green(color),
        Color.blue(color));
  }

  public void setProgressWithAnimation(float progress){
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      try{
        // The animator reaches setProgress and getProgress through the name "progress", so
        // renaming them stops the animation; it runs from the current progress to the target over
        // 700 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration (700);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start ();
      }catch(Throwable ex){

      }
    }else{
      setProgress(progress);
    }
  }

}
