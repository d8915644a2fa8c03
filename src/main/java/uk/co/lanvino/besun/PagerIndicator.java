/*
 * Draws a horizontal row of page dots on a filled background strip, with the dot for the selected
 * page filled and the others outlined. Owners set the count and selection through setPageCount or
 * updateIndicator, and only updateIndicator also requests a redraw. The view size comes from
 * onSizeChanged, and the radius is kept in pixels converted from dp.
 */
package uk.co.lanvino.besun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class PagerIndicator extends View{
    private int pageCount;
    private int selectedPage;
    private Paint paint;
    private Paint paintBackground;
    /**
     * Height and width of the view, recorded in onSizeChanged and used to centre the dots.
     */
    private int height;
    private int width;
    /**
     * Dot radius in pixels; setRadius takes its argument in dp.
     */
    private float radius;

    public PagerIndicator(Context context) {
        super(context);
        radius=dpToPixels(3);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground=new Paint(Paint.ANTI_ALIAS_FLAG);
        setDefaultValues();
    }

    public PagerIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        radius=dpToPixels(3);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBackground=new Paint(Paint.ANTI_ALIAS_FLAG);

        setDefaultValues();
    }

    private void setDefaultValues() {
        paint.setColor(Color.WHITE);
        // Outline by default; onDraw switches this shared paint between fill and stroke for each
        // dot.
        paint.setStyle(Paint.Style.STROKE);
        paintBackground.setStyle(Paint.Style.FILL);
        paintBackground.setColor(Color.BLACK);
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    public void setRadius(float radius){
        this.radius = dpToPixels(radius);
    }

    @Override
    public void setBackgroundColor(int color){
        paintBackground.setColor(color);
    }

    public void setPageCount(int pageCount){
        // Does not redraw; updateIndicator does.
        this.pageCount=pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background strip spans the full canvas width and the view height.
        canvas.drawRect(0,0,canvas.getWidth(),height,paintBackground);

        for (int i=0;i<pageCount;i++){
            if(i==selectedPage){
                paint.setStyle(Paint.Style.FILL);
            }else{
                paint.setStyle(Paint.Style.STROKE);
            }

            // Dots are 3 * radius apart and the row is centred. For width 300, radius 6 and 3
            // pages, centres are at 132, 150 and 168.
            canvas.drawCircle(width/2-radius*3*(pageCount-1)/2+radius*3*i,height/2,radius,paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        width = w;
    }

    public void updateIndicator(int count,int current) {
        pageCount = count;
        selectedPage = current;
        invalidate();
    }

    private float dpToPixels(float dp) {
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        // Scales by densityDpi/160: at 480 dpi, 3 dp becomes 9 pixels.
        return dp * (metrics.densityDpi / 160f);
    }
}
