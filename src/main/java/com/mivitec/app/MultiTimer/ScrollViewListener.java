/*
 * Callback that receives an ObservableScrollView's new and old scroll coordinates.
 */
package com.mivitec.app.MultiTimer;

public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
