/*
 * Builds a vertical form of a text field and a Done button for one caption slot of the page held
 * in the activity's shared EditViewModel, and reports back only through that view model. The slot
 * name comes from the arguments set in newInstance. Opening the view posts slotSelected; each edit
 * writes the text into the page's caption and posts captionRefresh; Done posts captionClosed.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.CaptionMenu.CALCaptionMenuManager;
import com.zalrolix.easytiles.ww.R;

import dc.EditViewModel;

/**
 * The page editor's inline text editor (a page's dedication): the text of one slot of the page the
 * view model holds, written into its caption as it is typed; Done closes it.
 */
public class CALEditCaptionFragment extends Fragment {
    public View captionView;
    public int captionBottomMargin;
    public CALCaptionMenuManager menuManager;
    public EditText editText;

    public static CALEditCaptionFragment newInstance(int captionHeight, String slotName, Size pageSize) {
        CALEditCaptionFragment fragment = new CALEditCaptionFragment();
        Bundle args = new Bundle();
        args.putInt("caption_height", captionHeight);
        args.putString("slot_name", slotName);
        args.putSize("page_size", pageSize);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the activity, so the page editor and this fragment share the same view model
        // and page.
        final EditViewModel viewModel = new ViewModelProvider(requireActivity()).get(EditViewModel.class);
        final String slotName = requireArguments().getString("slot_name");
        CALPage page = viewModel.pageLiveData.getValue();
        // For the dedication slot this lookup already creates the caption, so merely opening the
        // editor on a page without one adds it.
        CALCaption caption = captionOf(page, slotName);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(getContext());
        editText.setHint(R.string.cal_edit_text_hint);
        // A slot with no caption starts with an empty field.
        editText.setText(caption == null ? "" : caption.getText());
        layout.addView(editText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button done = new Button(getContext());
        done.setText(R.string.cal_orderconfirm_done);
        // Done only signals; closing the editor is left to whoever observes captionClosed.
        done.setOnClickListener(v -> viewModel.captionClosed.setValue(null));
        layout.addView(done);
        captionView = layout;
        menuManager = new CALCaptionMenuManager(done);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The page is looked up again on every change, so the text goes to whatever page
                // the view model holds now.
                CALCaption edited = captionOf(viewModel.pageLiveData.getValue(), slotName);
                // With no page or no caption for the slot, the typed text is not stored and no
                // refresh is posted.
                if (edited != null) {
                    edited.setText(s.toString());
                    viewModel.captionRefresh.setValue(null);
                }
            }
        });
        // Posted last, after the field and listener exist, telling observers which slot is being
        // edited.
        viewModel.slotSelected.setValue(slotName);
        return layout;
    }

    /** The slot's caption (the page's texts made first); a dedication is made when first edited. */
    private static CALCaption captionOf(CALPage page, String slotName) {
        // Returns null when the view model holds no page yet.
        if (page == null) return null;
        page.getCaptions();
        // Only the slot named dedication is created on demand; any other missing slot yields null
        // from getCaption.
        if ("dedication".equals(slotName) && page.getDedicationCaption() == null) {
            page.dedicationCaption = new CALCaption(slotName, 0, page);
            page.hasDedication = true;
        }
        return page.getCaption(slotName);
    }
}
