/*
 * Fills a list of project types from three parallel resource arrays: single tiles, gallery wall
 * and multi tile. Each row's height is an equal share of the list's height.
 */
package com.alnoro.jallator.workflow.pages.selecttype;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.easytiles.ww.R;

/** The project types with the gallery wall: single tiles, gallery wall, multi tile, each an equal share of the list. */
public final class GalleryTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Indexed by position, so the count given to the constructor must not be more than 3.
     */
    private final int[] iconResIds = {R.drawable.select_multi_single_tile, R.drawable.select_type_gallery, R.drawable.select_multi_multi_tile};
    private final int[] titleResIds = {R.string.TXT_SELECT_MULTI_SINGLE_TITLE, R.string.TXT_SELECT_TYPE_GALLERY_TITLE, R.string.TXT_SELECT_MULTI_MULTI_TITLE};
    private final int[] descResIds = {R.string.TXT_SELECT_MULTI_SINGLE_DESCRIPTION, R.string.TXT_SELECT_TYPE_GALLERY_DESCRIPTION,
            R.string.TXT_SELECT_MULTI_MULTI_DESCRIPTION};
    private final PTSelectProjectTypeActivity activity;
    private final int itemCount;

    public GalleryTypeAdapter(PTSelectProjectTypeActivity activity, int count) {
        this.activity = activity;
        itemCount = count;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_select_multi, parent, false);
        // Uses the list's height when the row is created: 900 px for 3 rows gives 300 each, and a
        // list not yet measured gives rows 0 px high.
        view.getLayoutParams().height = (int) (activity.typeRecyclerView.getHeight() / (float) itemCount);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        ((ImageView) view.findViewById(R.id.item_image_view)).setImageResource(iconResIds[position]);
        ((TextView) view.findViewById(R.id.tile_title)).setText(titleResIds[position]);
        ((TextView) view.findViewById(R.id.tile_description)).setText(descResIds[position]);
        // The divider is hidden in this list.
        view.findViewById(R.id.item_divider).setVisibility(View.GONE);
    }
}
