package com.dornemex.glwiztv;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class Util {

    /**
     * Get the appropriate LayoutParams (a FrameLayout.LayoutParams, RelativeLayout.LayoutParams
     * or LinearLayout.LayoutParams) given the specified width and height. The LayoutParams
     * returned are based on what ViewGroup currently houses the specified view.
     * @param width - Layout width for the new LayoutParams
     * @param height - Layout height for the new LayoutParams
     * @return - LayoutParams with the specified dimensions. The type of LayoutParams used is
     *     FrameLayout.LayoutParams, RelativeLayout.LayoutParams or LinearLayout.LayoutParams,
     *     based on the specified view's container.
     * @throws IllegalArgumentException if the container is none of these three view groups
     */
    public static ViewGroup.LayoutParams getLayoutParamsBasedOnParent(View view, int width,
            int height) throws IllegalArgumentException {
        ViewParent parent = view.getParent();

        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(width, height);
        } else if (parent instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(width, height);
        } else if (parent instanceof LinearLayout) {
            return new LinearLayout.LayoutParams(width, height);
        } else {
            throw new IllegalArgumentException("The PARENT of a FrameLayout container used by " +
                    "the GoogleMediaFramework must be a LinearLayout, FrameLayout, or " +
                    "RelativeLayout. Please ensure that the container is inside one of these " +
                    "three supported view groups.");
        }
    }

}
