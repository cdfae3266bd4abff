/*
 * Bottom-sheet content that lets the user choose how many pages to add and where to add them (at
 * the start, at the end, or after a chosen page), then hands off to the photo picker. onCreate
 * copies the limits, starting values, mode and title from the arguments bundle into fields.
 * createContentView builds the two pickers and the radio group from those fields, and their
 * listeners write each later choice back into the same fields. The base sheet's next button calls
 * openPhotoPicker, which resets the photo path lists, gathers the current project's photo paths,
 * launches the picker with a callback holding this dialog, and dismisses the sheet.
 * onConfigurationChanged resizes the pickers and moves the guidelines by orientation, so it relies
 * on createContentView having already run.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import java.util.ArrayList;

import com.alnoro.jallator.tools.DisplayUtils;

import addpages.PhotoPickCallback;

import photos.BookPhoto;

public class CALAddPagesDialog extends CALBaseBottomSheetDialog {

    /**
     * These bundle keys are read only in onCreate; the caller must store the values under the same
     * names for them to take effect.
     */
    private static final String KEY_MAX_QUANTITY = "key_max_quantity";
    private static final String KEY_QUANTITY = "key_quantity";
    private static final String KEY_MAX_PAGE_INDEX = "key_max_page_index";
    private static final String KEY_PAGE_INDEX = "key_page_index";
    private static final String KEY_MODE = "key_mode";
    private static final String KEY_TITLE = "key_title";

    public RadioGroup radioGroup;
    public RadioButton radioButtonA;
    public RadioButton radioButtonB;
    public RadioButton radioButtonC;
    public Guideline leftGuideline;
    public Guideline rightGuideline;
    public CALQuantityPicker quantityPicker;
    public CALQuantityPicker indexPicker;
    /**
     * initialQuantity and initialPageIndex start as the argument values, but the picker listeners
     * overwrite them, so after display they hold the user's current choice rather than the initial
     * one.
     */
    public int maxQuantity;
    public int initialQuantity;
    public int maxPageIndex;
    public int initialPageIndex;
    public int mode;
    public String title;

    /**
     * Cleared at the start of every openPhotoPicker call, before the picker is shown; the callback
     * built there receives this instance.
     */
    public boolean pickingPhotos = false;
    public ArrayList<String> pendingPaths = new ArrayList<>();
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public ArrayList<String> existingPhotoPaths = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every field keeps its Java default: both maxima and mode are 0 and
        // the title is null.
        if (getArguments() == null) {
            return;
        }

        maxQuantity = getArguments().getInt(KEY_MAX_QUANTITY);
        // The default of 1 applies only when the key is absent, while the two maxima default to 0.
        initialQuantity = getArguments().getInt(KEY_QUANTITY, 1);
        maxPageIndex = getArguments().getInt(KEY_MAX_PAGE_INDEX);
        initialPageIndex = getArguments().getInt(KEY_PAGE_INDEX, 1);
        // The mode is the index of its radio button: 0 at the start, 1 at the end, 2 after a page.
        mode = getArguments().getInt(KEY_MODE, 1);
        title = getArguments().getString(KEY_TITLE, "");
    }

    @Override
    public final View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View contentView = inflater.inflate(R.layout.cal_layout_add_pages, null, false);

        quantityPicker = contentView.findViewById(R.id.picker_quantity);
        quantityPicker.setMaxValue(maxQuantity);
        quantityPicker.setMinValue(1);
        // Only a positive stored value is applied; otherwise the picker keeps whatever value it
        // has once its range is set. For example, 3 with a maximum of 10 shows 3.
        if (initialQuantity > 0) {
            quantityPicker.setValue(initialQuantity);
        }
        quantityPicker.setFormatter(String::valueOf);
        // Scrolling from 1 to 4 leaves initialQuantity at 4, which is the value the dialog keeps
        // as the chosen quantity.
        quantityPicker.setOnValueChangedListener((picker, oldValue, newValue) -> initialQuantity = newValue);

        indexPicker = contentView.findViewById(R.id.picker_index);
        indexPicker.setMaxValue(maxPageIndex);
        indexPicker.setMinValue(1);
        if (initialPageIndex > 0) {
            indexPicker.setValue(initialPageIndex);
        }
        // Each index is shown through the page-label string resource with the number substituted,
        // so value 3 is rendered as that label with 3 in it.
        indexPicker.setFormatter(value -> String.format(getString(R.string.cal_TXT_PAGE_N), value));
        indexPicker.setOnValueChangedListener((picker, oldValue, newValue) -> initialPageIndex = newValue);

        leftGuideline = contentView.findViewById(R.id.Guideline_2_vertical);
        rightGuideline = contentView.findViewById(R.id.Guideline_3_vertical);

        radioGroup = contentView.findViewById(R.id.group_btn);
        radioButtonA = contentView.findViewById(R.id.bt_a);
        radioButtonB = contentView.findViewById(R.id.bt_b);
        radioButtonC = contentView.findViewById(R.id.bt_c);

        // The check is cleared and the button set before the change listener is attached below, so
        // these setChecked calls do not run the listener and leave mode as it came from the
        // arguments.
        radioGroup.clearCheck();

        // A mode outside 0 to 2 checks no button and leaves the index picker with the visibility
        // it was inflated with.
        switch (mode) {
            case 0: {
                radioButtonA.setChecked(true);
                indexPicker.setVisibility(View.GONE);
                break;
            }
            case 1: {
                radioButtonB.setChecked(true);
                indexPicker.setVisibility(View.GONE);
                break;
            }
            case 2: {
                radioButtonC.setChecked(true);
                indexPicker.setVisibility(View.VISIBLE);
            }
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Any id other than bt_a or bt_b, including -1 when nothing is checked, maps to mode 2
            // and shows the index picker.
            mode = checkedId == R.id.bt_a ? 0 : checkedId == R.id.bt_b ? 1 : 2;
            indexPicker.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        });

        return contentView;
    }

    @Override
    public final void openPhotoPicker() {
        FragmentActivity activity = getActivity();

        // Each picker session starts with empty lists, so paths from an earlier session do not
        // carry over.
        pickingPhotos = false;
        pendingPaths.clear();
        selectedPaths.clear();
        existingPhotoPaths.clear();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);

        // With no current project the list stays empty; null photo entries are skipped, so only
        // real paths are collected.
        if (BookManager.getInstance().project != null) {
            ArrayList<BookPhoto> photos = (ArrayList<BookPhoto>) BookManager.getInstance().project.getPhotos();
            for (BookPhoto photo : photos) {
                if (photo == null) {
                    continue;
                }
                existingPhotoPaths.add(photo.path);
            }
        }

        SelectPhotoPicker.show(activity, SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_ADDPAGES,
                true, null, null, true,
                new PhotoPickCallback(this));

        // The sheet is dismissed right after the picker is launched, but the callback still holds
        // this instance and its fields.
        dismiss();
    }

    @Override
    public final String getDialogTitle() {
        return title;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both pickers and both guidelines are fields set in createContentView, so this needs the
        // content view to exist already.
        ConstraintLayout.LayoutParams quantityLayoutParams = (ConstraintLayout.LayoutParams)quantityPicker.getLayoutParams();
        ConstraintLayout.LayoutParams indexLayoutParams = (ConstraintLayout.LayoutParams)indexPicker.getLayoutParams();
        // Landscape uses fixed 50 by 85 dp pickers and guidelines at 20% and 80% of the width; any
        // other orientation uses wrap-content pickers and guidelines at 5% and 95%.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            quantityLayoutParams.width = DisplayUtils.dipToPixels(50);
            quantityLayoutParams.height = DisplayUtils.dipToPixels(85);

            indexLayoutParams.width = DisplayUtils.dipToPixels(50);
            indexLayoutParams.height = DisplayUtils.dipToPixels(85);

            leftGuideline.setGuidelinePercent(0.2f);
            rightGuideline.setGuidelinePercent(0.8f);
        } else {
            quantityLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            quantityLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            indexLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            indexLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            leftGuideline.setGuidelinePercent(0.05f);
            rightGuideline.setGuidelinePercent(0.95f);
        }

        // The params were changed in place; setting them again makes each picker request a new
        // layout with the new size.
        quantityPicker.setLayoutParams(quantityLayoutParams);
        indexPicker.setLayoutParams(indexLayoutParams);
    }
}
