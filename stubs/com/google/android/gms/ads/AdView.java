/*
 * Stand-in for Google Mobile Ads' AdView: no ad service is reachable here, so this is an empty
 * view that the layouts can hold and that loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // no ad is ever shown, so the view takes no room
        setMeasuredDimension(0, 0);
    }
}
