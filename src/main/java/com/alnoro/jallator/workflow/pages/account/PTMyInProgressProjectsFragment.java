/*
 * Shows the in-progress projects held by CartManager in a ListView, opening a project on tap and
 * starting a contextual action mode on long-press so several rows can be picked and deleted. A
 * non-null actionMode is what marks selection mode: the click listeners, toggleItemSelection and
 * the action mode callback all read or change it together with selectedProjects and each item's
 * selected flag. openProject records the chosen project, prepares its cache folder, uploads the
 * cart and starts the tile preview, either at once or after a local broadcast once the cache has
 * loaded. refreshList re-reads the project list on resume, after a deletion and whenever the
 * shared previewTiles value changes.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.info.DeveloperPreferences;
import com.alnoro.jallator.project.tile.PTProject;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.preview.PTPreviewTilesStripActivity;
import com.alnoro.wrenda.commonlibrary.tools.Logger;
import com.alnoro.wrenda.commonlibrary.tools.network.NetworkUtils;
import com.zalrolix.easytiles.ww.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import filter.CacheFilter;
import locale.LocaleHelper;
import projectlist.ProjectAdapter;
import projectlist.RetryClickListener;
import state.CartLoadState;
import cart.CartManager;
import cart.CartManager.ProjectItem;
import sync.CartSync;

public class PTMyInProgressProjectsFragment extends FBYBaseFragment {
    private static final String TAG = "PTMyInProgressProjectsFragment";

    public static final int DEFAULT_REQUEST_CODE = 0;

    public ListView listView = null;
    public TextView emptyText = null;
    /**
     * Replaced on every refresh with CartManager's list and handed to the adapter as its items, so
     * both refer to the same list object.
     */
    public ArrayList projects = new ArrayList();
    /**
     * Rows picked in selection mode; toggleItemSelection keeps at most one entry per uuid,
     * compared ignoring case, and the delete action reads this list.
     */
    public ArrayList selectedProjects = new ArrayList();
    /**
     * Created once and reused when the view is recreated; refreshList does nothing while it is
     * still null.
     */
    public ProjectAdapter adapter = null;

    /**
     * Non-null only while the contextual bar is shown; the click listeners check it to choose
     * between toggling a row and opening a project.
     */
    public ActionMode actionMode = null;
    public Handler handler = new Handler();

    /**
     * Drives the contextual delete bar started from setSelectionMode and from the long-click
     * listener.
     */
    public ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.myproject_delete_menu, menu);

            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_delete) {
                // This is the same list object as selectedProjects, not a copy, so its entries are
                // gone once onDestroyActionMode clears it.
                final ArrayList deleteItems = selectedProjects;
                if (deleteItems != null) {
                    if (!deleteItems.isEmpty()) {
                        for (Iterator it = deleteItems.iterator(); it.hasNext(); ) {
                            ProjectItem project = (ProjectItem) it.next();
                            // delete project
                            CartManager.getInstance().deleteProject(project.uuid);
                        }
                    }
                    // Rebuilds the list from CartManager after the deletions, so removed rows
                    // disappear without editing the adapter's items directly.
                    refreshList();
                }

                // Action picked, so close the CAB
                mode.finish();
                // Finishing the mode runs onDestroyActionMode, which clears the selection; the
                // host menu is then rebuilt so it matches the shorter list.
                if (getHostActivity() != null) {
                    getHostActivity().invalidateOptionsMenu();
                }
                return true;
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode first makes later taps open projects again instead of toggling
            // rows.
            actionMode = null;
            if (selectedProjects != null) {
                selectedProjects.clear();
            }

            if (adapter != null) {
                // Every row's flag is reset so no checkbox stays ticked once the bar closes, and
                // the adapter goes back to mode 1 before the redraw.
                for (Iterator<ProjectItem> it = adapter.items.iterator(); it.hasNext(); ) {
                    ProjectItem project = it.next();
                    project.selected = false;
                }
                adapter.mode = 1;
                adapter.notifyDataSetChanged();
            }

        }
    };

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page ends selection mode, so a hidden page never keeps the contextual bar
        // open.
        if (!isVisibleToUser) {
            setSelectionMode(false);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping the fragment also ends selection mode and drops the picked rows.
        setSelectionMode(false);
    }

    /**
     * Entering clears the picked rows even when a mode is already running and then returns early,
     * so a second call keeps the bar open but empties selectedProjects without resetting the rows'
     * flags. Leaving clears the picks and finishes the mode, whose callback resets the rows.
     */
    public final void setSelectionMode(boolean selectionMode) {

        if (selectionMode) {
            // Start the CAB using the ActionMode.Callback defined above
            if (selectedProjects != null) {
                selectedProjects.clear();
            }

            if (actionMode != null) {
                return;
            }

            if (adapter != null) {
                // Before the bar opens the adapter gets mode 2 and every row is unticked, so the
                // new selection starts empty.
                adapter.mode = 2;

                for (Iterator<ProjectItem> it = adapter.items.iterator(); it.hasNext(); ) {
                    ProjectItem project = it.next();
                    project.selected = false;
                }
                adapter.notifyDataSetChanged();
            }

            // The host must be an AppCompatActivity for this cast; the returned mode is kept so
            // later calls can tell that selection mode is on.
            actionMode = ((AppCompatActivity) getHostActivity()).startSupportActionMode(actionModeCallback);
        } else {
            if (selectedProjects != null) {
                selectedProjects.clear();
            }
            if (actionMode != null) {
                // finish() runs onDestroyActionMode, which also nulls the field and resets the
                // rows; nulling it here keeps the field cleared right after this call.
                actionMode.finish();
                actionMode = null;
            }
        }

    }

    /**
     * Falls back to the parent fragment's activity when this fragment has none of its own; the
     * result can still be null.
     */
    public final FragmentActivity getHostActivity() {
        FragmentActivity hostActivity = getActivity();
        if (hostActivity == null) {
            if (getParentFragment() != null) {
                hostActivity = getParentFragment().getActivity();
            }
        }
        return hostActivity;
    }

    /**
     * Updates one row from the state of the checkbox in the tapped view. With markAsSelected false
     * it toggles: an unticked box selects the row and a ticked one deselects it; with
     * markAsSelected true the row is selected whatever the box shows. A selected row is added
     * unless an entry with the same uuid, ignoring case, is already present; a deselected row is
     * removed only when such an entry is found.
     */
    public static void toggleItemSelection(
            PTMyInProgressProjectsFragment fragment,
            View view,
            boolean markAsSelected,
            int position) {

        ProjectItem py = null;
        List<ProjectItem> list = fragment.adapter.items;
        if (list != null) {
            py = list.get(position);
        }
        if (view != null && py != null) {
            CompoundButton cb = (AppCompatCheckBox) view.findViewById(R.id.book_check);
            if (cb != null) {
                boolean isChecked = cb.isChecked();

                // Example: box ticked and markAsSelected false gives false || false, so the row is
                // deselected; box ticked and markAsSelected true still selects it.
                if (isChecked == false || markAsSelected) {
                    py.selected = true;
                } else {
                    py.selected = false;
                }

                if (py.selected) {
                    boolean newItem = true;
                    for (Iterator<ProjectItem> it = fragment.selectedProjects.iterator();
                         it.hasNext(); ) {
                        ProjectItem project = it.next();
                        if (project.uuid.equalsIgnoreCase(py.uuid)) {
                            newItem = false;
                            break;
                        }
                    }

                    if (newItem) {
                        fragment.selectedProjects.add(py);
                    }

                } else {
                    boolean newItem = false;
                    for (Iterator<ProjectItem> it = fragment.selectedProjects.iterator();
                         it.hasNext(); ) {
                        ProjectItem project = it.next();
                        if (project.uuid.equalsIgnoreCase(py.uuid)) {
                            newItem = true;
                            break;
                        }
                    }
                    if (newItem) {
                        fragment.selectedProjects.remove(py);
                    }
                }
            }
            // The adapter redraws whenever the view and the item exist, even if the checkbox was
            // not found.
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the project's uuid as current in CartManager and in the "tile_project_uuid"
     * preference first; then, when DeveloperPreferences reports ready, it loads the project and
     * starts the preview, otherwise it shows an error dialog whose retry button uses
     * RetryClickListener. A null project does nothing.
     */
    public static void openProject(PTMyInProgressProjectsFragment fragment, ProjectItem project) {
        if (project != null) {

            // Set current project UUID & save it to configuration file
            String projectUuid = CartManager.getInstance().currentProjectUuid = project.uuid;
            AppPreferences.instance().putString("tile_project_uuid", projectUuid);

            if (DeveloperPreferences.isReady()) {
                String bookId = project.uuid;

                // An empty uuid stops here after logging, but the current uuid has already been
                // saved above.
                if (TextUtils.isEmpty(bookId)) {
                    Logger.e(TAG, "gotoDesignBookScreen--->bookID==null!");
                    return;
                }

                if (Cart.getInstance().getCurrentProject() != null) {
                    Cart.getInstance().getCurrentProject().uuid.compareToIgnoreCase(bookId);
                }
                // When CartManager has no such project, the cache steps are skipped but the cart
                // is still uploaded and the preview still started.
                PTProject currentProject = CartManager.getInstance().getProject(bookId);
                if (currentProject != null) {
                    currentProject.active = true;
                    String uuid = CartManager.getInstance().currentProjectUuid = currentProject.uuid;
                    AppPreferences.instance().putString("tile_project_uuid", uuid);
                }

                // "is_continue" is set for every project that reaches this point, even when
                // getProject returned null.
                AppPreferences.instance().putBoolean("is_continue", true);

                // set current project.
                if (currentProject != null) {
                    CartLoadState loadState = CartLoadState.getInstance();
                    // Both flags are reset before the cache folder is probed, so loadingCache ends
                    // true only when cached files are found below.
                    loadState.cacheReady = false;
                    loadState.loadingCache = false;

                    try {
                        Cart.getInstance().setCurrentProject(currentProject);
                        File cartFolder = new File(
                                Cart.getCartCachePathByProject(
                                        PurpleRainApp.getLastInstance().getApplicationContext(),
                                        currentProject.uuid));
                        if (cartFolder.exists() && cartFolder.isDirectory()) {
                            // Only files accepted by CacheFilter count; a null listing, which
                            // File.list returns on an I/O error, is treated like an empty folder.
                            String[] files = cartFolder.list(new CacheFilter(8));
                            if (files != null && files.length > 0) {
                                // Example: a folder with three matching files sets both flags and
                                // queues loadCache through the app's postTask; an empty folder
                                // leaves both false and the preview opens at once.
                                loadState.loadingCache = true;
                                loadState.cacheReady = true;
                                PurpleRainApp.getLastInstance().postTask(
                                        () -> loadState.loadCache(cartFolder, files));
                            }
                        } else {
                            // A missing cache folder is created empty; nothing is loaded in that
                            // case, so the preview starts straight away.
                            cartFolder.mkdirs();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // requireActivity throws when the fragment is no longer attached, and that
                // exception is not caught here.
                CartSync.uploadCart(fragment.requireActivity());

                // Without a cache load in progress the preview starts immediately.
                if (!CartLoadState.getInstance().loadingCache) {
                    FragmentActivity hostActivity = fragment.getActivity();
                    if (hostActivity != null) {
                        try {
                            HomeBaseFragment._startTilePreview(hostActivity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Only a StartActivity host waits for the "save_order_load_finished"
                    // broadcast, and the receiver is unregistered before registering so it is
                    // never registered twice; other hosts start the preview at once even while the
                    // cache loads.
                    if (fragment.getActivity() instanceof StartActivity) {
                        try {
                            LocalBroadcastManager.getInstance(fragment.getActivity())
                                    .unregisterReceiver(fragment.receiver);
                            LocalBroadcastManager.getInstance(fragment.getActivity())
                                    .registerReceiver(
                                            fragment.receiver,
                                            new IntentFilter("save_order_load_finished"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        FragmentActivity hostActivity = fragment.getActivity();
                        if (hostActivity != null) {
                            try {
                                HomeBaseFragment._startTilePreview(hostActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } else {
                try {
                    String alertMessage;
                    // The message reports a network error when no connection is available and a
                    // server error otherwise.
                    if (!NetworkUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                        alertMessage = LocaleHelper.getString(R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR);
                    } else {
                        alertMessage = LocaleHelper.getString(R.string.DLG_TEXT_JALLATOR_SERVER_ERROR);
                    }

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(fragment.getActivity());
                    // The negative button only dismisses the dialog; the positive button hands the
                    // retry to RetryClickListener with this fragment.
                    alertBuilder.setTitle(R.string.strGetPriceErrorTitle).setMessage(alertMessage).setNegativeButton(R.string.strGetPriceErrorLater, (dialog, which) -> dialog.dismiss()).setPositiveButton(R.string.strGetPriceErrorAgain, new RetryClickListener(fragment));
                    alertBuilder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myprojects_inprogress_list, container, false);

        listView = (ListView) v.findViewById(R.id.book_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from selecting or opening a row is printed and swallowed here.
                try {

                    if (adapter != null) {

                        // In selection mode a tap toggles the row with markAsSelected false;
                        // otherwise it opens the project at that position.
                        if (actionMode != null) {
                            ProjectAdapter multiAdapter = null;
                            if (parent.getAdapter() instanceof ProjectAdapter) {
                                multiAdapter = (ProjectAdapter) parent.getAdapter();
                            }
                            if (multiAdapter != null) {
                                // The adapter is switched to mode 3 before the row's selection
                                // changes.
                                multiAdapter.mode = 3;
                            }
                            toggleItemSelection(PTMyInProgressProjectsFragment.this, view, false, position);
                        } else {
                            ProjectItem py = null;
                            List<ProjectItem> list = adapter.items;
                            if (list != null) {
                                py = list.get(position);
                            }
                            openProject(PTMyInProgressProjectsFragment.this, py);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                ProjectAdapter multiAdapter = null;
                if (parent.getAdapter() instanceof ProjectAdapter) {
                    multiAdapter = (ProjectAdapter) parent.getAdapter();
                }

                // A long-press while the bar is already open behaves like a tap and toggles the
                // row.
                if (actionMode != null) {
                    if (multiAdapter != null) {
                        multiAdapter.mode = 3;
                    }
                    toggleItemSelection(PTMyInProgressProjectsFragment.this, view, false, position);
                    return true;
                }

                // Start the CAB using the ActionMode.Callback defined above
                actionMode = ((AppCompatActivity) getHostActivity()).startSupportActionMode(actionModeCallback);
                // After the bar starts, every row is unticked in mode 2 and then the pressed row
                // is forced selected, so a long-press always begins with that row picked.
                if (multiAdapter != null) {
                    multiAdapter.mode = 2;

                    for (Iterator<ProjectItem> it = multiAdapter.items.iterator(); it.hasNext(); ) {
                        ProjectItem project = it.next();
                        project.selected = false;
                    }
                    multiAdapter.notifyDataSetChanged();
                }
                toggleItemSelection(PTMyInProgressProjectsFragment.this, view, true, position);

                // Returning true consumes the long-press, so no ordinary click follows it.
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    listView.setSelected(true);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The list size decides which of the list and the empty text is shown; with zero projects
        // only the text is visible.
        projects = CartManager.getInstance().getProjects();

        emptyText = (TextView) v.findViewById(R.id.lonelytext);
        emptyText.setVisibility(projects.size() > 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(projects.size() > 0 ? View.VISIBLE : View.GONE);

        if (getHostActivity() != null) {
            // The adapter is attached only when a host activity is found; without one the list
            // stays empty and refreshList does nothing.
            if (adapter == null) {
                adapter = new ProjectAdapter(getHostActivity());
            }
            adapter.items = projects;
            listView.setAdapter(adapter);
            listView.requestFocus();
        }

        // Bound to the view's lifecycle owner, so the observer is removed when the view is
        // destroyed.
        PTPreviewTilesStripActivity.previewTiles.observe(getViewLifecycleOwner(), project -> refreshList());

        return v;
    }

    /**
     * Registered by openProject while the cache loads; it unregisters itself on the first
     * broadcast, so each registration starts the preview at most once.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.d(TAG, "onReceive");
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                FragmentActivity hostActivity = getActivity();
                if (hostActivity != null) {
                    try {
                        HomeBaseFragment._startTilePreview(hostActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        // Resuming re-reads the projects so changes made elsewhere appear in the list.
        refreshList();
    }

    /**
     * Swaps a freshly read list into the adapter rather than editing the old one; it relies on
     * onCreateView having set up the adapter, emptyText and listView.
     */
    public final void refreshList() {
        if (adapter != null) {
            projects = CartManager.getInstance().getProjects();
            emptyText.setVisibility(projects.size() > 0 ? View.GONE : View.VISIBLE);
            listView.setVisibility(projects.size() > 0 ? View.VISIBLE : View.GONE);
            adapter.items = projects;
            adapter.notifyDataSetChanged();
            // The hub's Edit or Create follows the list.
            if (getHostActivity() != null) getHostActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Unregisters the receiver from the application's LocalBroadcastManager and drops the
     * references to the action mode, its callback and the list view; an exception while
     * unregistering is printed and ignored.
     */
    @Override
    public final void release() {
        // clear.
        try {
            LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionMode = null;
        actionModeCallback = null;
        listView = null;
    }

}
