/*
 * Cuts typed or pasted text so the caption stays within the slot's limit, which is read afresh
 * from the fragment's edit session on every edit.
 */
package filters;

import android.text.InputFilter;
import android.text.Spanned;

import com.zalrolix.screens.mydeals.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;

/** Keeps a caption within its slot's "max_length" characters (no limit when 0). */
public class CaptionInputFilter implements InputFilter {
    private final EditMessageFragment fragment;
    private final DynamicCaption caption;

    public CaptionInputFilter(EditMessageFragment fragment, DynamicCaption caption) {
        this.fragment = fragment;
        this.caption = caption;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int maxLength = fragment.editSession != null ? fragment.editSession.slot.json.optInt("max_length") : 0;
        // Room is the limit minus the characters left after the replaced range goes; limit 10, 8
        // characters with 2 selected gives room 4.
        int room = maxLength - (dest.length() - (dend - dstart));
        if (maxLength <= 0 || room >= end - start) {
            return null;
        }
        // Pasting 6 characters with room 4 inserts only the first 4; no room inserts nothing.
        return room <= 0 ? "" : source.subSequence(start, start + room);
    }
}
