/*
 * Custom compass view that draws a wind arrow rotated to a set direction in degrees, with N/S/E/W
 * labels and eight spokes around the centre. The arrow path is built in onSizeChanged, rotated in
 * place for each draw and then rotated back. With animation on, each draw nudges the arrow by a
 * random step that stays within 5 degrees of the set direction, then requests another draw, so
 * redraws keep coming.
 */
package uk.co.lanvino.besun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Random;

public class WindDirectionView extends View {
    private Paint paint;
    /**
     * Upward-pointing arrow outline; null until onSizeChanged first runs.
     */
    private Path path;
    private int height;
    private int width;
    /**
     * The angle currently drawn; it differs from orgWindDirection only while animating.
     */
    private double windDirection=0;
    /**
     * Direction last set by setWindDirection; the animation keeps windDirection within 5 degrees
     * of it.
     */
    private double orgWindDirection=0;
    private Matrix mMatrix;
    private Paint circlePaint;
    private boolean animate=false;

    public WindDirectionView(Context context) {
        super(context);
        init();
    }

    public WindDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WindDirectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public WindDirectionView(Context context, AttributeSet attrs,
                             int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }


    private void init() {

        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPixels(10));
        circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);


        mMatrix=new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rotation is clockwise on screen because canvas y grows downward: 0 keeps the arrow
        // pointing at N, and 90 points it at E.
        mMatrix.setRotate((float) windDirection, width/2, height/2);

        path.transform(mMatrix);
        canvas.drawPath(path,paint);

        // Undoes the rotation so path is upright again before the next draw; without this,
        // rotations would add up across frames.
        mMatrix.setRotate((float)(-1*windDirection), width/2, height/2);
        path.transform(mMatrix);

        // The letters sit at the top, bottom, right and left edges, placed using the measured text
        // width.
        canvas.drawText("N",width/2- paint.measureText("N")/2, height/5,paint);
        canvas.drawText("S",width/2-paint.measureText("S")/2,height,paint);
        canvas.drawText("E",width-width/10,height/2+paint.measureText("E")/2,paint);
        canvas.drawText("W",0,height/2+paint.measureText("E")/2,paint);

       // i runs 0 to 8 in 45-degree steps from east, turning clockwise on screen. Even steps reach
       // the edge at half the size, and odd diagonal steps stop at a quarter of it; for 200x200,
       // i=1 ends near (135.4, 135.4).
       for (int i=0;i<9;i++){
           if(i % 2 != 0){
               canvas.drawLine(width/2,height/2,width/2+(width/4)*(float)Math.cos(Math.toRadians(i*45)),
                       height/2+(height/4)*(float)Math.sin(Math.toRadians(i*45)),paint);
           }else{
               canvas.drawLine(width / 2, height / 2, (width / 2)+(width / 2) * (float) Math.cos(Math.toRadians(i * 45)),
                       (height / 2)+(height / 2) * (float) Math.sin(Math.toRadians(i * 45)), paint);
           }
       }

       // animateWind calls invalidate, so onDraw runs again and the jitter continues for as long
       // as animate stays true.
       if(animate){
           animateWind();
       }

    }

    private Path drawArrow(Path path){
        // The shaft is width/16 wide and height/8 long from the centre, and the head rises to
        // height/3 above the centre; for 320x320 the tip is at (160, 54).
        path.moveTo(width/2,height/2);
        path.lineTo(width/2-width/32,height/2);
        path.lineTo(width / 2 - width / 32, height / 2-height/8);
        path.lineTo(width/2-width/16,height/2-height/8);
        path.lineTo(width/2,height/2-height/3);
        path.lineTo(width/2+width/16,height/2-height/8);
        path.lineTo(width / 2 + width / 32, height / 2 - height / 8);
        path.lineTo(width / 2+width/32,height/2);

        return path;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        height = h;
        width = w;
        // Rebuilt on every size change, because the arrow coordinates depend on width and height.
        path= drawArrow(new Path());


    }

    public void setWindDirection(double windDirection){
        // Setting both values resets the jitter anchor to the new direction; no redraw is
        // requested here.
        this.windDirection=windDirection;
        orgWindDirection=windDirection;
    }

    public void setAnimate(boolean animate){
        this.animate=animate;
    }

    Random random=new Random();
    public void animateWind(){
        // nextInt(10)-5 yields a step from -5 to 4 degrees.
        int move=random.nextInt(10)-5;

        // Keep the arrow within 5 degrees of the original direction
        if(windDirection+move<orgWindDirection-5  || windDirection+move>orgWindDirection+5){
            // Example: anchor 90, current 94 and a move of +3 give 97, outside 85 to 95. The step
            // is dropped and the arrow stays at 94, but it is still redrawn.
            invalidate();
        }else{
            windDirection= windDirection+move;
            invalidate();
        }




    }

    private float dpToPixels(float dp) {
        // A text size of 10 dp becomes 20 pixels at 320 dpi.
        DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }
}
