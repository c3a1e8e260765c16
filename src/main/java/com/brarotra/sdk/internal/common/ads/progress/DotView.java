/*
 * Draws one anti-aliased circle in a single color, as an outline, a solid disc or both, depending
 * on type. The circle's size comes from diameter, which starts at 50 px as the preferred size
 * during measurement. Every size change replaces it with the smaller side, so the circle fills the
 * short side from the top-left corner.
 */
package com.brarotra.sdk.internal.common.ads.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class DotView extends View {
  private float diameter = 50.f;
  private Paint paint;
  private float strokeWidth = 1.f;
  // 0 - stroke, 1 - fill, 2 - fill and stroke
  private int type = 0;
  private int color = Color.WHITE;

  public DotView(Context context) {
    super(context);
    initPaint( context );
  }

  public void setColor(int color) {
    this.color = color;
    invalidate();
    requestLayout();
  }

  public void setStrokeWidth(float strokeWidth) {
    this.strokeWidth = strokeWidth;
    paint.setStrokeWidth( this.strokeWidth );
    invalidate();
  }

  public void setType(int type) {
    this.type = type;
    paint.setStyle( styleForType( type ) );
    invalidate();
    requestLayout();
  }

  private void initPaint( Context context ) {
    paint = new Paint();
    paint.setStyle( styleForType( type ) );
    paint.setStrokeWidth( strokeWidth );
  }

  @Override protected void onDraw( Canvas canvas ) {
    super.onDraw( canvas );

    // Color and anti-aliasing are applied here on each draw, not when they are set.
    paint.setAntiAlias( true );
    paint.setColor( color );

    float radius = diameter / 2.f;
    // For the stroke types, the radius shrinks by strokeWidth so the outline, which is centered on
    // the path, stays inside; diameter 32 with stroke 1 draws radius 15. Any type other than 0, 1
    // or 2 draws nothing.
    switch ( type ) {
      case 0:
        canvas.drawCircle( radius, radius, radius - strokeWidth, paint );
        break;
      case 1:
        canvas.drawCircle( radius, radius, radius, paint );
        break;
      case 2:
        canvas.drawCircle( radius, radius, radius - strokeWidth, paint );
        break;
    }
  }

  @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
    super.onMeasure( widthMeasureSpec, heightMeasureSpec );

    int widthMode = MeasureSpec.getMode( widthMeasureSpec );
    int widthSize = MeasureSpec.getSize( widthMeasureSpec );
    int heightMode = MeasureSpec.getMode( heightMeasureSpec );
    int heightSize = MeasureSpec.getSize( heightMeasureSpec );

    int width;
    int height;

    // Unconstrained sizes take the diameter, so before the first size change an AT_MOST of 100
    // gives 50 and an AT_MOST of 40 gives 40.
    switch ( widthMode ) {
      //Must be this size
      case MeasureSpec.EXACTLY:
        width = widthSize;
        break;
      //Can't be bigger than...
      case MeasureSpec.AT_MOST:
        width = (int) Math.min( diameter, widthSize );
        break;
      //Be whatever you want
      default:
        width = (int) diameter;
        break;
    }

    switch ( heightMode ) {
      //Must be this size
      case MeasureSpec.EXACTLY:
        height = heightSize;
        break;
      //Can't be bigger than...
      case MeasureSpec.AT_MOST:
        height = (int) Math.min( diameter, heightSize );
        break;
      //Be whatever you want
      default:
        height = (int) diameter;
        break;
    }

    setMeasuredDimension( width, height );
  }

  @Override protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
    super.onSizeChanged( w, h, oldw, oldh );
    // A 32 by 40 view gets diameter 32, and onDraw centers the circle at (16, 16).
    diameter = Math.min( w, h );
  }

  private Paint.Style styleForType( int type ) {
    switch ( type ) {
      case 0:
        return Paint.Style.STROKE;
      case 1:
        return Paint.Style.FILL;
      case 2:
        return Paint.Style.FILL_AND_STROKE;
      default:
        return Paint.Style.STROKE;
    }
  }
}
