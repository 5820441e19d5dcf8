/*
 * Freehand drawing view: touch events extend one Path. Each redraw first paints an off-screen
 * bitmap to the screen and then strokes the whole path into that bitmap, so a new segment shows up
 * on the following draw pass. onMeasure replaces the bitmap and its canvas on every measure.
 * Because the path is kept and redrawn in full on each pass, the new bitmap regains all strokes on
 * the next draw.
 */
package com.pelrizo.android.core.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class CanvasView extends View {

  /**
   * Last touch coordinates; -100 is the value before any touch.
   */
  private float down_x = -100;
  private float down_y = -100;
  private float move_x = -100;
  private float move_y = -100;
  /**
   * Size from the last measure, used to allocate the bitmap.
   */
  private int width, height;
  /**
   * Off-screen image holding the strokes; bitmapCanvas draws into it and onDraw copies it to the
   * screen.
   */
  private Bitmap bitmap;
  private Paint mPaint = new Paint();
  private Canvas bitmapCanvas;
  private Paint mPaintPen;
  private Path mPath;

  public CanvasView(Context context) {
    super(context);
    mPaint.setColor(Color.WHITE);
    // Black, 5-pixel, round-capped and round-joined stroke used for the signature line.
    mPaintPen = new Paint();
    mPaintPen.setAntiAlias(true);
    mPaintPen.setColor(Color.BLACK);
    mPaintPen.setStrokeWidth(5);
    mPaintPen.setStyle(Paint.Style.STROKE);
    mPaintPen.setStrokeCap(Paint.Cap.ROUND);
    mPaintPen.setStrokeJoin(Paint.Join.ROUND);
    mPath = new Path();
  }

  /**
   * Same setup as the one-argument constructor, used when the view is inflated from layout XML.
   */
  public CanvasView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    mPaint.setColor(Color.WHITE);
    mPaintPen = new Paint();
    mPaintPen.setAntiAlias(true);
    mPaintPen.setColor(Color.BLACK);
    mPaintPen.setStrokeWidth(5);
    mPaintPen.setStyle(Paint.Style.STROKE);
    mPaintPen.setStrokeCap(Paint.Cap.ROUND);
    mPaintPen.setStrokeJoin(Paint.Join.ROUND);
    mPath = new Path();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    // When no height is given, for example an unspecified spec with a zero minimum, the full
    // screen height is used, because createBitmap rejects a zero size.
    if (height <= 0) {
      Log.e("onMeasure", "height<0");
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);
      height = dm.heightPixels;
    }
    setMeasuredDimension(width, height);
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmapCanvas = new Canvas(bitmap);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawBitmap(bitmap, 0, 0, mPaint);
    // Runs after the bitmap was drawn to the screen, so segments added since the last pass appear
    // only on the next frame.
    bitmapCanvas.drawPath(mPath, mPaintPen);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        down_x = event.getX();
        down_y = event.getY();
        // Starts a new sub-path at the finger, so separate strokes are not joined.
        mPath.moveTo(down_x, down_y);
        invalidate();
        return true;

      case MotionEvent.ACTION_MOVE:
        move_x = event.getX();
        move_y = event.getY();
        // Each move adds a segment from the previous point and then restarts the sub-path at the
        // new point.
        mPath.lineTo(move_x, move_y);
        mPath.moveTo(move_x, move_y);
        invalidate();
        return true;

      // Other actions, including ACTION_UP, fall through to the default handling.
      default:
        return super.onTouchEvent(event);
    }
  }
}
