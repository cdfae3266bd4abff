package com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.LayoutMenu;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalrolix.calendar.mode.PhotoSourceProvider;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewBase;

import java.util.List;

/** A menu bar of layouts; picking one hands it to the listener. */
public class CALLayoutMenuTabView extends CALMenuViewBase {
    /** Takes the layout picked for the selected page. */
    public interface Listener {
        void updatePageSource(PhotoSourceProvider pageSource);
    }

    public CALLayoutMenuTabView(Context context, List<PhotoSourceProvider> layouts, Listener listener) {
        super(context);
        for (PhotoSourceProvider layout : layouts) {
            Button button = new Button(context);
            button.setText(layout.getName());
            button.setOnClickListener(v -> listener.updatePageSource(layout));
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
