package com.zalrolix.handwriting.renderlibrary.view;

import android.content.Context;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalrolix.handwriting.renderlibrary.api.RSInputParam;
import com.zalrolix.handwriting.renderlibrary.api.RSRenderCallback;

/**
 * Stand-in for the handwriting renderer's view (RealScript, served by no registry; the renderer is
 * not rebuilt): it draws the text it is given in a normal font at the size asked and reports the
 * render done (progress 100, then success) at once.
 */
public class RSTextView extends AppCompatTextView {
    private RSInputParam inputParam;

    public RSTextView(Context context) {
        super(context);
    }

    public RSInputParam getRSInputParam() {
        return inputParam;
    }

    public void render(RSInputParam param, RSRenderCallback callback) {
        inputParam = param;
        if (param.fontSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, param.fontSize);
        }
        setText(param.text);
        if (callback != null) {
            callback.onProgress(100);
            callback.onSuccess();
        }
    }
}
