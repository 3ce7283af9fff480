/*
 * A LinearLayout with only the inflation constructor and no behavior of its own.
 */
package com.mivitec.app.MultiTimer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class StopperView extends LinearLayout{

	public StopperView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

}
