package com.alnoro.jallator.workflow.pages.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.alnoro.jallator.workflow.pages.account.PTMyPurchasedOrdersFragment;

import java.util.ArrayList;

/**
 * Expandable list with a floating header that shows the group of the topmost visible row. items
 * must match the list's rows one to one, because onScroll indexes it by list position.
 */
public class StickyListViewHeader extends ExpandableListView implements AbsListView.OnScrollListener {
   
   public static final class ListItemInfo {
      // group header or the group item
      public boolean isGroupHeader;
      // last child in the item group
      public boolean isLastChild;
      // group index if the current item is group header
      public int groupPosition;
   }
   
   public View stickyHeaderView;
   // Flattened info for every group header and child row
   public ArrayList<ListItemInfo> items = new ArrayList<ListItemInfo>();
   
   // Receives the group position shown in the sticky header
   public PTMyPurchasedOrdersFragment fragment = null;
   
   // The top view position of sticky header view
   public int headerOffset = 0;
   
   public StickyListViewHeader(Context context, AttributeSet attrs) {
      super(context, attrs);
      
      items.clear();
      setOnScrollListener(this);
   }
   
   /**
    * Walks back from position to the nearest group header and reports that group. If no header
    * comes before position, the loop ends at -1 without reporting.
    */
   private void setStickyHeaderViewContent(int position) {
      while (position >= 0) {
         ListItemInfo item = items.get(position);
         if (!item.isGroupHeader)
            position--;
         else {
            int groupPosition = item.groupPosition;
            
            if (fragment != null)
               fragment.updateHeader(groupPosition);
            else
               Log.d("StickyListViewHeader", "need implement IStickyHeaderView interface");
            
            break;
         }
      }
   }
   
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
   }
   
   @Override
   public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
      // Nothing happens until a row is on screen and setListsData has filled items.
      // setStickyHeaderView must be called before the first scroll, because the header is used
      // here without a null check.
      View itemView = v.getChildAt(0);
      if (itemView != null && (items.size() > 0)) {
         if (stickyHeaderView.getVisibility() != View.VISIBLE)
            stickyHeaderView.setVisibility(View.VISIBLE);
         int top = itemView.getTop();
         int height = itemView.getHeight();
         int sticky_header_height = stickyHeaderView.getHeight();
         ListItemInfo item = items.get(firstVisibleItem);
         // Code to adjust the y position of header of stick header view so that when the list view is scrolling, the bottom of header is still in the list item area
         if (item.isLastChild) {
            // On the last child of a group, once less of the row is visible than the header's
            // height, the header moves with the row so the next group's header pushes it out.
            // Example: row 120px, header 40px, top -90: 90 >= 80, so top becomes -10 and the
            // header sits 10px above its normal spot.
            if ((height - sticky_header_height) >= 0 && Math.abs(top) >= (height - sticky_header_height)) {
               MarginLayoutParams marginParams = (RelativeLayout.LayoutParams) stickyHeaderView.getLayoutParams();
               
               if (top <= 0)
                  top = top + (height - sticky_header_height);
               else
                  top = top - (height - sticky_header_height);
               marginParams.setMargins(0, top, 0, 0);
               stickyHeaderView.setLayoutParams(marginParams);
               
               // headerOffset still holds the previous frame's top. If top has not decreased, the
               // list is moving back toward the start, so the header returns to the group that
               // owns this row.
               if (headerOffset <= top)
                  setStickyHeaderViewContent(firstVisibleItem);
            }
         } else {
            // Every row other than a last child resets the header to the top of the parent.
            if (stickyHeaderView != null)
               stickyHeaderView.setLayoutParams(getFragmentLayoutParams());
         }
         
         if (item.isGroupHeader) {
            if (fragment != null)
               fragment.updateHeader(item.groupPosition);
            
            // Saved for the comparison on the next scroll. A header row whose top equals its
            // height counts as offset 0.
            headerOffset = (top == height) ? 0 : top;
         } else
            headerOffset = top;
      }
   }
   
   /**
    * 
    * @return Returns a new RelativeLayout.LayoutParams of the fragment with sticky header.
    */
   public RelativeLayout.LayoutParams getFragmentLayoutParams() {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
      return lp;
   }
   
   // Public function to set list data
   public void setListsData(ExpandableListAdapter adapter) {
      // Rebuilds items with one entry per group header and one per child, in the order of a fully
      // expanded list. items matches list positions only while every group is expanded.
      items.clear();
      int group_size = adapter.getGroupCount();
      if (group_size == 0)
         return;
      
      for (int i = 0; i < group_size; i++) {
         ListItemInfo group_item = new ListItemInfo();
         
         group_item.isGroupHeader = true;
         group_item.groupPosition = i;
         items.add(group_item);
         
         int child_size = adapter.getChildrenCount(i);
         for (int k = 0; k < child_size; k++) {
            ListItemInfo child_item = new ListItemInfo();
            
            child_item.isGroupHeader = false;
            // Only the final child of each group is flagged. A group with no children has no
            // flagged row.
            child_item.isLastChild = (k == child_size - 1);
            items.add(child_item);
         }
      }
   }
   
   public void setStickyHeaderView(View headerView) {
      stickyHeaderView = headerView;
   }
   
}
