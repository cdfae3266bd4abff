/*
 * Runs the full-screen caption editor for one text slot of a template preview. It builds a scaled
 * preview of the item, lays an EditText over the slot, and keeps the typed text, font and colour
 * in an edit session until saveCaption writes them into the caption's JSON. The customizer menu
 * drives the editor through the listener built in onCreateView, whose callbacks switch between
 * editor and preview and apply plain or RealScript fonts and colours. RealScript text is checked
 * for unsupported characters and rendered asynchronously, and the check's callback feeds
 * setEditorText, which finishes any save that was waiting on it. refreshLayout must run before
 * bindCaptionView and focusEditor, since both read the pcuView it creates.
 */
package com.zalrolix.screens.mydeals.upsell.product.custommessage;

import android.app.ProgressDialog;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.alnoro.jallator.workflow.pages.edit.EditCaptionHelper;
import com.google.gson.Gson;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.handwriting.renderlibrary.api.RSInputParam;
import com.zalrolix.handwriting.renderlibrary.api.RSRenderCallback;
import com.zalrolix.handwriting.renderlibrary.view.RSTextView;
import com.zalrolix.screens.MDBaseEditTextFragment;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.mydeals.upsell.base.basetemplate.TemplateSlot;
import com.zalrolix.screens.mydeals.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenCategory;
import com.zalrolix.screens.mydeals.upsell.product.custommessage.prewritten.PreWrittenTextOption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.mydeals.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.tutoriallib.config.TutorialConfig;
import com.zalrolix.views.pcuview.PCUTextView;
import com.zalrolix.views.pcuview.PCUView;

import analytics.AnalyticsEvent;
import analytics.AnalyticsListener;
import com.alnoro.jallator.AppContext;
import config.RemoteConfig;
import color.ColorParser;
import device.DeviceUtils;
import dynamicitem.DynamicItemManager;
import editmessage.LineHeightSpan;
import editmessage.Releasable;
import editmessage.TutorialPopup;
import tracking.Analytics;
import filters.CaptionInputFilter;
import typeface.FontInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import org.json.JSONException;
import catalog.PreWrittenCatalog;
import realscript.RealScriptChecker;
import realscript.RealScriptUtils;
import display.ScaleUtils;
import templatemodel.LayoutSpec;
import templatemodel.Overlay;
import templates.Template;
import templates.PcuViewFactory;
import templates.TemplateManager;
import textlayout.TextLayoutHelper;
import tutorial.TutorialHelper;
import tutorial.TutorialOverlayView;
import designer.DesignerViewModel;

public class EditMessageFragment extends MDBaseEditTextFragment implements Releasable {
    /**
     * Preview built by refreshLayout; it is replaced on each rebuild and hidden while the editor
     * is in use.
     */
    public PCUView pcuView;
    /**
     * Item whose caption saveCaption updates; refreshLayout also writes padding and placeholder
     * values into this item's caption JSON.
     */
    public DynamicItem dynamicItem;

    public CustomizerMenuView customizerMenu;
    public FrameLayout tabMenuFrame;
    public FrameLayout contentFrame;
    public FrameLayout pcuFrame;
    public FrameLayout pcuTextFrame;
    public CustomEditText editText;
    public FrameLayout contentLayout;
    public AppCompatImageView prewrittenIcon;
    public TutorialPopup popupDialog;
    public ProgressDialog progressDialog;
    public boolean dismissPending = false;
    /**
     * Edit session for the bound caption; bindCaptionView resets it to null and then recreates it,
     * so most methods check it for null first.
     */
    public AlbumsPageId editSession;
    /**
     * Set by font and colour picks and by a detected text change; saveCaption writes the caption
     * only while it is true, then clears it.
     */
    public boolean captionChanged = false;
    public PreWrittenTextOption preWrittenOption;
    public TutorialHelper tutorialHelper;

    /**
     * Identifies the item and template that refreshLayout, resolveFont and saveCaption work on.
     */
    public String templateId;
    /**
     * Key into the preview's caption map for the caption being edited.
     */
    public String editSlotName;
    /**
     * Translation applied to the content frame when the editor gains focus; refreshLayout computes
     * it from the slot's vertical position.
     */
    public int verticalOffset = 0;
    /**
     * Last plain font chosen; saveCaption and the "No Script" choice use it before falling back to
     * resolveFont.
     */
    public FontInfo lastFont = null;

    /**
     * Span shared by the editor's text and hint; applyCaptionStyle updates it in place once it
     * exists.
     */
    public LineHeightSpan lineHeightSpan;
    public static final int INITIAL_VALUE = 0;

    public DesignerViewModel viewModel;
    public RealScriptChecker.Callback dialogCallback = null;
    /**
     * Created on the first RealScript check and reused for every later one.
     */
    public RealScriptChecker.Callback rsCallback = null;
    /**
     * Set by checkScriptAndApply and read by setEditorText when the check returns: whether to save
     * then, and whether that save closes the screen.
     */
    public boolean pendingSave = false;
    public boolean pendingFinish = false;

    /** The menu's listener, which the menu's pages reach the editor through. */
    public abstract class ClickListener implements CustomizerMenuView.CustomizerClickListener {
        /**
         * Gives menu pages a handle on the editor instance this listener belongs to.
         */
        public final EditMessageFragment fragment = EditMessageFragment.this;
    }

