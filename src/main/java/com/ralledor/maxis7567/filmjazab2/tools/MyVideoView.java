/*
 * A plain VideoView subclass that provides the constructors for use from code and from XML.
 */
package com.ralledor.maxis7567.filmjazab2.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
