/*
 * ViewPager page transformer that slides a child background view against the scroll direction and
 * narrows the page horizontally by a border. It acts only on pages within one page width of the
 * centre. Pages without that child, pages farther out, and devices at or below Honeycomb are left
 * unchanged.
 */
package uk.co.lanvino.besun;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ParallaxTransformer implements ViewPager.PageTransformer {

    private int id;
    private float border=0;
    /**
     * Fraction of the background width moved per page of offset.
     */
    private float speed=0.5f;

    public ParallaxTransformer(int id){
        this.id=id;
    }

    @Override
    public void transformPage(View view, float position) {

        View backgroundView = view.findViewById(id);
        /*
         * Shift the background of visible pages for a parallax effect
         * and shrink pages that are not centred by the border width
         */
        if (backgroundView != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ) {
            // Offsets of ±1 or beyond are pages fully off screen, and they keep whatever transform
            // they last had.
            if(position>-1 && position<1) {
                float width = backgroundView.getWidth();
                // Example: background width 1080, speed 0.5 and position 0.5 give translationX
                // -270, so the background moves half as far as the page.
                backgroundView.setTranslationX(-(position * width * speed));

                // With page width 1080 and border 10, scale is 1070/1080, about 0.991. Only the
                // centred page at position 0 is restored to full size.
                float scale= (view.getWidth()-border)/(view.getWidth());
                if(position == 0){
                    view.setScaleX(1);
                    view.setScaleY(1);
                }else{
                    view.setScaleX(scale);
                    view.setScaleY(1);
                }
            }
        }
    }

    public void setBorder(float px){
        border=px;
    }

    public void setSpeed(float speed){
        this.speed=speed;
    }

}
