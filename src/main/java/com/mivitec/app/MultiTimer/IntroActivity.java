/*
 * Shows the intro layout as its own screen; the close button finishes the activity, which returns
 * to the screen below it on the back stack.
 */
package com.mivitec.app.MultiTimer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * The introduction screen that MainActivity opens on the first start.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
