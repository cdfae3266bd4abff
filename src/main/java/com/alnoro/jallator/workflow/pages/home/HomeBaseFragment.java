/*
 * Routes the tile-project workflow between its pages, and gives the photo picker one listener that
 * decides which photos may be picked and keeps the cart and current tile project in step as photos
 * are added or removed. The static startSelectPhotoLayout acts as a dispatcher: it looks at which
 * activity is calling and moves on to the photo picker, the multi-tile page, the layout chooser,
 * the style page or the tile preview. Once photos are chosen, nextOperationFromSelectPhoto picks
 * between the layout chooser and the preview. All shared state lives in the Cart and
 * TileProjectManager singletons and in AppPreferences. Each path that opens the preview first sets
 * or keeps the project's template, then builds tiles, then starts it.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.AppContext;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.SelectPhotoHelper;
import com.alnoro.jallator.info.FPABTestHelper;
import com.alnoro.jallator.info.LoginFlowEvents;
import com.alnoro.jallator.project.CartItem;
import com.alnoro.jallator.project.tile.TileProjectManager;
import com.alnoro.jallator.project.tile.data.PTItem;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.utilities.networking.NetworkController;
import com.alnoro.jallator.utilities.networking.NetworkRegistry;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesActivity;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.FPPTSelectLayoutActivity;
import com.alnoro.jallator.workflow.pages.selectlayout.LayoutTemplate;
import com.alnoro.jallator.workflow.pages.selectlayout.SelectLayoutManager;
import com.alnoro.jallator.workflow.pages.selectmulti.PTSelectMultiActivity;
import com.alnoro.jallator.workflow.pages.selectstyle.PTSelectStyleActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.easytiles.ww.R;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoListener;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectPhotoMode;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoLauncher.SelectStatus;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.ArrayList;
import java.util.List;

public class HomeBaseFragment extends FBYBaseFragment {
	
	/**
	 * A single listener passed to every SelectPhotoLauncher.show call in this class; it keeps no
	 * state of its own and works on the Cart and the current tile project instead, so
	 * onPhotoSelected and onPhotoDeselected assume a current project is set.
	 */
	public static SelectPhotoListener selectPhotoListener = new SelectPhotoListener() {
		
		// Checks run in order and the first match wins: an album can never be picked, then a full
		// project gives the maximum-photos dialog, then an oversized file gives the too-large
		// dialog, otherwise the photo can be picked.
		@Override
		public SelectStatus getSelectStatus(Photo photo) {
			
			if (null != photo && photo.getClass().getName().endsWith("Album")) {
				return SelectStatus.CANNOT_SELECT;
			}
			// Project already holds the maximum number of photos
			if (TileProjectManager.getInstance().getCurrentProject() != null && !TextUtils.isEmpty(TileProjectManager.getInstance().getCurrentProject().getTemplateId()) &&
					!TileProjectManager.getInstance().getCurrentProject().hasNoPhotoLimit() && (!PTSelectMultiActivity.enterMultiTilesWorkflow()) && (TileProjectManager.getInstance().getCurrentProject().getPhotoCount() == TileProjectManager
					.getInstance().getCurrentProject().getMaxPhotoCount())) {
				// The limit applies only when a template is set, the project has a photo limit and
				// the old multi-tile workflow is not active; with a maximum of 4 and 4 photos
				// already added, the next pick gets this dialog.
				SelectStatus status = SelectStatus.CANNOT_SELECT_DIALOG;
                // The dialog content is written onto the shared constant just before it is
                // returned, so the text shown is what this check set; this dialog has no title.
                status.setDialogContent(null, AppContext.getString(R.string.MAXIMUN_PHOTO_NORMAL_MSG));
				return status;
			}
			
			// Check file size (limit is 50 MB)
			if (!TextUtils.isEmpty(photo.size) && Long.valueOf(photo.size) > 52428800L) {
				// The size string is parsed as a long and compared with 52,428,800, which is 50 ×
				// 1024 × 1024; a size of "60000000" exceeds it and returns this dialog, while an
				// empty size skips the check.
				SelectStatus status = SelectStatus.CANNOT_SELECT_DIALOG;
				String string = AppContext.getString(R.string.TXT_FILE_TOO_LARGE_INFO);
                status.setDialogContent(AppContext.getString(R.string.TXT_FILE_TOO_LARGE_TITLE), string);
				return status;
			}
			
			return SelectStatus.CAN_SELECT;
		}

		// Local photos are added to the project with their path used as both main and low-res
		// path; remote photos are first registered in the cart by path, then added through the
		// method for their source and labelled with catalog, name and id.
		@Override
		public void onPhotoSelected(String catalog, Photo photo, Album photoAlbum, WDFaceResult faceResult) {
			
			if (photo.from == Source.Local)
			{
				Cart.getInstance().findItem(photo.id);
				CartItem cartItem = TileProjectManager.getInstance().getCurrentProject().addPhoto(photo.path, null,
						photo.path, photo, true).cartItem;
				if (cartItem.isModified()) {
					cartItem.setState(0);
				}
			}
			else
			{
				// A cart path is added only when no cart item exists for this photo id, so picking
				// the same remote photo again adds no second cart entry.
				CartItem ca = Cart.getInstance().findItem(photo.id);
				if (ca == null) {
					Cart.getInstance().addPhotoPath(photo.path);
				}
				CartItem cartItem;
				// JallaTor photos go through their own add method; Dropbox sources pass no
				// fallback path, other remote sources pass pathFallBack.
				if (photo.from == Source.JallaTor){
					cartItem = TileProjectManager.getInstance().getCurrentProject().addJallaTorPhoto(photo.path, null, photo.lowResPath,
							photo, true).cartItem;
				}
				else if (photo.from != Source.Dropbox && photo.from != Source.DropboxListAll)
				{
					cartItem = TileProjectManager.getInstance().getCurrentProject().addPhoto(photo.path, photo.pathFallBack, photo.lowResPath,
							photo, true).cartItem;
				}
			else {
					cartItem = TileProjectManager.getInstance().getCurrentProject().addPhoto(photo.path, null,
							photo.lowResPath,
							photo, true).cartItem;
				}

				// These labels are set only for remote photos; in the local branch the cart item
				// keeps whatever addPhoto gave it.
				cartItem.setCatalog(catalog);
				cartItem.setName(photo.name);
				cartItem.setPhotoId(photo.id, true);
				if (cartItem.isModified()) {
					cartItem.setState(0);
				}
			}
			
		}

		// Does nothing unless the cart holds an item for this photo id. The key path and project
		// item are read before removePhoto, so the network request keyed by that path can still be
		// cancelled and, in the new multi-tile workflow, the project can be told which item went
		// away.
		@Override
		public void onPhotoDeselected(Photo photo) {
			
			CartItem cart = Cart.getInstance().findItem(photo.id);
			if (null != cart)
			{
				String keyPath = cart.getKeyPath();
				PTItem ptItem = TileProjectManager.getInstance().getCurrentProject().getItem(photo.id);
				TileProjectManager.getInstance().getCurrentProject().removePhoto(photo.id);
				NetworkController.sharedController().cancelRequest(keyPath);
				
				if (PTSelectMultiActivity.isNewMultiTileWorkflow())
				{
					TileProjectManager.getInstance().getCurrentProject().onItemRemoved(ptItem);
				}
			}
		}

		@Override
		public SelectStatus getDefaultStatus() {
			
			return SelectStatus.CAN_SELECT;
		}

		@Override
		public void onClose() {
			
		}

		// Runs when the user confirms the selection: the cart's item count is saved under
		// "tracking_select_photo_count", the project finishes photo selection, and routing goes on
		// through startSelectPhotoLayout, which is why the context is cast to an Activity.
		@Override
		public void onStartSelect(Context context) {
			
			AppPreferences.instance().putInt("tracking_select_photo_count", Cart.getInstance().getItemCount());

			if (TileProjectManager.getInstance().getCurrentProject() != null) {
				TileProjectManager.getInstance().getCurrentProject().finishPhotoSelection();
			}
			
			HomeBaseFragment.startSelectPhotoLayout((Activity)context);
		}

		// Returns each cart item's source path in cart order, skipping empty paths and duplicates;
		// items with paths a, a and an empty one give [a].
		@Override
		public ArrayList<String> getSelectedPaths() {
			
			ArrayList<String> selectPaths = new ArrayList<String>();
			List<CartItem> items = Cart.getInstance().getItems();
			String selectPath;
			for (CartItem item : items) {
				item.getContent();
				selectPath = item.getSourcePath();
				if (!TextUtils.isEmpty(selectPath) && !selectPaths.contains(selectPath)) {
					selectPaths.add(selectPath);
				}
			}
			return selectPaths;
		}

		// The new multi-tile workflow reports false even when enterMultiTilesWorkflow is true, so
		// only the old multi-tile workflow counts as multi here.
		@Override
		public boolean isMultiWorkflow() {
			if (PTSelectMultiActivity.isNewMultiTileWorkflow())
			{
				return false;
			}
			return PTSelectMultiActivity.enterMultiTilesWorkflow();
		}

		@Override
		public void onSourceChosen(Activity activity, Source source) {
			
			// Only the JallaTor source needs the login flow; other sources need no action here.
			if (source == Source.JallaTor){
				LoginFlowEvents.LaunchLoginViewWithinFlowEvent(activity, source);
			}
			
		}

		// Only the picker's main fragment triggers SelectPhotoHelper's next-operation processing;
		// other fragments are ignored.
		@Override
		public void onFragmentReady(Fragment fragment) {
			
			if (fragment instanceof SelectPhotoMainFragment)
			{
				SelectPhotoHelper.ProcessingNextOperation((SelectPhotoMainFragment)fragment);
			}
		}

		@Override
		public void onActivityBack(Activity activity) {
		}

		@Override
		public String getTitle(SelectPhotoMode mode, int count) {
			return SelectPhotoHelper.getSelectPhotoTitle(mode, count);
		}

	};
	
	
	/**
	 * Picks the next page from the calling activity's type. From StartActivity it returns early
	 * while NetworkRegistry reports a request in progress, otherwise it prepares for selection and
	 * goes on to the routing below. From the picker it opens the style page when
	 * PTPreviewTilesActivity asks for it, otherwise it runs nextOperationFromSelectPhoto; from the
	 * layout chooser it prepares items, builds tiles and opens the preview; from the style page it
	 * runs nextOperationFromSelectPhoto.
	 */
	public static void startSelectPhotoLayout(Activity activity) {
		
		if (activity instanceof StartActivity) {
			NetworkRegistry networkRegistry = NetworkRegistry.getInstance();
			if (networkRegistry.isRequestInProgress()) {
				return;
			}
			((StartActivity) activity).prepareForSelectPhoto();
		}
		
		if (activity instanceof SelectPhotoActivity) {
			if (PTPreviewTilesActivity.needGotoSelectStyle()) {
				startSelectStyle(activity);
			}
			else {
				nextOperationFromSelectPhoto(activity);
			}
		}
		else if (activity instanceof FPPTSelectLayoutActivity) {
				
				TileProjectManager.getInstance().getCurrentProject().prepareItems();
				TileProjectManager.getInstance().getCurrentProject().buildTiles();
				
				_startTilePreview(activity);
		}
		else if (activity instanceof PTSelectStyleActivity) {
			nextOperationFromSelectPhoto(activity);
		}
		else {
			
			// From the multi-tile page the picker opens directly; from any other page the
			// multi-tile test is tracked first, then photo selection is either skipped straight to
			// the preview or started.
			if (activity instanceof PTSelectMultiActivity) {
				_startSelectPhoto(activity);
			}
			else {
				PTSelectMultiActivity.trackingMultiTilesTest();
				if (PTPreviewTilesActivity.needSkipSelectPhotos()) {
					// When selection is skipped, a resumed project keeps its saved template,
					// falling back to "template_3" when none is saved and to the default template
					// when the id is unknown; a project that is not being resumed always gets the
					// default template.
					if ((activity instanceof StartActivity) && ((StartActivity)activity).isResumingProject()) {
						
						String templateId = TileProjectManager.getInstance().getCurrentProject().getTemplateId();
						if (TextUtils.isEmpty(templateId)) {
							templateId = "template_3";
						}
						LayoutTemplate layoutTemplate = SelectLayoutManager.getInstance().getTemplate(templateId);
						if (layoutTemplate == null) {
							layoutTemplate = SelectLayoutManager.getInstance().getDefaultTemplate();
						}
						TileProjectManager.getInstance().getCurrentProject().setTemplateId(layoutTemplate.getId());
						TileProjectManager.getInstance().getCurrentProject().buildTiles();
						
						_startTilePreview(activity);
					}
					else {
						LayoutTemplate template = SelectLayoutManager.getInstance().getDefaultTemplate();
						TileProjectManager.getInstance().getCurrentProject().setTemplateId(template.getId());
						TileProjectManager.getInstance().getCurrentProject().buildTiles();

						_startTilePreview(activity);
					}
				}
				else {
					// The multi-tile page is shown only when it is enabled and the new multi-tile
					// workflow is off; otherwise the picker opens.
					if (PTSelectMultiActivity.showSelectMultiPage() && (!PTSelectMultiActivity.isNewMultiTileWorkflow())) {
						startSelectMulti(activity);
					} else {
						_startSelectPhoto(activity);
					}
				}
			}
			
		}
	}
	
	public static void goToSelectMulti(final Activity activity) {
		startSelectMulti(activity);
	}
	
    /**
     * Returns without doing anything for a null activity. need_add_to_stack is set when a saved
     * screen name exists, continuing is enabled and that screen is not the multi-tile page itself;
     * the new page slides in from the right while the old one stays still.
     */
    private static void startSelectMulti(Activity activity) {
    	
        if (activity == null)
        {
        	return;
        }
        final Intent intent = new Intent(activity, PTSelectMultiActivity.class);
        String lastScreenName = AppPreferences.instance().getString("last_screen", (String) null);
        boolean isContinueEnabled = AppPreferences.instance().getBoolean("is_continue", false);
        if (lastScreenName != null && isContinueEnabled && !lastScreenName.equalsIgnoreCase(PTSelectMultiActivity.class.getSimpleName())) {
            intent.putExtra("need_add_to_stack", true);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        
    }
	
	public static void gotoSelectLayout(final Activity activity) {
		startSelectLayout(activity);
	}
	
    /**
     * Same pattern as startSelectMulti, except that need_add_to_stack is set only when the saved
     * screen was one of the two preview pages.
     */
    private static void startSelectLayout(Activity activity) {
    	
        if (activity == null)
        {
        	return;
        }
        final Intent intent = new Intent(activity, FPPTSelectLayoutActivity.class);
        String lastScreenName = AppPreferences.instance().getString("last_screen", (String) null);
        boolean isContinueEnabled = AppPreferences.instance().getBoolean("is_continue", false);
        if (lastScreenName != null && isContinueEnabled && (lastScreenName.equalsIgnoreCase(PTPreviewTilesActivity.class.getSimpleName()) || lastScreenName
                .equalsIgnoreCase(PTPreviewTilesStripActivity.class.getSimpleName()))) {
            intent.putExtra("need_add_to_stack", true);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        
    }
	
	
    /**
     * Opens the strip preview page; FLAG_ACTIVITY_CLEAR_TOP means that if that page is already in
     * the task, the activities above it are closed instead of a second copy being stacked on top.
     */
    public static void _startTilePreview(Activity activity) {
    	
        if (activity == null)
        {
        	return;
        }
        final Intent intent = new Intent(activity, PTPreviewTilesStripActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }
    
    
    /**
     * Resets upsell state and stores under "enter_multi_workflow" whether the old multi-tile
     * workflow applies, then opens the picker. The new multi-tile workflow is checked first, so it
     * wins even when enterMultiTilesWorkflow is also true; it and the single-project case use the
     * pop mode without duplicates, and only the old multi-tile workflow uses the single-choice
     * mode.
     */
    public static void _startSelectPhoto(Activity activity) {

        if (activity == null) {
            return;
        }
        UpsellManager.getInstance().reset();
        boolean enableMultiWorkflow = PTSelectMultiActivity.enterMultiTilesWorkflow();
        AppPreferences.instance().putBoolean("enter_multi_workflow", enableMultiWorkflow);
        
        if (PTSelectMultiActivity.isNewMultiTileWorkflow())
        {
        	SelectPhotoLauncher.show(activity, SelectPhotoMode.MODE_SELECTPHOTO_POP_NODUPLICATE, null, false, true, true, selectPhotoListener);
        }
        else if (PTSelectMultiActivity.enterMultiTilesWorkflow())
        {
        	SelectPhotoLauncher.show(activity, SelectPhotoMode.MODE_SINGLECHOICE_NODUPLICATE, null, false, true, true, selectPhotoListener);
        }
        else
        {
        	SelectPhotoLauncher.show(activity, SelectPhotoMode.MODE_SELECTPHOTO_POP_NODUPLICATE, null, false, true, true, selectPhotoListener);
        }
    }

	@Override
	protected void setupViews() {

	}

	/**
	 * Opens the style page, setting need_add_to_stack under the same preview-page condition as
	 * startSelectLayout; unlike the other openers it adds no default category.
	 */
	private static void startSelectStyle(Activity activity) {
		
        if (activity == null)
        {
        	return;
        }
        final Intent intent = new Intent(activity, PTSelectStyleActivity.class);
        String lastScreenName = AppPreferences.instance().getString("last_screen", (String) null);
        boolean isContinueEnabled = AppPreferences.instance().getBoolean("is_continue", false);
        if (lastScreenName != null && isContinueEnabled && (lastScreenName.equalsIgnoreCase(PTPreviewTilesActivity.class.getSimpleName()) || lastScreenName
                .equalsIgnoreCase(PTPreviewTilesStripActivity.class.getSimpleName()))) {
            intent.putExtra("need_add_to_stack", true);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        
	}
	
	/**
	 * After photos are picked, chooses between the layout chooser and the preview. In the baseline
	 * variation of the "select_photo_layout2" test, more photos than layouts skips the chooser:
	 * with 5 photos and 4 layouts a template is chosen and the preview opens, while with 3 photos
	 * the layout chooser opens. Other variations always choose a template and open the preview.
	 */
	public static void nextOperationFromSelectPhoto(Activity activity) {

        if (activity == null) {
            return;
        }

        if (FPABTestHelper.isVariationBaseline("select_photo_layout2"))
        {
        	if (!PTSelectMultiActivity.isNewMultiTileWorkflow()) {
        		
    			if (TileProjectManager.getInstance().getCurrentProject().getPhotoCount() > SelectLayoutManager.getInstance().getLayoutCount()) {
    				
    				// Face detection for the layout chooser is stopped here because the preview
    				// opens instead of that page.
    				FPPTSelectLayoutActivity.stopFaceDetection();
    				// A fixed layout keeps its template; otherwise the user's selected template is
    				// used and marked manual, or the default template when nothing was selected.
    				if (!TileProjectManager.getInstance().getCurrentProject().isLayoutFixed()) {
    					
    					boolean isManualTemplate = false;
    					LayoutTemplate layoutTemplate = SelectLayoutManager.getInstance().getSelectedTemplate();
    					if (layoutTemplate == null){
    						layoutTemplate = SelectLayoutManager.getInstance().getDefaultTemplate();
    					}
    					else{
    						isManualTemplate = true;
    					}
    					TileProjectManager.getInstance().getCurrentProject().setTemplateId(layoutTemplate.getId());
    					if (isManualTemplate) {
    						TileProjectManager.getInstance().getCurrentProject().setManualTemplate(true);
    					}
    				}
    				TileProjectManager.getInstance().getCurrentProject().buildTiles();
    				_startTilePreview(activity);

    			}
    			else {
    				startSelectLayout(activity);
    			}

    		}
    		else {
    			
    			// In the new multi-tile workflow the jump to the preview also needs
    			// canNewWorkFlowJumpDirectly; when that is false the multi-tile page opens
    			// whatever the photo count.
    			if (TileProjectManager.getInstance().getCurrentProject().getPhotoCount() > SelectLayoutManager.getInstance().getLayoutCount()
    					&& PTSelectMultiActivity.canNewWorkFlowJumpDirectly()) {
    				FPPTSelectLayoutActivity.stopFaceDetection();
    				if (!TileProjectManager.getInstance().getCurrentProject().isLayoutFixed()) {
    					
    					boolean isManualTemplate = false;
    					LayoutTemplate layoutTemplate = SelectLayoutManager.getInstance().getSelectedTemplate();
    					if (layoutTemplate == null){
    						layoutTemplate = SelectLayoutManager.getInstance().getDefaultTemplate();
    					}
    					else{
    						isManualTemplate = true;
    					}
    					TileProjectManager.getInstance().getCurrentProject().setTemplateId(layoutTemplate.getId());
    					if (isManualTemplate) {
    						TileProjectManager.getInstance().getCurrentProject().setManualTemplate(true);
    					}
    				}
    				TileProjectManager.getInstance().getCurrentProject().buildTiles();
    				_startTilePreview(activity);
    			}
    			else {

    				if (PTSelectMultiActivity.canNewWorkFlowJumpDirectly()) {
    					startSelectLayout(activity);
    				}
    				else {
    					startSelectMulti(activity);
    				}

    			}
    		}
        }
        else
        {
        	// Outside the baseline the layout-fixed check is not made, so the selected or default
        	// template always replaces the project's template.
        	boolean isManualTemplate = false;
			LayoutTemplate layoutTemplate = SelectLayoutManager.getInstance().getSelectedTemplate();
			if (layoutTemplate == null){
				layoutTemplate = SelectLayoutManager.getInstance().getDefaultTemplate();
			}
			else{
				isManualTemplate = true;
			}
			TileProjectManager.getInstance().getCurrentProject().setTemplateId(layoutTemplate.getId());
			TileProjectManager.getInstance().getCurrentProject().buildTiles();
			if (isManualTemplate) {
				TileProjectManager.getInstance().getCurrentProject().setManualTemplate(true);
			}
			_startTilePreview(activity);
        	
        }
	}
	
	/**
	 * Opens the picker in plain MODE_SELECTPHOTO with the same listener, without the workflow
	 * checks or the "enter_multi_workflow" flag that _startSelectPhoto records.
	 */
	public static void startSelectPhotoFromHistory(Activity activity) {

        if (activity == null) {
            return;
        }
        UpsellManager.getInstance().reset();
        SelectPhotoLauncher.show(activity, SelectPhotoMode.MODE_SELECTPHOTO, null, false, true, true, selectPhotoListener);
	}
}
