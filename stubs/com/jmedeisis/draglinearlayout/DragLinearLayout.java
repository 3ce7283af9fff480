package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the DragLinearLayout library, which no registry serves. The project only adds and
 * removes its children and sets its layout transition, all of which LinearLayout does; no child
 * is ever made draggable, so dragging is left out.
 */
public class DragLinearLayout extends LinearLayout {

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
