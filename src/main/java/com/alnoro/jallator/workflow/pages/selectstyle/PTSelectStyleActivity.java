/*
 * Shows a loading message and asks Price for the style list. When the request ends, the rows are
 * built from Price.styleInfos, or a failure message is shown. Tapping a style sets the project's
 * styleCode to its sku id and goes on to the layout flow.
 */
package com.alnoro.jallator.workflow.pages.selectstyle;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.info.Price;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.zalrolix.easytiles.ww.R;

/** The screen where the tile style is chosen; the choice goes on to the layout or the preview. */
public class PTSelectStyleActivity extends FBYActivity {

    /** Hears when the style list request has ended; the styles are in Price.styleInfos. */
    public interface SelectStyleListener {
        /**
         * success is false when the request failed.
         */
        void selectStyleReady(boolean success);
    }

    private LinearLayout listView;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_style);
        setTitle(R.string.TXT_TITLE_SELECTSTYLE);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Saves this screen as last_screen unless need_add_to_stack is true.
        if (!getIntent().getBooleanExtra("need_add_to_stack", false)) {
            AppPreferences.instance().putString("last_screen", PTSelectStyleActivity.class.getSimpleName());
        }
        listView = findViewById(R.id.select_style_list);
        messageView = findViewById(R.id.select_style_message);
        messageView.setText(R.string.cart_loading);
        Price.getInstance().fetchSelectStyle(success -> {
            // The reply is dropped if the screen is already finishing.
            if (!isFinishing()) showStyles(success);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
    }

    private void showStyles(boolean success) {
        // Clears the rows first, so a repeated call does not add them twice.
        listView.removeAllViews();
        // A failed request and an empty list show the same message.
        if (!success || Price.getInstance().styleInfos.isEmpty()) {
            messageView.setText(R.string.TXT_STYLES_FAILED);
            return;
        }
        messageView.setText(null);
        for (StyleInfo style : Price.getInstance().styleInfos) {
            View row = getLayoutInflater().inflate(R.layout.item_select_style, listView, false);
            ((TextView) row.findViewById(R.id.style_title)).setText(style.getTitle());
            ((TextView) row.findViewById(R.id.style_desc)).setText(style.getDesc());
            ((TextView) row.findViewById(R.id.style_price)).setText(style.getPrice_desc() + " " + style.getPrice_symbol() + style.getPrice());
            row.setOnClickListener(v -> onStyleSelected(style));
            listView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void onStyleSelected(StyleInfo style) {
        PTProject project = TileProjectManager.getInstance().getCurrentProject();
        // The style's sku id becomes the project's style code.
        project.styleCode = style.getSku_id();
        HomeBaseFragment.startSelectPhotoLayout(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setupOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == 10001) {
            openCart();
        }
        return true;
    }
}
