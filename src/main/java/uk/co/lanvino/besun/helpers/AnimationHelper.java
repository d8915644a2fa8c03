/*
 * Static helpers that start one-second property animations on any object through ObjectAnimator.
 * One slides the target far to the left and the other turns it one full rotation.
 */
package uk.co.lanvino.besun.helpers;

import android.animation.ObjectAnimator;
import android.content.Context;

public class AnimationHelper {

    private Context context;

    public AnimationHelper(Context ctx){
        this.context = ctx;
    }

    public static void animateRecycledView(Object view, int position){

            // ObjectAnimator finds the property setter by name, so the target needs a float
            // setTranslationX; 3000 px is enough to move a typical view off screen.
            ObjectAnimator animRight = ObjectAnimator.ofFloat(view, "translationX", 0f, -(3000));
            animRight.setDuration(1000);
            animRight.start();

    }

    public static void animateRotate(final Object obj){
        // Turns from 0 to 360 degrees, so the object ends in the same orientation it started in.
        ObjectAnimator anim = ObjectAnimator.ofFloat(obj,
                "rotation", 0f, 360f);

        anim.setDuration(1000);
        anim.start();

    }




}
