/*
 * Lets the user adjust one tile's photo and caption, then writes both back to that tile's PTItem.
 * onCreate finds the item in the current project and decodes its image, binds the caption views,
 * and waits to set up the photo in showPhoto until photoView has been laid out with a real width.
 * While editing, the text watcher and the caption menu callbacks write straight into
 * currentCaption. Photo changes stay in photoView's maskHelper until done() copies its relative
 * meta onto the tile's PTPhoto and decides whether the caption is kept.
 */
package com.alnoro.jallator.workflow.pages.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.project.tile.data.PTCaption;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.project.tile.data.PTPhoto;
import com.alnoro.jallator.workflow.pages.edit.menuview.WDCaptionMenuManager;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

import device.DeviceUtils;
import editor.EditorHost;
import editor.MenuLayoutCallback;
import typeface.FontInfo;

/**
 * Edits one tile of the current project (extra "photoId"): gestures crop, zoom and turn the photo,
 * the buttons turn, flip and grey it, and the caption is typed with its font and colour from the
 * caption menu. Done keeps the photo's meta and the caption on the tile.
 */
public class EditorActivity extends BaseActivity implements EditorHost {
    /** How the screen is laid out around the caption menu. */
    public static int layoutState;

    /**
     * The tile being edited, looked up by the "photoId" extra; onCreate finishes the activity
     * before binding any view when it is missing.
     */
    public PTItem item;
    /**
     * The tile's first caption, or a new PTCaption when the tile has none; a new one joins item
     * only through done().
     */
    public PTCaption currentCaption;
    public ImageTouchView photoView;
    public FrameView frameView;
    public CaptionTextView captionTextView;
    public EditText captionEditText;
    public ViewGroup captionContainer;
    public WDCaptionMenuManager captionMenu;
    /**
     * The photo decoded from the cart item's image path; showPhoto reads its pixel size to set up
     * the crop helper.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        PTProject project = TileProjectManager.getInstance().getCurrentProject();
        item = project == null ? null : project.getItem(getIntent().getStringExtra("photoId"));
        // The assignment inside the condition decodes the bitmap only after item is known to
        // exist; a failed decode returns null and ends the screen the same way a missing item
        // does.
        if (item == null || (bitmap = BitmapFactory.decodeFile(item.cartItem.getImagePath())) == null) {
            finish();
            return;
        }
        photoView = findViewById(R.id.photo_view);
        frameView = findViewById(R.id.frame_view);
        captionTextView = findViewById(R.id.caption_text);
        captionEditText = findViewById(R.id.caption_edit);
        captionContainer = findViewById(R.id.caption_container);
        // Only the first caption is edited; any further captions on the tile are left as they are.
        currentCaption = item.captions.isEmpty() ? new PTCaption(item) : item.captions.get(0);
        captionEditText.setText(currentCaption.getText(false));
        captionTextView.setText(currentCaption.getText(false));
        captionTextView.setWdFont(currentCaption.getCaptionSpec());
        // Passing the caption's own colour back into it draws both text views in that colour, and
        // the stored hex is set again to the same value.
        EditCaptionHelper.changeTextColor(captionEditText, captionTextView, currentCaption, currentCaption.getColor());
        captionEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit goes to the caption model first and then to the preview view, so
            // currentCaption always holds what the field shows.
            public void afterTextChanged(Editable s) {
                currentCaption.setText(s.toString());
                captionTextView.setText(s);
            }
        });
        // The activity is both the host and the context, which lets the colour swatches reach
        // changeCaptionColor through getContext().
        captionMenu = new WDCaptionMenuManager(this, this);
        captionMenu.setLayoutChangedListener(new MenuLayoutCallback(this));

        photoView.setOnTouchListener(photoView.touchListener);
        photoView.scaleEnabled = true;
        // Layout-change events can fire many times; the check runs showPhoto only while photoView
        // has no maskHelper and a positive width (r > l), because showPhoto sizes the canvas from
        // the view.
        photoView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (photoView.maskHelper == null && r > l) showPhoto();
        });
        findViewById(R.id.edit_rotate).setOnClickListener(v -> photoView.rotateRCCW90());
        findViewById(R.id.edit_flip).setOnClickListener(v -> photoView.flipBitmapH());
        findViewById(R.id.edit_filter).setOnClickListener(v -> photoView.filterEffectBitmap());
        findViewById(R.id.edit_caption).setOnClickListener(v -> editCaption());
        findViewById(R.id.edit_done).setOnClickListener(v -> done());
    }

    /** The photo on a square tile filling the canvas: its saved meta, else the default fit. */
    private void showPhoto() {
        PhotoEditHelper helper = new PhotoEditHelper();
        helper.canvasSize = new SizeF(photoView.getWidth(), photoView.getHeight());
        // A 1 by 1 container with empty margins gives a square tile that fills the canvas.
        helper.containerSize = new SizeF(1, 1);
        helper.margins = new android.graphics.RectF();
        helper.setBitmapSize(new PhotoEditHelper.BitmapSize(bitmap.getWidth(), bitmap.getHeight()));
        helper.loadFromCartItem(item.cartItem);
        PTPhoto photo = photo();
        // Saved meta restores an earlier crop, zoom and turn; without it refreshMeta computes the
        // default fit for this bitmap size.
        if (photo.imageMeta != null) helper.applyMeta(photo.imageMeta);
        else helper.refreshMeta();
        photoView.setImageBitmap(bitmap);
        photoView.setInitialMaskHelper(helper);
        // The frame draws its border and mask around the photo rectangle that the helper computed,
        // so it lines up with the crop.
        frameView.setContentRect(helper.getPhotoRect());
        frameView.setBorderColor(Color.WHITE);
        frameView.setBorderWidth(DeviceUtils.dp2px(2));
        frameView.setMaskColor(0x99000000);
        frameView.invalidate();
    }