    /** A dialog's buttons take the app's colour. */
    public final void tintDialogButtons(AlertDialog dialog) {
        // A button the dialog lacks comes back null and is skipped, so the same call suits one-,
        // two- and three-button dialogs.
        int color = getResources().getColor(R.color.colorPrimary);
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            if (dialog.getButton(which) != null) {
                dialog.getButton(which).setTextColor(color);
            }
        }
    }

    /**
     * Callback target of the RealScript check. The checked text goes into the editor with the
     * cursor at its end, is stored as the session text and is marked as fitting. If a save was
     * waiting on the check, it runs now with the stored close flag. Both flags are cleared
     * afterwards so that a later check does not save on its own.
     */
    public final void setEditorText(String text) {
        editText.setText(AlbumsPageId.toDisplayText(text));
        editText.setSelection(editText.getText().length());
        AlbumsPageId.CaptionState captionState = editSession.captionState;
        captionState.textFits = true;
        captionState.text = text;
        if (pendingSave) {
            saveCaption(pendingFinish);
        }
        pendingSave = false;
        pendingFinish = false;
    }

    /**
     * Colours the edited caption's preview: dark gray while it still shows the caption's
     * placeholder, the normal text colour otherwise. The RealScript view counts as showing the
     * placeholder when either its displayed text or the text in its render input equals it.
     * Returns without change when there is no preview or no caption view for the slot.
     */
    public static void refreshCaptionTextColor(EditMessageFragment fragment) {
        if (fragment.pcuView == null) {
            return;
        }
        PCUTextView pcuTextView = (PCUTextView) fragment.pcuView.getCaptionMap().get(fragment.editSlotName);
        if (pcuTextView != null) {
            if (!TextUtils.isEmpty(fragment.editSession.caption.getPlaceholder()) && fragment.editSession.caption.getPlaceholder().equals(pcuTextView.getCaptionView().getText())) {
                pcuTextView.getCaptionView().setTextColor(fragment.getResources().getColor(R.color.clorDarkGray));
            } else {
                pcuTextView.getCaptionView().setTextColor(fragment.getResources().getColor(R.color.color_3d));
            }
            pcuTextView.getCaptionView().setBackground(null);
            if (pcuTextView.getRsTextView() != null) {
                if (!TextUtils.isEmpty(fragment.editSession.caption.getPlaceholder()) && (fragment.editSession.caption.getPlaceholder().equals(pcuTextView.getRsTextView().getText().toString()) || fragment.editSession.caption.getPlaceholder().equals(pcuTextView.getRsTextView().getRSInputParam().text))) {
                    pcuTextView.getRsTextView().setTextColor(fragment.getResources().getColor(R.color.clorDarkGray));
                } else {
                    pcuTextView.getRsTextView().setTextColor(fragment.getResources().getColor(R.color.color_3d));
                }
            }
        }
    }

    /**
     * Puts a pre-written message into the editor and marks it in the menu. The option is
     * remembered so that saveCaption can store its category and option ids. For a RealScript
     * session the listener's onEditFinished is called, which re-checks and re-renders the
     * handwriting preview when the editor text differs from it.
     */
    public final void applyPreWrittenOption(PreWrittenTextOption option) {
        preWrittenOption = option;
        editText.setText(option.getMessageText());
        editText.setSelection(editText.getText().length());
        customizerMenu.setPreWrittenSelection(option);
        if (editSession != null && editSession.isRealScript()) {
            ((CustomizerMenuView.CustomizerClickListener) customizerMenu.getCustomizerClickListener()).onEditFinished();
        }
    }

    /**
     * Reports whether the caption differs from its starting text. The start is the caption's own
     * text, or the slot's default text when that is empty, and a preview showing the placeholder
     * counts as empty. The result is false only when the start equals both the preview text and
     * the session text; for example, start "Hi", preview "Hi" and session "Hi!" give true. It is
     * also false with no session, no preview view or no start text.
     */
    public final boolean hasTextChanged() {
        if (editSession == null || editSession.pcuText == null) {
            return false;
        }
        String defaultText = editSession.caption.getText();
        if (TextUtils.isEmpty(defaultText)) {
            defaultText = editSession.slot.defaultText;
        }
        String currentText = editSession.pcuText.getCaptionView().getText().toString();
        if (!TextUtils.isEmpty(editSession.caption.getPlaceholder())) {
            String placeHolder = editSession.caption.getPlaceholder();
            if (placeHolder.equals(currentText)) {
                currentText = "";
            }
        }
        if (defaultText != null) {
            if (defaultText.equals(currentText) && defaultText.equals(editSession.captionState.text)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Converts the editor text for the current RealScript font and filters it by the characters
     * that font supports; a shorter result means characters were dropped. For example, if "Hello"
     * had one unsupported character, the filtered string would have four characters and the dialog
     * would appear.
     */
    public final void checkScriptAndApply(boolean all, boolean finish) {
        String originText = RealScriptUtils.getRSString(editSession.captionState.font.rsFontId, editSession.editText.getText().toString());
        String resultText = RealScriptUtils.checkById(editSession.captionState.font.rsFontId, originText);
        // The dialog can't be dismissed by touch or back, so the user must pick OK, which trims
        // the text and checks again, or Cancel, which leaves the text as typed and applies
        // nothing.
        if (originText.length() != resultText.length()) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.whoops));
            alertDialog.setMessage(getString(R.string.realscript_unsupported_char));
            alertDialog.setButton(-1, getString(R.string.TXT_OK), (dialog, which) -> {
                // the editor takes the text without the unsupported characters, which is then checked again
                editText.setText(resultText);
                editText.setSelection(resultText.length());
                checkScriptAndApply(all, finish);
            });
            alertDialog.setButton(-2, getString(R.string.TXT_CANCEL), (dialog, which) -> dialog.dismiss());
            alertDialog.setOnShowListener(dialog -> tintDialogButtons(alertDialog));
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            // All characters are supported: a progress dialog covers the asynchronous check, and
            // its result reaches setEditorText through the shared callback.
            showProgress();
            String text = editText.getText().toString();
            // When not saving, an empty editor renders the placeholder in dark gray instead; a
            // save renders the real text, even when it is empty.
            if (!all && TextUtils.isEmpty(text) && !TextUtils.isEmpty(editSession.caption.getPlaceholder())) {
                text = editSession.caption.getPlaceholder();
                editSession.pcuText.getRsTextView().setTextColor(getResources().getColor(R.color.clorDarkGray));
            } else {
                editSession.pcuText.getRsTextView().setTextColor(getResources().getColor(R.color.color_3d));
            }
            RSTextView rsTextView = editSession.pcuText.getRsTextView();
            // Recorded before the check starts, so the callback knows whether to save, and whether
            // to close, once it returns.
            pendingSave = all;
            pendingFinish = finish;
            if (rsCallback == null) {
                rsCallback = checkedText -> {
                    dismissProgress();
                    setEditorText(checkedText);
                };
            }
            RealScriptChecker.checkIfOk(rsTextView, text, rsCallback, false, false);
        }
    }

    /**
     * Nulls the dialog after dismissing it, so the next showProgress builds a fresh one; a dialog
     * that is not showing is left untouched.
     */
    public final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Writes the editor state into the caption and hands control back to the activity. RealScript
     * text that differs from its preview is checked and rendered first; this call then returns,
     * and setEditorText calls saveCaption again with the same close flag once the check completes.
     */
    public final void saveCaption(boolean removeFragment) {
        if (hasUnsavedRsText() && editSession != null && editSession.isRealScript()) {
            checkScriptAndApply(true, removeFragment);
            return;
        }
        boolean preventClose = false;
        if (editSession != null && editSession.captionState != null) {
            // Text that overflows the slot blocks the save: only the warning is shown, nothing is
            // written and the screen stays open.
            if (!editSession.captionState.textFits) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getString(R.string.TITLE_CAPTION_TOO_LONG));
                alertDialog.setMessage(getString(R.string.TXT_MSG_CAPTION_TOO_LONG));
                alertDialog.setButton(-1, getString(R.string.TXT_OK), (dialog, which) -> dialog.dismiss());
                alertDialog.setOnShowListener(dialog -> tintDialogButtons(alertDialog));
                alertDialog.show();
                preventClose = true;
            }
        }
        if (!preventClose) {
            DeviceUtils.hideSoftKeyboard(getContext(), getView());
            // A text edit counts whether the editor closes or stays on the screen.
            if (hasTextChanged()) {
                captionChanged = true;
            }
            // save fields from editor to caption
            try {
                if (captionChanged) {
                    if (editSession != null) {
                        PCUTextView pcuTextView = editSession.pcuText;
                        if (pcuTextView != null) {
                            AlbumsPageId.CaptionState captionState = editSession.captionState;
                            DynamicCaption captionParam = pcuTextView.caption;
                            // The ids of the chosen pre-written message are stored so that
                            // bindCaptionView can reselect it the next time this caption is
                            // edited.
                            if (preWrittenOption != null && captionParam != null) {
                                captionParam.json.put("txt_category_id", preWrittenOption.getPreWrittenCategoryId());
                                captionParam.json.put("txt_option_id", preWrittenOption.getId());
                            }
                            if (captionParam != null && captionState != null) {
                                captionParam.json.put("is_local_edited", true);
                                captionParam.setText(captionState.text);
                                if (!TextUtils.isEmpty(null)) {
                                    captionParam.json.put("align", null);
                                }
                                if (!TextUtils.isEmpty(captionState.colorHex)) {
                                    captionParam.setColorHex(captionState.colorHex);
                                }
                                if (captionState.font != null) {
                                    // A RealScript font stores its render parameters. The plain
                                    // font name and file come from the last plain font or the
                                    // slot's resolved font, and the slot's position ratios are
                                    // copied onto the caption.
                                    if (captionState.font.isRealScript()) {
                                        captionParam.json.put("rs_font_id", captionState.font.rsFontId);
                                        captionParam.json.put("rs_random_seed", captionState.font.randomSeed);
                                        if (editSession.pcuText.getRsTextView() != null) {
                                            RSInputParam rsInputParam = editSession.pcuText.getRsTextView().getRSInputParam();
                                            // The size of the last render is used; a missing
                                            // render input or a size of zero or less leaves any
                                            // earlier stored size in place.
                                            if (rsInputParam != null && rsInputParam.fontSize > 0) {
                                                captionParam.json.put("rs_font_size", (int) rsInputParam.fontSize);
                                            }
                                        } else {
                                            captionParam.json.put("rs_font_size", captionState.font.fontSize);
                                        }
                                        captionParam.json.put("rs_rating_width", captionState.font.ratingWidth);
                                        captionParam.json.put("rs_rating_height", captionState.font.ratingHeight);
                                        captionParam.json.put("rs_line_space", captionState.font.lineSpace);
                                        FontInfo font = lastFont != null ? lastFont : resolveFont(editSession.slot, editSession.caption);
                                        captionParam.setFontName(font.name);
                                        captionParam.setFontFile(font.fontFile);
                                        TemplateSlot slot = editSession.slot;
                                        if (slot != null) {
                                            captionParam.setXRatio(slot.xRatio);
                                            captionParam.setYRatio(editSession.slot.yRatio);
                                            captionParam.setWidthRatio(editSession.slot.widthRatio);
                                            captionParam.setHeightRatio(editSession.slot.heightRatio);
                                        }
                                    } else {
                                        // Switching to a plain font zeroes or nulls every
                                        // RealScript key, so the caption no longer carries
                                        // RealScript settings.
                                        captionParam.json.put("rs_font_id", null);
                                        captionParam.json.put("rs_random_seed", 0);
                                        captionParam.json.put("rs_font_size", 0);
                                        captionParam.json.put("rs_rating_width", 0);
                                        captionParam.json.put("rs_rating_height", 0);
                                        captionParam.json.put("rs_line_space", 0.f);
                                        captionParam.setFontName(captionState.font.name);
                                        captionParam.setFontFile(captionState.font.fontFile);
                                    }
                                }
                                // The edited item takes the caption first, then each other loaded
                                // item gets its own copy.
                                dynamicItem.applyCaption(captionParam);
                                updateOtherItemCaptions(captionParam, dynamicItem.getTemplateId());
                            }
                        }
                    }
                    captionChanged = false;
                }
            } catch (Exception e) {
                // A failure while writing is printed and the rest of the write is skipped; the
                // view-model flag and the navigation below still run.
                e.printStackTrace();
            }
            viewModel.setPendingSave(true);
            if (getActivity() != null) {
                ((MDUpsellTemplateActivity) getActivity()).setCurrentTemplateId(templateId);
                // Closes when asked to; otherwise the activity reopens this template.
                if (removeFragment) {
                    ((MDUpsellTemplateActivity) getActivity()).closeAndFinish();
                } else {
                    ((MDUpsellTemplateActivity) getActivity()).openTemplate(templateId);
                }
            }
        }
    }

    /**
     * Copies the caption to each other loaded item. Each copy keeps the target caption's own
     * colour and takes the target layout's slot name in its "slot" key when the names differ. The
     * source is skipped by comparing template ids, and ids with no dynamic item are ignored. A
     * colour failure is printed, and that copy is still applied.
     */
    public static void updateOtherItemCaptions(DynamicCaption sourceCaption, String sourceTemplateId) {
        ArrayList<String> otherTemplateIds = TemplateManager.getInstance().getItemIds();
        if (!otherTemplateIds.isEmpty()) {
            for (String otherTemplateId : otherTemplateIds) {
                if (!TextUtils.equals(otherTemplateId, sourceTemplateId)) {
                    DynamicItem otherDynamicItem = DynamicItemManager.getInstance().findItem(otherTemplateId);
                    if (otherDynamicItem != null) {
                        DynamicCaption captionParams = sourceCaption.copy();
                        MDBaseCaption otherCaption = otherDynamicItem.getCaption();
                        if (otherCaption != null) {
                            try {
                                captionParams.setColorHex(otherCaption.getColorHex());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        LayoutSpec otherLayoutSpec = TemplateManager.getInstance().getLayout(otherDynamicItem.getTemplateId(), otherDynamicItem.getLayoutId());
                        if (otherLayoutSpec != null) {
                            TemplateSlot otherSlot = otherLayoutSpec.getSlot();
                            if (otherSlot != null && !TextUtils.equals(otherSlot.name, captionParams.getSlotName())) {
                                try {
                                    String slotName = otherSlot.name;
                                    captionParams.json.put("slot", slotName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        otherDynamicItem.applyCaption(captionParams);
                    }
                }
            }
        }
    }

    /**
     * Finds the plain font behind a caption: the caption's own font when it exists and is not
     * RealScript, otherwise the font named by the slot's font id. Both lookups use the template
     * for the current templateId.
     */
    public final FontInfo resolveFont(TemplateSlot template, DynamicCaption caption) {
        FontInfo font = TemplateManager.getInstance().findFont(caption.getFontId(), TemplateManager.getInstance().getTemplate(templateId));
        if (font != null && !font.isRealScript()) {
            return font;
        }
        return TemplateManager.getInstance().findFont(template.fontId, TemplateManager.getInstance().getTemplate(templateId));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the activity and its other fragments share this view model
        // instance.
        viewModel = new ViewModelProvider(getActivity()).get(DesignerViewModel.class);
        // the activity's back press comes to the editor while it is shown
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackPressed();
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.md_fragment_edit_message, container, false);
        contentFrame = view.findViewById(R.id.edt_content);
        pcuFrame = view.findViewById(R.id.edt_pcu);
        pcuTextFrame = view.findViewById(R.id.edt_pcu_text);
        editText = view.findViewById(R.id.edit_text);
        contentLayout = view.findViewById(R.id.content_layout);
        prewrittenIcon = view.findViewById(R.id.icon_prewritten);
        tabMenuFrame = view.findViewById(R.id.tab_menu);
        // Every menu tab reaches the editor through the callbacks of this anonymous ClickListener.
        customizerMenu = new CustomizerMenuView(getContext(), getChildFragmentManager(), new ClickListener() {
            @Override
            public void onFontSelected(FontInfo font) {
                final FontInfo rsFont = font;
                // RealScript font: the editor text is checked against the font's characters before
                // rendering. Cancel asks the menu to reset its font selection and applies nothing.
                if (font != null && font.isRealScript()) {
                    if (editSession != null) {
                        String originText = RealScriptUtils.getRSString(font.rsFontId, editSession.editText.getText().toString());
                        String resultText = RealScriptUtils.checkById(font.rsFontId, originText);
                        if (originText.length() != resultText.length()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle(getString(R.string.whoops));
                            alertDialog.setMessage(getString(R.string.realscript_unsupported_char));
                            alertDialog.setButton(-1, getString(R.string.TXT_OK), (dialog, which) -> applyRsFont(resultText, rsFont));
                            alertDialog.setButton(-2, getString(R.string.TXT_CANCEL), (dialog, which) -> customizerMenu.resetFontSelection());
                            alertDialog.setOnShowListener(dialog -> tintDialogButtons(alertDialog));
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            applyRsFont(resultText, font);
                        }
                    }
                } else {
                    // "No Script" means going back to a plain font: the last plain font if there
                    // is one, otherwise the slot's resolved font.
                    if ("No Script".equals(font.name)) {
                        font = (lastFont != null) ? lastFont : resolveFont(editSession.slot, editSession.caption);
                    }
                    if (editSession != null) {
                        AlbumsPageId.CaptionState captionState = editSession.captionState;
                        // The old font is kept on the session before the new one replaces it.
                        editSession.previousFont = captionState.font;
                        captionState.font = font;
                        editSession.fontChanged = true;
                        if (editSession.pcuText != null) {
                            editSession.pcuText.setCaptionFont(font);
                        }
                        if (editSession.editText != null) {
                            editSession.editText.setTypeface(EditCaptionHelper.typeface(font));
                            editSession.editText.setLetterSpacing(font.letterSpacing);
                            // re-apply the text so the letter spacing updates
                            if (!TextUtils.isEmpty(editSession.editText.getText())) {
                                editSession.editText.setText(editSession.editText.getText());
                                editSession.editText.setSelection(editSession.editText.getText().length());
                            }
                        }
                    }
                    // Remembered for saveCaption and for later "No Script" picks; the editor's
                    // line height, margins and spacing are then restyled for the new font.
                    lastFont = font;
                    applyCaptionStyle(editSession.caption, font, editSession.slot);
                }
                // Every font pick, including a RealScript pick whose dialog was cancelled, marks
                // the caption as changed.
                captionChanged = true;
            }

            @Override
            public void onEditStarted() {
                // Editing swaps the preview for the editor and raises the keyboard; an analytics
                // event goes out only when a listener is registered.
                editText.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                pcuView.setVisibility(View.INVISIBLE);
                DeviceUtils.showSoftKeyboard(getContext(), editText);

                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                Intrinsics.checkNotNullParameter(analyticsEvent, "event");
                AnalyticsListener analyticsListener = Analytics.listener;
                if (analyticsListener != null) {
                    analyticsListener.onEvent(analyticsEvent);
                }
            }

            @Override
            public void onEditFinished() {
                // Leaving edit mode hides the editor and shows the recoloured preview.
                editText.setVisibility(View.INVISIBLE);
                refreshCaptionTextColor(EditMessageFragment.this);
                pcuView.setVisibility(View.VISIBLE);
                // the tutorial overlay is shown only once
                if (RemoteConfig.instance().getBoolean("key_tutorial_show", true)) {
                    if (tutorialHelper == null) {
                        tutorialHelper = new TutorialHelper(getActivity());
                    } else {
                        tutorialHelper.activity = getActivity();
                    }
                    TutorialHelper helper = tutorialHelper;
                    ViewGroup overlay = helper.overlay;
                    if (overlay == null) {
                        helper.overlay = new TutorialOverlayView(helper, helper.activity);
                    } else {
                        overlay.removeAllViews();
                    }
                    try {
                        String configJson = helper.loadConfigJson();
                        TutorialConfig config = new Gson().fromJson(configJson, TutorialConfig.class);
                        ArrayList items = new ArrayList<>();
                        // Device-type ordinal 0 takes the getIpad list, 2 takes the getS8 list,
                        // and any other value takes the getNormal list.
                        int deviceType = DeviceUtils.checkDeviceType(getActivity()).ordinal();
                        if (deviceType != 0) {
                            if (deviceType != 2) {
                                items.addAll(config.getNormal());
                            } else {
                                items.addAll(config.getS8());
                            }
                        } else {
                            items.addAll(config.getIpad());
                        }
                        // The maps are created once and cleared on each show, so items from an
                        // earlier show do not pile up.
                        if (helper.relativeItems == null) {
                            helper.relativeItems = new HashMap<>();
                        }
                        if (helper.viewParams == null) {
                            helper.viewParams = new HashMap<>();
                        }
                        if (helper.tutorialViews == null) {
                            helper.tutorialViews = new HashMap<>();
                        }
                        helper.relativeItems.clear();
                        helper.viewParams.clear();
                        // group the items that are placed relative to another view
                        for (TutorialConfig.TutorialItem item : (ArrayList<TutorialConfig.TutorialItem>) items) {
                            if (TextUtils.equals("relative", item.getType())) {
                                if (helper.relativeItems.get(item.getRelativeViewId()) == null) {
                                    ArrayList relativeList = new ArrayList<>();
                                    helper.relativeItems.put(item.getRelativeViewId(), relativeList);
                                }
                                ((List) helper.relativeItems.get(item.getRelativeViewId())).add(item);
                            }
                        }
                        helper.tutorialViews.clear();
                        // Absolute and fixed items get their views in this loop, and items of any
                        // other type get none here. Relative items follow, sized from the
                        // viewParams entry stored under their relative view id.
                        for (TutorialConfig.TutorialItem item : (ArrayList<TutorialConfig.TutorialItem>) items) {
                            FrameLayout.LayoutParams itemParams;
                            if (TextUtils.equals("absolute", item.getType())) {
                                itemParams = helper.createAbsoluteParams(item);
                            } else if (TextUtils.equals("fixed", item.getType())) {
                                itemParams = helper.createFixedParams(item);
                            } else {
                                itemParams = null;
                            }
                            if (itemParams != null) {
                                helper.addTutorialView(helper.activity.getResources()
                                        .getIdentifier(item.getResId(), "drawable",
                                        helper.activity.getApplicationInfo().packageName), itemParams, item);
                            }
                        }
                        for (Map.Entry entry : (Set<Map.Entry>) helper.relativeItems.entrySet()) {
                            String key = (String) entry.getKey();
                            for (TutorialConfig.TutorialItem item : (List<TutorialConfig.TutorialItem>) entry.getValue()) {
                                FrameLayout.LayoutParams itemParams = helper.createRelativeParams(item, (FrameLayout.LayoutParams) helper.viewParams.get(key));
                                helper.addTutorialView(helper.activity.getResources()
                                        .getIdentifier(item.getResId(), "drawable",
                                        helper.activity.getApplicationInfo().packageName), itemParams, item);
                            }
                        }
                    } catch (Exception e) {
                        // A bad or missing config is logged, and the overlay is still shown with
                        // whatever views were already added.
                        Log.i("b", "showTutorial: " + e);
                    }
                    helper.overlay.setBackgroundColor(helper.activity.getResources().getColor(R.color.background_tutorial, null));
                    helper.overlay.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-1, -1);
                    // The overlay is added to the window's decor view on its first show; on later
                    // shows it is only brought to the front.
                    if (helper.overlay.getParent() == null) {
                        ViewGroup decorView = (ViewGroup) helper.activity.getWindow().getDecorView();
                        helper.overlay.setLayoutParams(overlayParams);
                        decorView.addView(helper.overlay);
                    } else {
                        helper.overlay.setLayoutParams(overlayParams);
                        helper.overlay.bringToFront();
                    }
                    RemoteConfig.instance().setBoolean("key_tutorial_show", false);
                }
                if (editSession != null) {
                    if (editSession.pcuText != null) {
                        // The RealScript view is shown, and the plain caption view hidden, when
                        // the session is RealScript or the menu's RealScript font position is not
                        // 0.
                        if (editSession.isRealScript() || customizerMenu.getRSFontSelectPosition() != 0) {
                            if (editSession.pcuText.getRsTextView() != null) {
                                editSession.pcuText.getRsTextView().setVisibility(View.VISIBLE);
                                if (editSession.pcuText.getCaptionView() != null) {
                                    editSession.pcuText.getCaptionView().setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                }
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                Intrinsics.checkNotNullParameter(analyticsEvent, "event");
                AnalyticsListener analyticsListener = Analytics.listener;
                if (analyticsListener != null) {
                    analyticsListener.onEvent(analyticsEvent);
                }

                // A RealScript font is picked in the menu on a plain session. Without a RealScript
                // view, the font goes through onFontSelected, which renders it, and this call ends
                // there; otherwise only the session font is switched.
                if (editSession != null && !editSession.isRealScript()) {
                    FontInfo fontInfo = customizerMenu.getRSSelectFont();
                    if (fontInfo != null && fontInfo.isRealScript()) {
                        if (editSession.pcuText.getRsTextView() == null) {
                            onFontSelected(fontInfo);
                            return;
                        }
                        AlbumsPageId.CaptionState captionState = editSession.captionState;
                        editSession.previousFont = captionState.font;
                        captionState.font = fontInfo;
                    }
                }
                // Re-render without saving when the editor text no longer matches the handwriting
                // preview.
                if (hasUnsavedRsText()) {
                    if (editSession != null && editSession.isRealScript()) {
                        checkScriptAndApply(false, false);
                    }
                }
            }

            @Override
            public void onColorSelected(int color) {
                if (editSession != null) {
                    // Alpha is dropped: 0xFF3366CC becomes "#3366CC", and 0x80000000 becomes
                    // "#000000".
                    editSession.captionState.colorHex = String.format("#%06X", 0xFFFFFF & color);
                    editText.setTextColor(color);
                }
                captionChanged = true;
            }
        });
        tabMenuFrame.addView(customizerMenu);
        ViewGroup tabLayout = customizerMenu.getTabLayout();
        // Hides the entry at index 3, the fourth, in the first strip of the tab layout.
        if (tabLayout != null) {
            ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(3).setVisibility(View.GONE);
        }
        editText.setOnKeyBoardHideListener((keyCode, event) -> {
            // the keyboard closed: the editing ends
            customizerMenu.getCustomizerClickListener().onEditFinished();
            return Unit.INSTANCE;
        });
        // Returning false lets the touch still reach the EditText, so cursor placement keeps
        // working.
        editText.setOnTouchListener((v, event) -> {
            // a touch on the editor goes back to the text tab
            if (event.getAction() == MotionEvent.ACTION_UP) {
                customizerMenu.selectFirstTab();
            }
            return false;
        });
        tabMenuFrame.post(() -> {
            // the text tab is selected: its message-mode and done strips are shown
            customizerMenu.setPreWrittenTabLayoutVisible(true);
            customizerMenu.setDoneTabLayoutVisible(true);
        });
        // Builds the preview, binds the caption and focuses the editor before the view is
        // returned.
        refreshLayout();
        return view;
    }

    @Override
    public final void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        try {
            // On show, the change flag is reset and the whole preview rebuilt; on hide, the
            // session stops watching the editor, so typing no longer reaches the old session.
            if (!hide) {
                Log.d("Debug_Template", "template id is " + templateId);
                captionChanged = false;
                refreshLayout();
            } else {
                if (editSession != null) {
                    editSession.editText.removeTextChangedListener(editSession);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the editor to the caption view named by editSlotName. It copies that view's padding,
     * size and font, fills in the text and creates the edit session that watches typing. The
     * session stays null when there is no preview, no caption view for the slot or no caption data
     * on it.
     */
    public final void bindCaptionView() {
        PreWrittenTextOption selectedOption = null;
        editSession = null;
        if (pcuView == null) {
            return;
        }
        PCUTextView pcuTextView = (PCUTextView) pcuView.getCaptionMap().get(editSlotName);
        if (pcuTextView != null) {
            DynamicCaption captionParams = pcuTextView.caption;
            if (captionParams == null) {
                return;
            }
            editText.setPadding(pcuTextView.getCaptionView().getPaddingLeft(), 0, pcuTextView.getCaptionView().getPaddingRight(), 0);
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pcuTextView.getCaptionView().getTextSize());
            editText.setTextColor(getResources().getColor(R.color.color_3d));
            TemplateSlot template = pcuTextView.templateInfo;
            editText.setGravity(Gravity.TOP | Gravity.LEFT);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            FontInfo rsCaptionFont = null;
            // optString gives "" when the key is absent; a non-empty rs_font_id means the caption
            // was saved with RealScript, and the menu then shows that font instead of the plain
            // one.
            String rsIdstr = captionParams.json.optString("rs_font_id");
            FontInfo captionViewFont = pcuTextView.getCaptionView().getWdFont();
            if (captionViewFont != null) {
                editText.setLetterSpacing(captionViewFont.letterSpacing);
                editText.setTypeface(EditCaptionHelper.typeface(captionViewFont));
                applyCaptionStyle(captionParams, captionViewFont, template);
            }
            if (!TextUtils.isEmpty(rsIdstr)) {
                rsCaptionFont = TemplateManager.getInstance().findRsFont(rsIdstr, pcuTextView.getRsFonts());
                if (customizerMenu != null && rsCaptionFont != null) {
                    customizerMenu.setRSFont(rsCaptionFont.name);
                }
            } else {
                if (customizerMenu != null && captionViewFont != null) {
                    customizerMenu.setTextFont(captionViewFont.name);
                }
            }
            // The line height is the font size times the scale; for example, size 20 at scale 1.5
            // gives 30 px.
            lineHeightSpan =
                    new LineHeightSpan(editText, (int) (captionParams.getFontSize() * captionParams.getScale()), captionViewFont);
            editText.setLineHeightSpan(lineHeightSpan);
            String text = captionParams.getText();
            // The caption's text is used when it is user-entered or non-empty; otherwise the
            // slot's default text fills the editor.
            if (captionParams.hasUserText() || !TextUtils.isEmpty(text)) {
                editText.setText(text);
            } else {
                editText.setText(template.defaultText);
            }
            CharSequence captionText = editText.getText();
            if (captionText != null) {
                editText.setSelection(captionText.length());
            }
            // The hint gets the same line-height span, so an empty editor's placeholder lines up
            // with typed text.
            CharSequence hintText = editText.getHint();
            SpannableString hintSpannableString = new SpannableString(hintText);
            hintSpannableString.setSpan(lineHeightSpan, 0, hintSpannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            editText.setHint(hintSpannableString);
            // Created after the initial text is set, so the session's watcher does not see that
            // first setText.
            editSession = new AlbumsPageId(pcuTextView, editText, captionParams, template);
            getResources().getColor(R.color.color_3d);
            editSession.callback = this;
            editText.addTextChangedListener(editSession);
            // Replaces any earlier filters on the editor with this single caption filter.
            CaptionInputFilter filter = new CaptionInputFilter(this, captionParams);
            editText.setFilters(new InputFilter[]{filter});
            // With a RealScript font, the text is set again so that the new watcher and filter see
            // it under that font.
            if (rsCaptionFont != null) {
                editSession.captionState.font = rsCaptionFont;
                editText.setText(editText.getText());
            }
            // find the pre-written option stored on the caption
            PreWrittenCatalog repository = PreWrittenCatalog.getInstance();
            // Missing ids read as -1; the labelled break leaves both loops at the first matching
            // option.
            int categoryId = captionParams.json.optInt("txt_category_id", -1);
            int optionId = captionParams.json.optInt("txt_option_id", -1);
            if (!repository.categories.isEmpty()) {
                search:
                for (PreWrittenCategory category : repository.categories) {
                    if (category != null) {
                        List<PreWrittenTextOption> options = category.getMessages();
                        if (options != null && !options.isEmpty() && category.getId() == categoryId) {
                            for (PreWrittenTextOption candidate : category.getMessages()) {
                                if (candidate != null && candidate.getId() == optionId) {
                                    selectedOption = candidate;
                                    break search;
                                }
                            }
                        }
                    }
                }
            }
            if (selectedOption != null) {
                preWrittenOption = selectedOption;
                if (customizerMenu != null) {
                    customizerMenu.setPreWrittenSelection(selectedOption);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The popup's overlay reference is cleared before the popup is dismissed.
        if (popupDialog != null) {
            popupDialog.overlayView = null;
            popupDialog.dismiss();
        }
    }

    public final void handleBackPressed() {
        // While the tutorial helper holds an overlay, back only hides the tutorial and the editor
        // stays.
        if (tutorialHelper != null && tutorialHelper.overlay != null) {
            tutorialHelper.hide();
            return;
        }
        DeviceUtils.hideSoftKeyboard(getActivity(), getView());
        if (hasTextChanged()) {
            captionChanged = true;
        }
        // Unsaved changes ask first. Save runs saveCaption(true), which can still stop on the
        // overflow warning; Don't Save closes without writing. The dialog can't be dismissed
        // without choosing.
        if (captionChanged) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(getString(R.string.DLG_TITLE_UNSAVED_CHANGES));
            alertDialog.setMessage(getString(R.string.DLG_TXT_ALERTTOSAVE));
            alertDialog.setButton(-1, getString(R.string.TXT_SAVE), (dialog, which) -> saveCaption(true));
            alertDialog.setButton(-2, getString(R.string.BTN_DONOT_SAVE), (dialog, which) -> ((MDUpsellTemplateActivity) getActivity()).closeAndFinish());
            alertDialog.setOnShowListener(dialog -> tintDialogButtons(alertDialog));
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            ((MDUpsellTemplateActivity) getActivity()).closeAndFinish();
        }
    }

    /**
     * Switches the session to a RealScript font and starts an asynchronous render of the text.
     * When both the editor and the given text are empty, the placeholder is rendered and the
     * editor stays empty. The render callbacks post through the application object: a failure
     * dismisses the progress dialog and a success recolours the preview.
     */
    public final void applyRsFont(String text, FontInfo font) {
        boolean useDefaultText = false;
        if (editSession.pcuText != null) {
            AlbumsPageId.CaptionState captionState = editSession.captionState;
            editSession.previousFont = captionState.font;
            captionState.font = font;
            if (TextUtils.isEmpty(editSession.editText.getText()) && TextUtils.isEmpty(text)) {
                // no text was typed; use default caption text
                text = editSession.caption.getPlaceholder();
                useDefaultText = true;
            }
            final String TEXT = text;
            editSession.pcuText.renderRealScript(text, font, new RSRenderCallback() {
                @Override
                public void onProgress(int percent) {
                }

                @Override
                public void onError() {
                    AppContext.getApplication().post(EditMessageFragment.this::dismissProgress);
                    int initialValue = EditMessageFragment.INITIAL_VALUE;
                    Log.d("EditMessageFragment", "gob load error");
                }

                @Override
                public void onSuccess() {
                    AppContext.getApplication().post(() -> refreshCaptionTextColor(EditMessageFragment.this));
                }
            });
            // The colour is set at once, from the text passed in.
            if (editSession.pcuText.getRsTextView() != null) {
                if (!TextUtils.isEmpty(editSession.caption.getPlaceholder()) && editSession.caption.getPlaceholder().equals(text)) {
                    editSession.pcuText.getRsTextView().setTextColor(getResources().getColor(R.color.clorDarkGray));
                } else {
                    editSession.pcuText.getRsTextView().setTextColor(getResources().getColor(R.color.color_3d));
                }
            }
        }
        // The editor takes the text only when it is real input, so the placeholder never becomes
        // editable text.
        if (!useDefaultText) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
    }

    @Override
    public final void release() {
        // Detaches the session's watcher; the session itself is kept.
        if (editSession != null) {
            editSession.editText.removeTextChangedListener(editSession);
        }
    }

    public final void focusEditor() {
        if (editSession == null || editSession.editText == null) {
            return;
        }
        // Shows the editor over the hidden preview, focuses it, selects the text tab and raises
        // the keyboard; with no bound session nothing happens.
        editText.setVisibility(View.VISIBLE);
        pcuView.setVisibility(View.INVISIBLE);
        editSession.editText.setFocusable(true);
        editSession.editText.setFocusableInTouchMode(true);
        editSession.editText.requestFocus();
        customizerMenu.selectFirstTab();
        DeviceUtils.showSoftKeyboard(getActivity(), editSession.editText);
        // The content frame moves by the verticalOffset computed in refreshLayout after a 200 ms
        // delay.
        editSession.editText.postDelayed(() -> {
            // with the keyboard up, the edited slot is moved into view
            contentFrame.setTranslationY(verticalOffset);
        }, 200);
    }

    public final void showProgress() {
        try {
            // One dialog is reused until dismissProgress clears it; a failure while showing it is
            // printed and ignored.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage(AppContext.getResource().getString(R.string.TXT_LOADING));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void applyCaptionStyle(DynamicCaption caption, FontInfo font, TemplateSlot template) {
        // The first call creates the span at font size times scale; later calls update its height
        // and sample text in place.
        if (lineHeightSpan == null) {
            lineHeightSpan = new LineHeightSpan(editText, (int) (caption.getFontSize() * caption.getScale()), font);
            editText.setLineHeightSpan(lineHeightSpan);
        } else {
            lineHeightSpan.lineHeight = (int) (caption.getFontSize() * caption.getScale());
            // characters measured for the line height
            if (font != null) {
                lineHeightSpan.sampleText = font.getSampleText();
            } else {
                lineHeightSpan.sampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789\u4f60";
            }
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        // The margins place the editor over the caption: the caption position minus the editor's
        // current translation, plus 4 px on top. For example, a caption at y = 120 with no
        // translation gives a 124 px top margin.
        params.leftMargin = Math.round(caption.getPosition().x - editText.getTranslationX());
        params.topMargin = Math.round(caption.getPosition().y - editText.getTranslationY()) + 4;
        editText.setLayoutParams(params);

        float lineHeight = 0;
        // The extra spacing is the line height times the slot's line-spacing scale, applied with
        // multiplier 1, so a 40 px line with scale 0.25 adds 10 px. The bound caption view's
        // measured line height is used when a session exists; otherwise font size times scale is
        // used.
        if (editSession != null && editSession.pcuText != null) {
            lineHeight = editSession.pcuText.getCaptionView().getTextLineHeight() * template.lineSpacingScale;
        } else {
            lineHeight = caption.getFontSize() * caption.getScale() * template.lineSpacingScale;
        }
        editText.setLineSpacing(lineHeight, 1);

        editText.setLetterSpacing(font.letterSpacing);
        // fit font size to container for caption view
        if (TextUtils.isEmpty(editText.getText())) {
            if (editSession != null && editSession.pcuText != null && !TextUtils.isEmpty(editText.getHint())) {
                TextLayoutHelper.Result size = editSession.pcuText.getCaptionView().fitText(caption, editText.getHint().toString(), font, true);
                if (size != null) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.textSize);
                    editSession.pcuText.getCaptionView().setTextSize(TypedValue.COMPLEX_UNIT_PX, size.textSize);
                }
            }
        }
        editText.invalidate();
    }

    /**
     * Tells whether the editor text differs from the handwriting preview. It reads the first
     * caption view the preview's map yields and compares the editor with both the displayed text
     * and the render input text; a placeholder in either counts as empty. For example, editor
     * "Hi", displayed "Hi" and input "Hey" give true. It is false when there is no RealScript
     * view, and it needs pcuView set and editSession bound whenever such a view exists.
     */
    public final boolean hasUnsavedRsText() {
        PCUTextView pcuTextView = CollectionsKt.firstOrNull(pcuView.getCaptionMap().values());
        if (pcuTextView != null && pcuTextView.getRsTextView() != null) {
            RSTextView textView = pcuTextView.getRsTextView();
            CharSequence displayText = textView.getText();
            String editText = pcuTextView.getRsTextView().getRSInputParam().text;
            if (!TextUtils.isEmpty(editSession.caption.getPlaceholder()) && (editSession.caption.getPlaceholder().equals(displayText.toString()) || editSession.caption.getPlaceholder().equals(editText))) {
                editText = "";
                displayText = "";
            }
            if (TextUtils.equals(this.editText.getText(), displayText) && TextUtils.equals(this.editText.getText(), editText)) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final void refreshLayout() {
        // The factory carries the edit slot name to the PCUView built below, which clears it after
        // reading.
        PcuViewFactory.getInstance().editSlotName = editSlotName;
        if (dynamicItem != null) {
            MDBaseCaption caption = dynamicItem.getCaption();
            if (caption != null) {
                try {
                    // Before the preview is built from the caption, 2 dp of vertical padding is
                    // written into it, and so is the mug caption hint as placeholder when the slot
                    // has no default text.
                    float padding = DeviceUtils.dp2px(2.0f);
                    caption.json.put("vertical_padding", padding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LayoutSpec layoutSpec = TemplateManager.getInstance().getLayout(dynamicItem.getTemplateId(), dynamicItem.getLayoutId());
                if (layoutSpec != null) {
                    TemplateSlot templateSlot = layoutSpec.getSlot();
                    if (templateSlot != null && TextUtils.isEmpty(templateSlot.defaultText)) {
                        String placeHolder = getString(R.string.TXT_INPUT_MUG_CAPTION_HINT);
                        try {
                            caption.json.put("place_holder", placeHolder);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The old preview is removed; a new one is built only when the item, template, layout and
        // overlay all resolve, and otherwise pcuView keeps its previous value.
        contentLayout.removeAllViews();
        // This local lookup by templateId shadows the field; the extra and fixed views below still
        // come from the field's ids.
        DynamicItem dynamicItem = DynamicItemManager.getInstance().findItem(templateId);
        if (dynamicItem != null) {
            Template templateInfo = TemplateManager.getInstance().getTemplate(templateId);
            LayoutSpec layoutSpec = TemplateManager.getInstance().getLayout(dynamicItem.getTemplateId(), dynamicItem.getLayoutId());
            if (templateInfo != null && layoutSpec != null) {
                // the layout's overlay, or the template's first
                Overlay overlay = TemplateManager.getInstance().getOverlay(layoutSpec.layoutKey(), templateInfo);
                if (overlay != null) {
                    int containerWidth = DeviceUtils.getScreenWidth(getActivity());
                    // The container is the screen width at the overlay's aspect ratio: a 2000 by
                    // 1000 overlay on a 1080 px screen gives ceil(1000 · 1080 / 2000) = 540 px.
                    int containerHeight = (int) Math.ceil(overlay.getHeight() * (float) containerWidth / overlay.getWidth());
                    float canvasScale = ScaleUtils.getScaleForFitCenter((float) containerWidth, (float) containerHeight, overlay.getWidth(), overlay.getHeight());
                    // The canvas is the overlay's inner rectangle, from left to right and top to
                    // bottom, at the fit scale; the render size below is the same rectangle
                    // unscaled.
                    int canvasWidth = (int) Math.ceil((overlay.right - overlay.left) * canvasScale);
                    int canvasHeight = (int) Math.ceil((overlay.bottom - overlay.top) * canvasScale);

                    int renderWidth = (int) Math.ceil(overlay.right - overlay.left);
                    int renderHeight = (int) Math.ceil(overlay.bottom - overlay.top);

                    TemplateSlot mdSlot = layoutSpec.getSlot();
                    float slotWidth = mdSlot.widthRatio * canvasWidth;
                    // For example, a 1080 px screen, a 40 px margin and a 500 px slot give a
                    // content scale of (1080 − 80) / 500 = 2.0.
                    int preSlideRightMargin = getResources().getDimensionPixelSize(R.dimen.custom_message_edit_parent_margin);
                    // the slot, scaled, fills the screen width less the margin at each side
                    float contentScale = (containerWidth - preSlideRightMargin * 2.0f) / slotWidth;

                    ViewGroup.MarginLayoutParams editLayoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
                    // The editor width uses the unscaled overlay width, because the frames around
                    // it are scaled later.
                    editLayoutParams.width = (int) (renderWidth * mdSlot.widthRatio);
                    editLayoutParams.topMargin = (int) (mdSlot.yRatio * canvasHeight + overlay.top);
                    editText.setLayoutParams(editLayoutParams);
                    FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
                    // The distance between the slot's left edge and where a centred slot of the
                    // same width would start. For xRatio 0.25 and widthRatio 0.5 it is 0, so the
                    // margin is left alone; otherwise the content shifts by this distance, scaled
                    // and negated.
                    int offsetX = (int) ((mdSlot.xRatio * canvasWidth) - ((1 - mdSlot.widthRatio) * canvasWidth) / 2);
                    if (offsetX != 0) {
                        contentLayoutParams.leftMargin = -(int) Math.ceil(offsetX * contentScale);
                    }
                    // The same measure vertically; it is kept in verticalOffset and applied by
                    // focusEditor instead of as a margin.
                    float offsetY = (mdSlot.yRatio * canvasHeight) - ((1 - mdSlot.heightRatio) * canvasHeight) / 2;
                    verticalOffset = -(int) (offsetY * contentScale);
                    contentLayoutParams.width = containerWidth;
                    contentLayoutParams.height = containerHeight;
                    Map captionParams = PcuViewFactory.getInstance().getViewParams(dynamicItem, "", containerWidth, containerHeight, null);
                    ArrayList extraViews = PcuViewFactory.getExtraViews(this.dynamicItem.getTemplateId(), this.dynamicItem.getLayoutId());
                    ArrayList fixedViews = PcuViewFactory.getFixedViews(this.dynamicItem.getTemplateId(), this.dynamicItem.getLayoutId());

                    // build the preview view for the template
                    PcuViewFactory factory = PcuViewFactory.getInstance();
                    FragmentActivity activity = getActivity();
                    String viewTemplateId = templateId;
                    ArrayList pageViews = new ArrayList<>();
                    PCUView.ViewOptions viewOptions = new PCUView.ViewOptions(false, true, false, false);
                    Runnable loadCallback = this::dismissProgress;
                    PCUView createdView = null;
                    if (TextUtils.isEmpty(viewTemplateId)) {
                        Logger.e("d", "template id == null!");
                    } else {
                        DynamicItem viewItem = DynamicItemManager.getInstance().findItem(viewTemplateId);
                        if (viewItem != null) {
                            createdView = new PCUView(activity);
                            createdView.setEditSlotName(factory.editSlotName);
                            factory.editSlotName = null;
                            createdView.setItem(viewItem);
                            int designerMode = TemplateManager.getInstance().getDesignerMode();
                            // Designer modes 1 to 3 bind the view with the template's pages, and
                            // any other mode binds it without pages; both ways dismiss the
                            // progress dialog through loadCallback.
                            if (designerMode != 1 && designerMode != 2 && designerMode != 3) {
                                viewOptions.usePages = false;
                                createdView.bindViews(activity, captionParams, extraViews, fixedViews, viewOptions, loadCallback);
                            } else {
                                viewOptions.usePages = true;
                                createdView.bindViewsWithPages(activity, captionParams, TemplateManager.getInstance().getTemplate(viewItem.getTemplateId()).getPages(), pageViews, extraViews, fixedViews, viewOptions, loadCallback);
                            }
                        }
                    }
                    pcuView = createdView;
                    contentLayout.addView(pcuView);

                    pcuView.setPivotX(containerWidth / 2.0f);
                    pcuView.setPivotY(containerHeight / 2.0f);
                    pcuView.setScaleX(contentScale);
                    pcuView.setScaleY(contentScale);
                    FrameLayout.LayoutParams pcuLayoutParams = (FrameLayout.LayoutParams) pcuView.getLayoutParams();
                    // pcuFrame copies the preview's layout params, pivot and scale, so it lies
                    // exactly over the preview.
                    FrameLayout.LayoutParams pcuParams = new FrameLayout.LayoutParams(pcuLayoutParams);
                    pcuFrame.setLayoutParams(pcuParams);
                    pcuFrame.setPivotX(containerWidth / 2.0f);
                    pcuFrame.setPivotY(containerHeight / 2.0f);
                    pcuFrame.setScaleX(contentScale);
                    pcuFrame.setScaleY(contentScale);
                    pcuView.post(() -> {
                        // laid out: the editor takes the caption's place and style
                        if (editSession != null && editSession.captionState.font != null) {
                            applyCaptionStyle(editSession.caption, editSession.captionState.font, editSession.slot);
                        }
                    });
                    // The preview starts hidden, matching the editor that focusEditor shows next.
                    if (pcuView != null) {
                        pcuView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
        // Binding needs the new pcuView, and focusing needs the session that binding creates.
        bindCaptionView();
        focusEditor();
        if (editSession != null) {
            // The menu's colour picker shows the caption's stored colour.
            customizerMenu.setTextColor(ColorParser.colorWithHexString(editSession.caption.getColorHex()));
        }
    }
}
