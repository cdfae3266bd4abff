/*
 * An activity that lets the user review the public holidays and personal events in the span of the
 * current calendar project, and pick the project's start month. onCreate reads the shared project
 * from BookManager and keeps copies of its slot, start date and holidays as they were on opening.
 * It then shows the month title and calls requestHolidays, which drops items outside the span,
 * fetches holidays for the span, merges them with the kept items and rebuilds the list through
 * updateAdapter. Every adapter refresh writes the working slot, start date and holidays back to
 * the project through saveData. When the project had a slot, onBackPressed instead hands the
 * opening values to the project as its origin values and clears the working fields before saving.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionListenerAdapter;
import android.widget.EditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alnoro.jallator.AppContext;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.zalrolix.calendar.CALActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALCalendarProject;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.easytiles.ww.R;

import api.OrderApi;

import cb.TransitionHelper;

import e1.SharedState;

import gb.ActivityCalendarBinding;
import gb.ItemHolidayAddBinding;
import gb.ItemHolidayBinding;
import gb.ItemHolidayDateBinding;
import gb.ItemHolidayGroupBinding;

import helper.SlotSizeHelper;

import lb.HolidayData;
import lb.HolidaySlot;
import lb.ImageCatalog;

import loading.LoadingIndicator;

import locale.CountryCode;
import locale.LocaleHelper;

import product.ProductSku;

import ri.SlotDrawParams;

import user.UserInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CALMyCalendarActivity extends CALActivity {
    public static final int DEFAULT_INDEX = 0;
    public ActivityCalendarBinding mBinding;
    public CALMyCalendarActivity.HolidayListAdapter mAdapter;
    /**
     * The three origin fields hold the project's values as they were when the screen opened;
     * onBackPressed passes them back to the project.
     */
    public ProductSku originSlot;
    public CALStartDate originStartDate;
    /**
     * Built in onCreate as a deep copy through a JSON round trip, so later edits to holidays do
     * not reach it.
     */
    public HolidayData originHolidays;
    public CALCalendarProject calendarData;
    /**
     * The working values edited on this screen; saveData copies these three references into the
     * project.
     */
    public ProductSku slot = null;
    public HolidayData holidays;
    public CALStartDate startDate;
    /**
     * Formats the start_date and end_date request parameters in the app country's locale.
     */
    public final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", AppContext.getCountry().locale);
    /**
     * Number of months the calendar spans, taken from the project's monthCount; requestHolidays
     * uses it to find the last day of the span, and the event date picker receives it.
     */
    public int monthOffset = 0;

    /**
     * Starts this screen for result with request code 1013 and the chosen start date as a
     * serializable extra; nothing happens when the fragment is not attached to an activity.
     */
    public static void start(Fragment fragment, CALStartDate startDate) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CALMyCalendarActivity.class);
        intent.putExtra("startDate", startDate);
        Bundle activityOptions = ActivityOptions.makeSceneTransitionAnimation(fragment.getActivity()).toBundle();
        fragment.startActivityForResult(intent, 1013, activityOptions);
        fragment.getActivity().overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Android accepts requestFeature only before content is added, so this must come before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        Slide slideTransition = TransitionHelper.createSlideDownAnim();
        Slide returnTransition = TransitionHelper.createSlideUpAnim();
        window.setExitTransition(slideTransition);
        window.setEnterTransition(returnTransition);
        // The listener removes itself when the enter transition ends, so it fires only once.
        returnTransition.addListener(new TransitionListenerAdapter() {
            @Override
            public void onTransitionEnd(Transition transition) {
                transition.removeListener(this);
            }
        });
        super.onCreate(savedInstanceState);
        mBinding = ActivityCalendarBinding.inflate(LayoutInflater.from(this));
        setContentView(mBinding.getRoot());
        // The project is shared through the BookManager singleton; when it is null, none of the
        // data setup below runs.
        calendarData = BookManager.getInstance().project;
        // A start date passed in the intent takes precedence; the project's own start date is used
        // only when the extra is missing.
        startDate = (CALStartDate) getIntent().getSerializableExtra("startDate");
        if (calendarData != null) {
            // At this point slot and originSlot refer to the same object.
            originSlot = slot = calendarData.slot;
            originStartDate = calendarData.startDate;
            holidays = calendarData.holidays;
            originHolidays = holidays == null ? null : HolidayData.fromJsonString(holidays.toJsonString());
            monthOffset = calendarData.monthCount;
            if (startDate == null) startDate = calendarData.startDate;
            // showMonthTitle also resets startDate from the calendar and tags the title with it,
            // so the picker below can read it back.
            showMonthTitle(startDate.toCalendar());
            // The list is built here only when the project already has holidays; otherwise it is
            // built when the holiday response arrives.
            if (holidays != null) updateAdapter(this);
            requestHolidays();
        }
        // The picker is seeded with the Calendar tagged on the title; a picked month replaces the
        // title and startDate, then refetches holidays for the new span.
        mBinding.monthTitle.setOnClickListener(v -> MonthSizeStartDatePicker.show(this, (Calendar) mBinding.monthTitle.getTitleTag(), picked -> {
            showMonthTitle(picked);
            requestHolidays();
        }));
    }

    /** Adds an event of the user's (item null) or edits one: a title and a date within the calendar. */
    public final void showEventDialog(HolidayData.HolidayItem item) {
        // The dialog body is built in code: a title field above a date picker that is given
        // startDate, monthOffset and, when editing, the item's current date.
        android.widget.LinearLayout layout = new android.widget.LinearLayout(this);
        layout.setOrientation(android.widget.LinearLayout.VERTICAL);
        EditText titleEdit = new EditText(this);
        titleEdit.setHint(R.string.cal_TXT_EVENT_NAME);
        CALEventsDatePicker datePicker = new CALEventsDatePicker(this, startDate, monthOffset, item == null ? null : item.date);
        layout.addView(titleEdit);
        layout.addView(datePicker);
        if (item != null) titleEdit.setText(item.title);
        new AlertDialog.Builder(this).setTitle(item == null ? R.string.cal_TXT_ADD_EVENT : R.string.cal_TXT_EDIT_EVENT).setView(layout)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // Editing changes the existing item in place, so nothing is added to any
                    // group.
                    if (item != null) {
                        item.title = titleEdit.getText().toString();
                        item.date = datePicker.getCurrentDate();
                    } else {
                        // A new event goes into the default group; holidays and the group are
                        // created when missing, with the same group arguments requestHolidays
                        // uses.
                        if (holidays == null) holidays = new HolidayData();
                        HolidayData.HolidayGroup group = holidays.getDefaultGroup();
                        if (group == null) {
                            group = new HolidayData.HolidayGroup(HolidayData.DEFAULT_GROUP_NAME, Integer.MIN_VALUE, true, false, true);
                            holidays.groupItems.put(group, new ArrayList<>());
                        }
                        holidays.groupItems.get(group).add(new HolidayData.HolidayItem(titleEdit.getText().toString(), datePicker.getCurrentDate(), true, false));
                    }
                    // When the adapter already exists, its notifyDataSetChanged also saves the
                    // edit through saveData; cancelling changes nothing.
                    updateAdapter(this);
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        if (calendarData != null) {
            // The project is only touched when it had a slot on opening: the opening values become
            // its origin values, and the working slot, start date and holidays are cleared before
            // saving.
            if (originSlot != null) {
                calendarData.setOriginSlot(originSlot);
                calendarData.setOriginStartDate(originStartDate);
                calendarData.originHolidays = originHolidays;
                if (originHolidays != null) {
                    Logger.d("CALMyCalendarActivity", " originHolidays =  " + originHolidays.toJsonString());
                }
                calendarData.slot = null;
                calendarData.startDate = null;
                calendarData.holidays = null;
                calendarData.save();
            }
        }
        overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
    }

    /**
     * Skipped while there is no project or no holiday data yet, so nothing is saved before the
     * first holiday data exists.
     */
    public final void saveData() {
        if (calendarData == null || holidays == null) {
            return;
        }
        Logger.d("CALMyCalendarActivity", " asyncSaveData======> ");
        calendarData.slot = slot;
        calendarData.startDate = startDate;
        calendarData.holidays = holidays;
        calendarData.save();
    }

    /**
     * Parses the project's holiday slot JSON and turns its fractional geometry into draw
     * parameters in canvas units. The parameters are only handed over through
     * SharedState.pendingSlotParams; nothing here draws them.
     */
    public final void applyHolidaySlot() {
        if (calendarData != null) {
            HolidaySlot holidaySlot = HolidaySlot.fromJson(calendarData.holidaySlotJson);
            if (holidaySlot != null) {
                // slot geometry is relative to a canvas 1080 units wide
                float canvasHeight = SlotSizeHelper.getInstance().getAspectRatio() * 1080.0F;
                SlotDrawParams params = new SlotDrawParams();
                params.slot = holidaySlot;
                params.selected = false;
                params.color = holidaySlot.color;
                float left = holidaySlot.left;
                float top = holidaySlot.top;
                // Example: with an aspect ratio of 1.5 the canvas is 1620 high, so left 0.1, top
                // 0.2, width 0.5 and height 0.1 give the rect (108, 324, 648, 486), and a
                // textSizeRatio of 0.5 gives a text size of 81.
                params.rect = new RectF(left * 1080.0F, canvasHeight * top,
                        (left + holidaySlot.width) * 1080.0F, (top + holidaySlot.height) * canvasHeight);
                params.textSize = params.rect.height() * holidaySlot.textSizeRatio;
                params.resource = ImageCatalog.getInstance().find(holidaySlot.resourceName);
                params.locked = false;
                params.enabled = true;
                params.canvasWidth = 1080.0F;
                params.canvasHeight = canvasHeight;
                SharedState.pendingSlotParams = params;
            }
        }
    }

    /**
     * An expandable list over a HolidayData, with groups taken from getGroups and each group's
     * rows from groupItems. An expandable group shows one row per item and then an add row. A
     * non-expandable group shows one toggle row per item. Every refresh also saves.
     */
    public final class HolidayListAdapter extends BaseExpandableListAdapter {
        public static final int UNSET_INDEX = 0;
        public GroupClickListener groupClickListener;
        public ChildClickListener childClickListener;
        public List<HolidayData.HolidayItem> items = Collections.emptyList();
        /**
         * Returned by getChild for the add row, so getChildId can take a hash code for a row that
         * has no item.
         */
        public final Object placeholder = new Object();
        public HolidayData data;
        public ArrayList<HolidayData.HolidayGroup> groups;

        public HolidayListAdapter(HolidayData data) {
            ColorStateList.valueOf(0xFFCCCCCC);
            this.data = data;
            this.groups = data.getGroups();
            this.items = data.getItems();
        }

        @Override
        public final int getGroupTypeCount(){
            // Group types must stay below this count. The list reads it once when the adapter is
            // attached, so it stays 2 even while there are no groups yet.
            return 2;
        }

        @Override
        public final int getGroupType(int groupPosition) {
            // A position past the end of the group list is treated as type 0 instead of failing.
            if(groups.size() > groupPosition && groups.get(groupPosition).expandable ){
                return 1;
            }else{
                return 0;
            }
        }

        @Override
        public final int getChildTypeCount() {
            // Child types: 0 is an item row in an expandable group, 1 is the trailing add row, and
            // 2 is a toggle row in a non-expandable group.
            return 3;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            // expandable groups end with an extra "add" row after their items
            if(getGroupType(groupPosition) == 1){
                // Example: in an expandable group with 3 items, positions 0 to 2 are item rows and
                // position 3 is the add row.
                if(childPosition < this.data.groupItems.get(this.data.getGroups().get(groupPosition)).size())
                    return 0;
                else
                    return 1;
            }
            return 2;
        }

        @Override
        public final boolean hasStableIds() {
            // Ids come from hash codes, so they are not declared stable.
            return false;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            if(getGroupType(groupPosition) == 0){
                return data.groupItems.get(groups.get(groupPosition)).size();
            }else {
                // The extra row is the add row; an expandable group with 3 items reports 4
                // children.
                return data.groupItems.get(groups.get(groupPosition)).size() + 1;
            }
        }

        @Override
        public final Object getChild(int groupPosition, int childPosition) {
            final int model = getChildType(groupPosition, childPosition);
            if (model == 1){
                return placeholder;
            }
            return data.groupItems.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public final long getChildId(int groupPosition, int childPosition) {
            // The id is the hash code of the item, or of the placeholder for the add row.
            return getChild(groupPosition, childPosition).hashCode();
        }

        @Override
        public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final int model = getChildType(groupPosition, childPosition);
            // A toggle row flips the item's checked flag and the icon's selected state on click;
            // the refresh redraws the list and saves.
            if(model == 2){
                ItemHolidayDateBinding radioView;
                final HolidayData.HolidayItem child = (HolidayData.HolidayItem) getChild(groupPosition, childPosition);
                // The row binding is kept as the view's tag, so a recycled view reuses it without
                // inflating again; the list recycles views only within the same child type.
                if (convertView == null) {
                    radioView = ItemHolidayDateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    convertView = radioView.getRoot();
                    convertView.setTag(radioView);
                }else {
                    radioView = (ItemHolidayDateBinding) convertView.getTag();
                }
                if (child != null) {
                    radioView.titleText.setText(child.title);
                    radioView.subtitleText.setText(child.getSubtitle());
                    radioView.iconView.setSelected(child.checked);
                    radioView.iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(CALMyCalendarActivity.this, R.color.colorPrimary)));
                    radioView.getRoot().setOnClickListener(v -> {
                        child.checked = !child.checked;
                        radioView.iconView.setSelected(child.checked);
                        notifyDataSetChanged();
                    });
                }
            } else if (model == 0){
                ItemHolidayBinding itemView;
                final HolidayData.HolidayItem child = (HolidayData.HolidayItem) getChild(groupPosition, childPosition);
                if (convertView == null) {
                    itemView = ItemHolidayBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                    convertView = itemView.getRoot();
                    convertView.setTag(itemView);
                } else {
                    itemView = (ItemHolidayBinding) convertView.getTag();
                }
                if (child != null) {
                    itemView.titleText.setText(child.title);
                    itemView.subtitleText.setText(child.getSubtitle());
                    itemView.iconView.setImageTintList(ColorStateList.valueOf(Color.GRAY));
                    if(child.isHoliday){
                        itemView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.clrRed));
                    }else{
                        itemView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.primary_text));
                    }
                    View.OnClickListener clickListener = v -> showEventDialog(child);
                    itemView.titleText.setOnClickListener(clickListener);
                    itemView.subtitleText.setOnClickListener(clickListener);
                    itemView.iconView.setOnClickListener(v -> {
                        // Removes the item from the list that data.getItems() returns, then
                        // refreshes and saves.
                        data.getItems().remove(child);
                        notifyDataSetChanged();
                    });
                }
            }else if (model == 1){
                ItemHolidayAddBinding loadingView;
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (convertView == null) {
                    loadingView = ItemHolidayAddBinding.inflate(inflater, parent, false);
                    convertView = loadingView.getRoot();
                    convertView.setTag(loadingView);
                }else{
                    loadingView = (ItemHolidayAddBinding) convertView.getTag();
                }
                // The add row opens the dialog with no item, so it creates a new event.
                loadingView.getRoot().setOnClickListener(v -> showEventDialog(null));
            }
            return convertView;
        }

        @Override
        public final boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable through the list; each row handles its own clicks.
            return false;
        }

        @Override
        public final int getGroupCount() {
            // With no group list the list shows nothing.
            return groups == null ? 0:groups.size();
        }

        @Override
        public final Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public final long getGroupId(int groupPosition) {
            Object group = getGroup(groupPosition);
            return group.hashCode();
        }

        @Override
        public final View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ItemHolidayGroupBinding groupView;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                groupView = ItemHolidayGroupBinding.inflate(inflater, parent, false);
                convertView = groupView.getRoot();
                convertView.setTag(groupView);
            } else {
                groupView = (ItemHolidayGroupBinding) convertView.getTag();
            }
            final HolidayData.HolidayGroup group = (HolidayData.HolidayGroup) getGroup(groupPosition);
            groupView.titleText.setText(group.title);
            // An expandable group's title is red only when the group is checked and any item from
            // data.getItems() is a holiday; with no items it uses the normal text color.
            if(group.expandable){
                List<HolidayData.HolidayItem> items = data.getItems();
                if(items.isEmpty()){
                    groupView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.primary_text));
                }else {
                    boolean hasHoliday = items.stream().filter(item -> item.isHoliday).findAny().isPresent();
                    if (hasHoliday && group.checked) {
                        groupView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.clrRed));
                    } else {
                        groupView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.primary_text));
                    }
                }
            }else{
                groupView.titleText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.primary_text));
            }
            // A recycled row still holds the listener of the group it showed before.
            groupView.checkBox.setOnCheckedChangeListener(null);
            groupView.checkBox.setChecked(group.checked);
            // Skips the check animation, so a recycled row shows its new state at once.
            groupView.checkBox.jumpDrawablesToCurrentState();
            groupView.arrowIcon.setImageResource(isExpanded ? R.drawable.cal_ic_holiday_arrow_down : R.drawable.cal_ic_holiday_arrow_right);
            // INVISIBLE keeps the arrow's space, so titles stay aligned when it is hidden for a
            // collapsed, unchecked group.
            groupView.arrowIcon.setVisibility(isExpanded || group.checked ? View.VISIBLE : View.INVISIBLE);
            // Attached only after setChecked, so restoring the state above does not call
            // setGroupChecked.
            groupView.checkBox.setOnCheckedChangeListener((button, checked) -> {
                group.checked = checked;
                setGroupChecked(groupPosition, checked);
            });
            // isExpanded is the state at bind time; the list binds the row again after expanding
            // or collapsing, which renews this listener.
            convertView.setOnClickListener(v -> {
                if (isExpanded) {
                    mBinding.expandableList.collapseGroup(groupPosition);
                } else {
                    mBinding.expandableList.expandGroup(groupPosition);
                }
            });
            return convertView;
        }

        @Override
        public final void notifyDataSetChanged() {
            // Every refresh, from toggles, deletions, dialogs or responses, also writes the
            // working data to the project.
            super.notifyDataSetChanged();
            CALMyCalendarActivity.this.saveData();
        }
    }

    public interface GroupClickListener {
    }

    public interface ChildClickListener {
    }

    /**
     * Sets every item of the group to the group's checked state. It collapses the group when
     * unchecked and expands an expandable group when checked, then refreshes and saves.
     */
    public final void setGroupChecked(int groupPosition, boolean checked){
        HolidayData.HolidayGroup group = (HolidayData.HolidayGroup) mAdapter.getGroup(groupPosition);
        for(HolidayData.HolidayItem item : holidays.groupItems.get(group)){
            item.checked = checked;
        }
        if(!checked){
            this.mBinding.expandableList.collapseGroup(groupPosition);
        }
        if(((HolidayData.HolidayGroup) mAdapter.getGroup(groupPosition)).expandable && checked){
            this.mBinding.expandableList.expandGroup(groupPosition);
        }
        mAdapter.notifyDataSetChanged();
        saveData();
    }

    /**
     * The span runs from startDate to one day before the date monthOffset months later. For
     * example, a start on the 1st of a month with monthOffset 12 moves to the 1st twelve months
     * later, then back one day to the last day of the eleventh month after the start.
     */
    public final void requestHolidays() {
        Calendar startCal = startDate.toCalendar();
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(startCal.getTime());
        String start = this.dateFormat.format(startCal.getTime());
        endCal.add(Calendar.MONTH, monthOffset);
        endCal.add(Calendar.DATE, -1);
        String end = this.dateFormat.format(endCal.getTime());
        HolidayData.HolidayGroup group;
        if (holidays != null) {
            // Iterates over a copy, so removing from holidays.getItems() inside the loop does not
            // disturb the iteration; items with no date or a date outside the span are removed.
            ArrayList<HolidayData.HolidayItem> items = new ArrayList<>(holidays.getItems());
            if (!items.isEmpty()) {
                items.forEach(item -> {
                    Date date = item.getDate();
                    if (date == null || date.before(startCal.getTime()) || date.after(endCal.getTime())) holidays.getItems().remove(item);
                });
            }
            // The default group is only kept here as a key for the response handler; a newly made
            // one is not added to holidays at this point.
            group = holidays.getDefaultGroup();
            if (group == null){
                group = new HolidayData.HolidayGroup(HolidayData.DEFAULT_GROUP_NAME, Integer.MIN_VALUE, true, false, true);
            }
            if(holidays.getItems().isEmpty()){
                group.checked = false;
            }
        }else {
            group = new HolidayData.HolidayGroup(HolidayData.DEFAULT_GROUP_NAME, Integer.MIN_VALUE, true, false, true);
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
            if(holidays.getItems().isEmpty()){
                int groupIndex = holidays.getGroups().indexOf(group);
                // Only an index above 0 is collapsed; at index 0, or when the group is not found
                // (-1), nothing collapses.
                if(groupIndex > 0){
                    this.mBinding.expandableList.collapseGroup(groupIndex);
                }
            }
        }
        // The loading dialog is dismissed in both callbacks, but only while the activity is still
        // alive.
        LoadingIndicator.showLoadingDialog("", "", true, this);
        Logger.e("CALMyCalendarActivity", "requestData: start_date:" + start + ",end_date:" + end);
        OrderApi tracker = OrderApi.getsInstance();
        final HolidayData.HolidayGroup defaultGroup = group;
        OrderApi.OrderCallback holidaysCallback = new OrderApi.OrderCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A response that arrives after the screen finished is ignored.
                if (!CALMyCalendarActivity.this.isFinishing() && !CALMyCalendarActivity.this.isDestroyed() ) {
                    try {
                        boolean result = jsonObject.optBoolean("result");
                        if (result) {
                            JSONObject json = jsonObject.optJSONObject("holidays");
                            if (json != null) {
                                if (CALMyCalendarActivity.this.holidays == null) {
                                    // With no earlier data the response alone is used; when the
                                    // response object has any keys, an empty list is put under the
                                    // default group.
                                    CALMyCalendarActivity.this.holidays = HolidayData.fromJson(json, true);
                                    List<HolidayData.HolidayItem> temp = new ArrayList<>();
                                    if (json.length() > 0) {
                                        CALMyCalendarActivity.this.holidays.groupItems.put(defaultGroup, temp);
                                    }
                                } else {
                                    // With earlier data, the current item list is kept, and the
                                    // parsed response is merged with the earlier data and replaces
                                    // it. The default group then holds the kept items when the
                                    // response has keys, or is removed when it is empty.
                                    List<HolidayData.HolidayItem> temp = CALMyCalendarActivity.this.holidays.getItems();
                                    HolidayData merged = HolidayData.fromJson(json, true);
                                    merged.mergeFrom(CALMyCalendarActivity.this.holidays);
                                    CALMyCalendarActivity.this.holidays = merged;
                                    if (json.length() > 0) {
                                        CALMyCalendarActivity.this.holidays.groupItems.put(defaultGroup, temp);
                                    } else {
                                        CALMyCalendarActivity.this.holidays.groupItems.remove(defaultGroup);
                                    }
                                }
                            } else {
                                // A missing holidays object leaves an empty set, not the shared
                                // EMPTY instance, which later edits would change.
                                CALMyCalendarActivity.this.holidays = new HolidayData();
                            }
                            // The list is rebuilt only for a true result; a parse error is
                            // printed, and the loading dialog is dismissed either way.
                            CALMyCalendarActivity.updateAdapter(CALMyCalendarActivity.this);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    LoadingIndicator.dismissProgress(CALMyCalendarActivity.this);
                }
            }

            @Override
            public void onFailure(JSONObject jsonObject) {
                if (!CALMyCalendarActivity.this.isFinishing() && !CALMyCalendarActivity.this.isDestroyed()) {
                    LoadingIndicator.dismissProgress(CALMyCalendarActivity.this);
                }
            }
        };
        // Sends the session key when there is one, plus the span bounds formatted as yyyy-MM-dd.
        HashMap<String, String> methodNameQueryMap = OrderApi.getMethodNameQueryMap(UserInfo2.getCalendarHolidays());
        HashMap<String, String> params = new HashMap<>();
        OrderApi.addSessionKeyIfHave(params);
        params.put("start_date", start);
        params.put("end_date", end);
        tracker.sendRequest(methodNameQueryMap, params, holidaysCallback);

        // The holiday slot is fetched only when the project has none yet; a success stores the
        // JSON and applies it, and a failure is ignored.
        if (this.calendarData.holidaySlotJson == null) {
            OrderApi.getsInstance().requestHolidaySlot(
                    calendarData.sizeCode, start, calendarData.sizeId, null,
                    new OrderApi.OrderCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            CALMyCalendarActivity.this.calendarData.holidaySlotJson = jsonObject.optJSONObject("holiday_slot");
                            CALMyCalendarActivity.this.applyHolidaySlot();
                        }
                        @Override
                        public void onFailure(JSONObject jsonObject) {}
                    });
        }
    }

    /**
     * Makes the given month the start date and shows it as month name and year. The German locale
     * is used when LocaleHelper.isAT() is true, otherwise the app country's locale, and the first
     * letter is upper-cased.
     */
    public final void showMonthTitle(Calendar calendar) {
        this.startDate = CALStartDate.fromCalendar(calendar);
        Locale locale = LocaleHelper.isAT() ? CountryCode.COUNTRY_DE.locale : AppContext.getCountry().locale;
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", locale);
        String text = format.format(calendar.getTime());
        text = text.substring(0, 1).toUpperCase() + text.substring(1);
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF000000);
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);
        int endIndex = text.indexOf(":");
        boolean hasSpecificStart = endIndex > 0;
        // Text up to and including a colon found after the first character is drawn black and
        // bold; without one, no span is set.
        if (hasSpecificStart) {
            spannableString.setSpan(colorSpan, 0, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(boldStyle, 0, endIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ItemArrowView monthTitle = this.mBinding.monthTitle;
        // The Calendar is kept as the title's tag so the click handler in onCreate can read it
        // back through getTitleTag.
        monthTitle.binding.titleView.setTag(calendar);
        monthTitle.binding.titleView.setText(spannableString);
    }

    /**
     * The first call creates the adapter and attaches it to the list without saving; later calls
     * point the existing adapter at the current holidays and refresh it, which also saves. Callers
     * set holidays before calling, since the adapter reads its groups and items at once.
     */
    public static void updateAdapter(CALMyCalendarActivity context) {
        if (context.mAdapter == null) {
            context.mAdapter = context.new HolidayListAdapter(context.holidays);
            context.mAdapter.groupClickListener = new GroupClickListener() {
            };
            context.mAdapter.childClickListener = new ChildClickListener() {
            };
            context.mBinding.expandableList.setAdapter(context.mAdapter);
        } else {
            context.mAdapter.data = context.holidays;
            context.mAdapter.groups = context.mAdapter.data.getGroups();
            context.mAdapter.items = context.mAdapter.data.getItems();
            context.mAdapter.notifyDataSetChanged();
        }
    }
}
