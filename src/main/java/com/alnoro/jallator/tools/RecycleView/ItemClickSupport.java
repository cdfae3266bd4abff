/*
 * Gives each child view click and long-click listeners as the RecyclerView attaches it, and
 * forwards both to one listener with the child's adapter position. addTo keeps one instance per
 * list in a view tag, and the listener can be set or replaced at any time.
 */
package com.alnoro.jallator.tools.RecycleView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.easytiles.ww.R;

/** Item clicks and long clicks of a RecyclerView, reported with the item's position. */
public final class ItemClickSupport {

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);

        void onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    public ItemClickListener onItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    // The listener is read at click time, so one set later still reaches views
                    // attached earlier. The position is RecyclerView.NO_POSITION (-1) when the
                    // view has no adapter position.
                    if (onItemClickListener != null) onItemClickListener.onItemClick(recyclerView, recyclerView.getChildAdapterPosition(v), v);
                });
                view.setOnLongClickListener(v -> {
                    // Returning false when no listener is set leaves the long press unconsumed.
                    if (onItemClickListener == null) return false;
                    onItemClickListener.onItemLongClick(recyclerView, recyclerView.getChildAdapterPosition(v), v);
                    return true;
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /** The list's support, made on first use. */
    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        // Reusing the tagged instance stops a second addTo from stacking another attach listener
        // on the same list.
        if (support == null) {
            support = new ItemClickSupport(view);
            view.setTag(R.id.item_click_support, support);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(ItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
