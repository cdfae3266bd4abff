/*
 * Shows the current project's pages as a four-column grid and lets the user drag pages of type
 * Page onto the places of other such pages. onCreateView builds the RecyclerView, attaches the
 * drag helper, sizes the thumbnails from the screen and copies the project's page list into pages;
 * the adapter always binds from that copy. Each accepted drag goes through movePage, which
 * reorders the copy, writes it back into the project and saves it, records the page state, and
 * tells both the adapter and a CALArrangePageActivity host that the order changed.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrolix.calendar.CALBaseFragment;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.PhotoBookState;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;

import helper.SlotSizeHelper;
import thumbnail.ThumbnailLoader;

/**
 * The calendar's pages as a grid of thumbnails. A month page is dragged onto another month page's
 * place; each move is saved and can be undone. The covers and their insides stay where they are.
 */
public class CALArrangePageFragment extends CALBaseFragment {
    public static final int COLUMNS = 4;
    public Album album;
    public Source source;
    public boolean fromArrangeActivity;
    public Bitmap thumbnail;
    public RecyclerView recyclerView;
    public float thumbWidth;
    public float thumbHeight;
    /**
     * The fragment's own copy of the project's pages (setPages copies the list), so the grid's
     * order only reaches the project when movePage writes it back.
     */
    public ArrayList<CALPage> pages = new ArrayList<>();
    /** The page the designer shows (the page editor keeps it current). */
    public int currentPage;
    public final PageAdapter adapter = new PageAdapter();
    public final ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
            // Only pages of type Page can be picked up; covers and any other type get no drag
            // directions, so the helper never starts a drag on them.
            boolean movable = pages.get(holder.getBindingAdapterPosition()).pageType == CALPage.PageType.Page;
            return makeMovementFlags(movable ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Refusing a target that is not a Page keeps covers in place even when a page is
            // dragged over them; returning false leaves the dragged item where it is.
            if (pages.get(to.getBindingAdapterPosition()).pageType != CALPage.PageType.Page) return false;
            movePage(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
            return true;
        }

        // Swiping is disabled by the zero swipe flags in getMovementFlags, so this is never
        // called.
        @Override
        public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);
        // The sizes must be set before any item is bound, because onBindViewHolder reads
        // thumbWidth and thumbHeight.
        computeThumbSize();
        reloadPages();
        return recyclerView;
    }

    public CALCalendarProject getCurrentProject() {
        return BookManager.getInstance().project;
    }

    /** Thumbnails share the screen's width between the columns, at the page's proportions. */
    public void computeThumbSize() {
        // For example, a screen 1080 pixels wide gives 270 per column, and with an 8-pixel margin
        // the thumbnail is 270 - 16 = 254 wide.
        thumbWidth = getResources().getDisplayMetrics().widthPixels / (float) COLUMNS - 2 * getResources().getDimension(R.dimen.cal_thumb_margin);
        // The height follows the width through the helper's aspect ratio, so every thumbnail keeps
        // the page's proportions.
        thumbHeight = thumbWidth * SlotSizeHelper.getInstance().getAspectRatio();
    }

    public void reloadPages() {
        setPages(getCurrentProject().pages);
        refreshPageList();
    }

    public void setPages(ArrayList<CALPage> pages) {
        this.pages = new ArrayList<>(pages);
    }

    public void refreshPageList() {
        adapter.notifyDataSetChanged();
    }

    public Bitmap loadThumbnail(int index) {
        return ThumbnailLoader.instance().load(getActivity(), index, (int) thumbWidth, (int) thumbHeight, true);
    }

    /** Puts the page at from on the place to, saves the order and takes a snapshot for undo. */
    public void movePage(int from, int to) {
        // Removing first shifts later items down, so the page lands at final index to; moving from
        // 2 to 5 leaves it at index 5 with the old 3 to 5 each one place earlier.
        pages.add(to, pages.remove(from));
        CALCalendarProject project = getCurrentProject();
        // The project's list is refilled in place rather than replaced, so anything holding that
        // list sees the new order.
        project.pages.clear();
        project.pages.addAll(pages);
        project.save();
        PhotoBookState.recordPageState(to);
        adapter.notifyItemMoved(from, to);
        // Every position between from and to changes, so their labels are rebound; the TRUE
        // payload asks for a partial rebind of that range.
        adapter.notifyItemRangeChanged(Math.min(from, to), Math.abs(to - from) + 1, Boolean.TRUE);
        if (getActivity() instanceof CALArrangePageActivity) {
            ((CALArrangePageActivity) getActivity()).isOrderChanged = true;
        }
    }

    /** "Front", "Back" or the page's number, as the flip view labels it. */
    public static String label(android.content.Context context, CALPage page, int position) {
        switch (page.pageType) {
            case CoverFront:
                return context.getString(R.string.cal_TXT_PAGE_FRONT);
            case CoverRear:
                return context.getString(R.string.cal_TXT_PAGE_BACK);
            case Page:
                // The number shown is the position minus one, so the item at position 2 is
                // labelled 1.
                return context.getString(R.string.cal_TXT_PAGE) + " " + (position - 1);
            default:
                // Any type other than the two covers and Page gets the inside label.
                return context.getString(R.string.cal_TXT_PAGE_INSIDE);
        }
    }

    public final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CALDragGridItemView item = new CALDragGridItemView(parent.getContext(), null);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CALDragGridItemView item = (CALDragGridItemView) holder.itemView;
            item.setIndex(position);
            // Holders are reused, so the previous page's view and label are cleared before adding
            // the new ones; without this they would pile up.
            item.removeAllViews();
            CALPage page = pages.get(position);
            item.addView(page.createView(item.getContext(), (int) thumbWidth, (int) thumbHeight, null, true));
            TextView label = new TextView(item.getContext());
            label.setText(label(item.getContext(), page, position));
            // The label sits over the page view at the bottom centre.
            item.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
