/*
 * Renders a text in a handwriting view and reports through a callback which text to keep. When the
 * view has rendered before, its font, size and random seed are kept. On success the callback gets
 * the new text; on error it gets the last rendered one.
 */
package realscript;

import com.zalrolix.handwriting.renderlibrary.api.RSInputParam;
import com.zalrolix.handwriting.renderlibrary.api.RSRenderCallback;
import com.zalrolix.handwriting.renderlibrary.view.RSTextView;

/** Renders a text in the handwriting view and hands back the text it rendered. */
public final class RealScriptChecker {
    private RealScriptChecker() {
    }

    public interface Callback {
        void onChecked(String text);
    }

    public static void checkIfOk(RSTextView view, String text, Callback callback, boolean keepSize, boolean silent) {
        RSInputParam last = view.getRSInputParam();
        // With no earlier parameters, the view's text size and a seed of 0 are used, with no font
        // id.
        RSInputParam param = last == null ? new RSInputParam(text, null, view.getTextSize(), 0)
                : new RSInputParam(text, last.fontId, last.fontSize, last.randomSeed);
        view.render(param, new RSRenderCallback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onError() {
                // Empty when the view had never rendered.
                callback.onChecked(last == null ? "" : last.text);
            }

            @Override
            public void onSuccess() {
                callback.onChecked(text);
            }
        });
    }
}