    /**
     * Returns the tile's PTPhoto whose photoId matches the cart item's, compared with
     * TextUtils.equals so null ids still match. When none matches, a new one is appended to
     * item.photos, so later calls return that same object.
     */
    private PTPhoto photo() {
        for (PTPhoto photo : item.photos) {
            if (TextUtils.equals(photo.photoId, item.cartItem.photoId)) return photo;
        }
        PTPhoto photo = new PTPhoto();
        photo.photoId = item.cartItem.photoId;
        item.photos.add(photo);
        return photo;
    }

    /** Typing: the field takes the keyboard and the caption menu's tab bar shows above it. */
    private void editCaption() {
        // The field may be hidden until the first edit; it must be visible before it can take
        // focus and the soft keyboard.
        captionEditText.setVisibility(View.VISIBLE);
        captionEditText.requestFocus();
        DeviceUtils.showSoftKeyboard(this, captionEditText);
        captionMenu.showMenu(this, null);
    }

    /**
     * Only the font name is stored on the caption; the views' typeface is not changed here.
     */
    public void updateCaptionFont(FontInfo font) {
        currentCaption.setFont(font.name);
    }

    @Override
    public void changeCaptionColor(String colorHex) {
        EditCaptionHelper.changeTextColor(captionEditText, captionTextView, currentCaption, colorHex);
    }

    private void done() {
        // The meta is saved only after showPhoto has run, so closing before layout keeps whatever
        // meta the tile already had.
        if (photoView.maskHelper != null) photo().imageMeta = photoView.maskHelper.toRelativeMeta();
        // An empty caption removes every caption from the tile, not just this one.
        if (!TextUtils.isEmpty(currentCaption.getText(false))) item.addCaption(currentCaption);
        else item.captions.clear();
        // The menu is closed before finish so it does not stay over the screen while the activity
        // goes away.
        captionMenu.dismissMenu(false);
        finish();
    }
}
