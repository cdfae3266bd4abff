/*
 * Lists photos flagged by identify tasks, plus an optional size-warning photo, and lets the user
 * tick them before the screen returns. onCreate collects guids from
 * PornPhotoManager.pornIdentifyPhotoList. With no guids and no size-warning photos it finishes
 * immediately; with no guids but a size warning it shows only that row. Otherwise it shows a
 * loading dialog and observes the matching tasks through PornIdentifyObserver. The view holders
 * write the user's choices into headChecked and selectedPhotos, and handleEmptyList returns both
 * through PornPhotoManager.toResult.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

import analytics.AmplitudeTracker;
import com.alnoro.wrenda.commonlibrary.tools.Logger;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import nj.TaskQuery;
import oj.TaskManager;

public class PornIdentifyActivity extends BaseActivity {

    public RecyclerView recyclerView;
    public Dialog loadingDialog;
    public PhotoPornIdentify identifyTask;

    /**
     * Checkbox state of the size-warning row. It starts true when that row is the only content and
     * is toggled by holders whose tag is an Integer.
     */
    public boolean headChecked;
    /**
     * The adapter keeps this same list object rather than a copy, so contents added here are what
     * the adapter displays.
     */
    public final ArrayList<CategoryPageId> photoList = new ArrayList<>();
    /**
     * Kept unique by guid: holders add a photo only when its guid is not already present, and
     * remove it by guid.
     */
    public final ArrayList<CategoryPageId> selectedPhotos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_porn_identify);

        Toolbar toolbar = findViewById(R.id.home_subtitle);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_activity_porn_identify);
        TextView tvHint = findViewById(R.id.text_learn_more);
        String strHint = getString(R.string.str_hint_porn);
        String strLearnMore = getString(R.string.learn_more);
        Spannable strHintWithLearnMore = new SpannableString(strHint + strLearnMore);
        // Both spans cover the last strLearnMore.length() characters. With a 40-character hint and
        // a 10-character "learn more", they span 40 to 50.
        strHintWithLearnMore.setSpan(
                new LearnMoreSpan(this),
                strHintWithLearnMore.length() - strLearnMore.length(),
                strHintWithLearnMore.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        strHintWithLearnMore.setSpan(
                new ForegroundColorSpan(
                        getColor(R.color.jallator_blue)),
                strHintWithLearnMore.length() - strLearnMore.length(),
                strHintWithLearnMore.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvHint.setText(strHintWithLearnMore);
        // LinkMovementMethod lets clickable spans in the TextView respond to taps.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());

        recyclerView = findViewById(R.id.listView_porn);

        Button btnSave = findViewById(R.id.btn_save);
        // Save uses the same exit path as an empty list: it returns the current selection and
        // finishes.
        btnSave.setOnClickListener(v -> handleEmptyList());
        ArrayList<String> guidList = new ArrayList<>();
        // The static list is cast on the assumption that it holds only CategoryPageId entries.
        for (CategoryPageId category : (ArrayList<CategoryPageId>) PornPhotoManager.pornIdentifyPhotoList) {
            guidList.add(category.guid);
            Logger.i("PornIdentifyActivity", "IdentifyPhoto guid = " + category.guid);
        }
        if(guidList.isEmpty()) {
            Logger.i("PornIdentifyActivity", "pornIdentifyPhotoList size = 0 ");
            // With nothing to review, the screen returns an empty selection and exits before the
            // tracking call at the end of onCreate.
            if (PornPhotoManager.sizeWarningPhotos.size() <= 0) {
                handleEmptyList();
                return;
            }
            // Here photoList is empty, so the adapter shows two rows: a header and the
            // size-warning photo, with its box ticked.
            headChecked = true;
            recyclerView.setAdapter(new PornIdentifyAdapter(photoList));
        } else {
            TaskQuery.Builder queryBuilder = new TaskQuery.Builder();
            queryBuilder.taskIds.addAll(guidList);
            TaskQuery query = queryBuilder.build();
            // Avoids showing a dialog on an activity that is already destroyed.
            if(!isDestroyed()) {
                if (loadingDialog == null) {
                    loadingDialog = new Dialog(PornIdentifyActivity.this);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.dialog_loading);
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The user cannot dismiss the dialog, so code must close it. onDestroy does
                    // this if it is still showing.
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.show();
            }
            LiveData taskStatus = TaskManager.getInstance(PornIdentifyActivity.this).getTasks(query);
            // Observing with this activity as lifecycle owner ends delivery when the activity is
            // destroyed. The observer also receives the LiveData itself.
            taskStatus.observe(this, new PornIdentifyObserver(this, taskStatus));
        }
        AmplitudeTracker.prisonRestrictionsScreenDisplayed();
    }

    /**
     * Only the first size-warning photo is ever shown, taken at this index.
     */
    public static final int defaultIndex = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ArrayList sizeWarningPhotos = PornPhotoManager.sizeWarningPhotos;
    }

    /**
     * Exit path for every outcome: returns RESULT_OK with the selected photos and the size-warning
     * choice, then finishes.
     */
    public void handleEmptyList() {
        if (photoList.size() > 0) {
            int selectedSize = selectedPhotos.size();
            int totalSize = photoList.size();
        }
        ArrayList sizeWarningPhotos = PornPhotoManager.sizeWarningPhotos;
        setResult(RESULT_OK, PornPhotoManager.toResult(selectedPhotos, headChecked));
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissing here prevents the dialog's window from outliving the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void release() {
    }

    /**
     * Row layout with a size warning and photos: 0 is the size header, 1 is the size photo, 2 is
     * the porn header, and 3 onward are photos. Without a warning: 0 is the header and 1 onward
     * are photos. For example, two photos plus a warning give five rows, and rows 3 and 4 show
     * items 0 and 1.
     */
    public final class PornIdentifyAdapter extends RecyclerView.Adapter<PornIdentifyAdapter.PornViewHolder> {

        public final List<CategoryPageId> items;

        public PornIdentifyAdapter(ArrayList<CategoryPageId> items) {
            this.items = items;
        }

        @Override
        public PornViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            View v;
            // getItemViewType only returns 1 (checkable photo row) or 2 (header), so anything
            // other than 1 inflates a header.
            if(type == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_porn_identify_check, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_porn_identify_head, parent, false);
            }
            return new PornViewHolder(v, type);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 2 is a header only when a size warning exists. With a warning but no
            // photos, the count is 2, so position 2 never occurs.
            if (position == 0 || (PornPhotoManager.sizeWarningPhotos.size() > 0 && position == 2)) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull PornViewHolder holder, int position) {
            int type = getItemViewType(position);
            if(type==2) {
                if(position == 0) {
                    if (PornPhotoManager.sizeWarningPhotos.size() > 0) {
                        holder.headerText.setText(R.string.item_size_head);
                    } else {
                        holder.headerText.setText(R.string.item_porn_head);
                    }
                } else {
                    holder.headerText.setText(R.string.item_porn_head);
                }
            } else if (type == 1){
                CategoryPageId photo;
                // Row 1 is the size-warning photo. Its Integer tag is how onCheckedChanged tells
                // it apart from photo rows.
                if (PornPhotoManager.sizeWarningPhotos.size() > 0 && position == 1) {
                    photo = (CategoryPageId) PornPhotoManager.sizeWarningPhotos.get(defaultIndex);
                    holder.hintText.setText(R.string.item_size_hint);
                    // The tag is set before setChecked because setChecked fires the listener,
                    // which uses the tag to decide what state to update on a recycled holder.
                    holder.checkBox.setTag(position);
                    holder.checkBox.setChecked(headChecked);
                } else {
                    if (items.size() == 0) {
                        return;
                    }
                    if (PornPhotoManager.sizeWarningPhotos.size() > 0) {
                        // The offset skips two headers and the size row (3) or one header (1). For
                        // example, position 4 maps to item 1.
                        photo = items.get(position - 3);
                    } else {
                        photo = items.get(position - 1);
                    }
                    holder.hintText.setText(R.string.item_porn_hint);
                    holder.checkBox.setTag(photo);

                    String guiId = photo.guid;
                    boolean checked = false;
                    // Checked state is recomputed from selectedPhotos by guid on every bind,
                    // because holders are reused for different photos.
                    for (CategoryPageId tmpPhoto : selectedPhotos) {
                        if (tmpPhoto.guid.equals(guiId)) {
                            checked = true;
                            break;
                        }
                    }
                    holder.checkBox.setChecked(checked);
                }

                holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = photo.thumbnailUrl;
                ImageLoader.getInstance().displayImage(url, holder.thumbnail);
            }
        }

        @Override
        public int getItemCount() {
            if(PornPhotoManager.sizeWarningPhotos.size() > 0 && items.size() > 0) {
                return items.size() + 3;//Two head views and the size warning photo
            } else if (PornPhotoManager.sizeWarningPhotos.size() > 0) {
                return items.size() + 2;//One head view and the size warning photo
            } else  {
                return items.size() + 1;//One head view
            }
        }

        public final class PornViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            public static final int defaultPosition = 0;
            public ImageView thumbnail;
            public CheckBox checkBox;
            public TextView hintText;
            public TextView headerText;

            public PornViewHolder(View view, int type) {
                super(view);
                // Header holders only get headerText. Their thumbnail, checkBox and hintText stay
                // null.
                if(type==2) {
                    headerText = view.findViewById(R.id.textView);
                }
                else {
                    thumbnail = view.findViewById(R.id.iv_thumbnail);
                    checkBox = view.findViewById(R.id.checkBox);
                    hintText = view.findViewById(R.id.tv_hint);

                    // The listener fires both on user taps and on the setChecked calls made during
                    // binding.
                    checkBox.setOnCheckedChangeListener(this);
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tag type chooses which state to update. A null tag, as on a holder not yet
                // bound, changes nothing.
                if (buttonView.getTag() instanceof Integer) {
                    headChecked = isChecked;
                } else if (buttonView.getTag() instanceof CategoryPageId) {
                    CategoryPageId tagPhoto = (CategoryPageId) buttonView.getTag();
                    if (!isChecked) {
                        selectedPhotos.removeIf(photo -> photo.guid.equals(tagPhoto.guid));
                    } else {
                        // Binding calls setChecked(true) for photos already selected, so this guid
                        // check keeps them from being added twice.
                        for (CategoryPageId tmpPhoto : selectedPhotos) {
                            if (tmpPhoto.guid.equals(tagPhoto.guid)) {
                                return;
                            }
                        }
                        selectedPhotos.add(tagPhoto);
                    }
                }
            }
        }
    }
}
