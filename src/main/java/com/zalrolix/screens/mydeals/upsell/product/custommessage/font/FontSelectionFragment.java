/*
 * Lists the template manager's fonts, keeping only real-script ones or only plain ones according
 * to the "isRS" argument. In script mode a "No Script" entry comes first. The selection lives in
 * the adapter's selectedPosition: applyFontName and taps set it, and getSelectedFont reads it. A
 * tap also reports the font to clickListener, which the host sets.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage.font;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.edit.EditCaptionHelper;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.CustomizerMenuView;

import java.util.ArrayList;

import device.DeviceUtils;
import templates.TemplateManager;
import typeface.FontInfo;

/**
 * A page of the message menu listing the product's fonts, each in its own face: the plain ones, or
 * ("isRS") the handwriting ones after "No Script". The font named "defFontName" starts selected; a
 * tap selects a font and tells the menu's listener.
 */
public class FontSelectionFragment extends Fragment {
    public CustomizerMenuView.CustomizerClickListener clickListener;
    public final FontAdapter adapter = new FontAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments mean plain fonts and no preselected font.
        boolean isRS = getArguments() != null && getArguments().getBoolean("isRS");
        if (isRS) {
            // Built from its name alone and placed at index 0, so picking it reports this FontInfo
            // like any other font.
            adapter.fonts.add(new FontInfo("No Script"));
        }
        for (FontInfo font : TemplateManager.getInstance().getFonts()) {
            if (font.isRealScript() == isRS) {
                adapter.fonts.add(font);
            }
        }
        // Runs in onCreate, so the selection is in place before the list first binds.
        applyFontName(getArguments() != null ? getArguments().getString("defFontName") : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    public FontInfo getSelectedFont() {
        int position = adapter.selectedPosition;
        // Gives null when nothing is selected (-1) or the index lies past the list's end.
        return position >= 0 && position < adapter.fonts.size() ? adapter.fonts.get(position) : null;
    }

    /** Selects the font of that name; none when the list has no such font. */
    public void applyFontName(String fontName) {
        // Resetting first means an unknown or null name leaves no row selected; the loop does not
        // stop, so with names [A, B, A] the name "A" selects index 2.
        adapter.selectedPosition = -1;
        for (int i = 0; i < adapter.fonts.size(); i++) {
            if (TextUtils.equals(adapter.fonts.get(i).name, fontName)) {
                adapter.selectedPosition = i;
            }
        }
        // A full refresh, since the previously highlighted row is not tracked here.
        adapter.notifyDataSetChanged();
    }

    public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ArrayList<FontInfo> fonts = new ArrayList<>();
        public int selectedPosition = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            int pad = DeviceUtils.dp2px(12f);
            text.setPadding(pad, pad, pad, pad);
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FontInfo font = fonts.get(position);
            TextView text = (TextView) holder.itemView;
            text.setText(font.name);
            text.setTypeface(EditCaptionHelper.typeface(font));
            // Rows are recycled, so each bind must set the background both ways.
            text.setBackgroundColor(position == selectedPosition ? Color.LTGRAY : Color.TRANSPARENT);
            text.setOnClickListener(v -> {
                int previous = selectedPosition;
                // Reads the holder's current position rather than the bound one, since rows may
                // have shifted after binding.
                selectedPosition = holder.getBindingAdapterPosition();
                // Redraws just the old and new rows to move the highlight.
                notifyItemChanged(previous);
                notifyItemChanged(selectedPosition);
                if (clickListener != null) {
                    clickListener.onFontSelected(fonts.get(selectedPosition));
                }
            });
        }

        @Override
        public int getItemCount() {
            return fonts.size();
        }
    }
}
