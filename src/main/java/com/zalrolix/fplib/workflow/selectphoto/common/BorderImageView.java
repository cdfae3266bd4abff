package com.zalrolix.fplib.workflow.selectphoto.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Photo thumbnail with a selection border. */
public class BorderImageView extends AppCompatImageView {
    public enum BORDER_IMAGE_STATUS { NO_CHANGES }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
