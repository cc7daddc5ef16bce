/*
 * Draws one node marker of a tree outline: a filled dot, or a square outline holding a minus or
 * plus sign, sized by depth. Vertical connector lines above and below the marker let stacked nodes
 * form a continuous trunk. Callers set icon, level and lastSibling, then call refresh to
 * re-measure and redraw.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TreeNode extends View
{
  public Paint paint;
  public boolean lastSibling;
  public int icon;
  public int level;
  /**
   * Marker half-widths in pixels for level indexes 0 to 3, converted from dp in init; at density 2
   * they are 13, 10, 7 and 6.
   */
  public int[] sizes = new int[4];
  public TreeNode(Context context)
  {
    super(context);
    init();
  }

  public TreeNode(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public TreeNode(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init();
  }
  public final void init()
  {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStrokeWidth(3f);
    paint.setColor(0xff666666);
    float d = getContext().getResources().getDisplayMetrics().density;
    sizes[0] = (int)(6.5f*d);
    sizes[1] = (int)(5f*d);
    sizes[2] = (int)(3.5f*d);
    sizes[3] = (int)(3f*d);
  }
  public void refresh()
  {
    requestLayout();
    invalidate();
  }
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Only EXACTLY specs are honored; wrap_content or unspecified sizes measure as 0, so the
    // layout must supply fixed or match_parent dimensions.
    int width = 0;
    int height = 0;
    int ww = MeasureSpec.getMode(widthMeasureSpec);
    int ws = MeasureSpec.getSize(widthMeasureSpec);
    if(ww == MeasureSpec.EXACTLY)
    {
      width = ws;
    }
    ww = MeasureSpec.getMode(heightMeasureSpec);
    ws = MeasureSpec.getSize(heightMeasureSpec);
    if(ww == MeasureSpec.EXACTLY)
    {
      height = ws;
    }
    setMeasuredDimension(width, height);
  }

  @Override
  public void onDraw(Canvas canvas)
  {
    int pl = getPaddingLeft();
    int pr = getPaddingRight();
    int pt = getPaddingTop();
    int pb = getPaddingBottom();
    int w = getWidth()-pl-pr;
    int h = getHeight()-pt-pb;
    float lx = pl + w/2;
    float ly = pt + h/2;

    int s = sizes[level];//按层级取图标半径
    // Sign arms reach 60% of the half-width, e.g. 13 gives (int)7.8 = 7, so they stay inside the
    // square.
    int is = (int)(s*0.6);
    // Icon 0 draws a dot; any other value draws a box with a minus, and 1 adds the vertical stroke
    // that turns it into a plus.
    if(icon==0)
    {
      //圆点
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(lx, ly, s, paint);
    }
    else
    {
      //方框
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawRect(lx-s, ly-s, lx+s, ly+s, paint);
      canvas.drawLine(lx-is, ly, lx+is, ly, paint);
      if(icon==1)
      {
        canvas.drawLine(lx, ly-is, lx, ly+is, paint);
      }
    }
    // Level index 0 draws no line from the view's top edge down to the marker.
    if(level != 0)
    {
      //垂直上线
      canvas.drawLine(lx, pt, lx, ly-s, paint);
    }
    // The line to the bottom edge carries the trunk on toward the next sibling; a last sibling
    // stops at its marker.
    if(!lastSibling)
    {
      //垂直下线
      canvas.drawLine(lx, ly+s, lx, pt+h, paint);
    }
  }

  public final int getIcon()
  {
    return icon;
  }

  public final void setIcon(int type)
  {
    this.icon = type;
  }

  public final boolean getLastSibling()
  {
    return lastSibling;
  }

  public final void setLastSibling(boolean ls)
  {
    lastSibling = ls;
  }

  public final int getLevel()
  {
    return level;
  }

  public final void setLevel(int l)
  {
    // Maps levels 1 to 4 to indexes 0 to 3; any other value, such as 0 or 5, falls back to index
    // 3, the smallest marker, which keeps sizes[level] in range.
    level = (l>0&&l<=4)?l-1:3;
  }
}
