/*
 * Abstract bottom sheet that supplies a shared frame: a title, a cancel action, a next action, and
 * a content area filled by the subclass. onCreateView inflates the frame, wires cancel to dismiss
 * and next to openPhotoPicker, sets the title from getDialogTitle and appends the view from
 * createContentView. Because those two hooks run during onCreateView, a subclass must have its
 * fields ready in onCreate, which the framework calls first. onStart then forces the sheet fully
 * open.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalrolix.easytiles.ww.R;


public abstract class CALBaseBottomSheetDialog extends BottomSheetDialogFragment {

    private static final int DEFAULT_STYLE = 0;
    public View rootView;
    public TextView cancelView;
    public TextView nextView;
    public TextView titleView;

    public abstract View createContentView();
    public abstract void openPhotoPicker();
    public abstract String getDialogTitle();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the normal dialog style; the custom bottom-sheet theme is applied here
        // because the style must be set before the dialog is created.
        setStyle(DEFAULT_STYLE, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cal_layout_bottom_sheet_add_pages, container, false);
        cancelView = rootView.findViewById(R.id.TextView_cancel);
        nextView = rootView.findViewById(R.id.TextView_next);
        titleView = rootView.findViewById(R.id.TextView_title);
        TextView description = rootView.findViewById(R.id.TextView_description);

        cancelView.setOnClickListener(v -> dismiss());
        nextView.setOnClickListener(v -> openPhotoPicker());
        titleView.setText(getDialogTitle());

        ViewGroup linearLayoutContent = rootView.findViewById(R.id.LinearLayout_content);
        // The subclass view goes inside the content container, between the shared header and the
        // rest of the frame.
        linearLayoutContent.addView(createContentView());

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // The inflated root sits inside the sheet container, so its parent is the view the
        // bottom-sheet behavior is attached to; this is done in onStart because the view is
        // attached by then.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View)rootView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
