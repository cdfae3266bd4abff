/*
 * Shows the user's projects in a tab pager: an in-progress page and, for logged-in users, a
 * purchased-orders page, built from the arguments that newInstance packs. onCreateView copies
 * those arguments into the fields, fills ProjectsPagerAdapter.pages, wires the TabLayout and
 * records each page's position in tabIndexes, which every later method compares with the pager's
 * current item. A tab tap goes through selectTab(int), which sets subjump and the title, refreshes
 * the visible child and invalidates the menu so onCreateOptionsMenu can offer Edit or Create. A
 * subjump string goes through selectTab(String), which turns the pager itself. Child pages are
 * found by scanning the child fragment manager, not kept as references.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.info.AppInfo;
import com.alnoro.jallator.tools.AppPreferences;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.easytiles.ww.R;

import java.util.ArrayList;

import cart.CartManager;
import model.PageInfo;
import permission.PermissionHelper;

import lf.SelectedPhotoManager;
import locale.LocaleHelper;

public class PTProjectsFragment extends FBYBaseFragment {
    /**
     * Copied from the "from_where", "subjump", "extra_key_product_type_id" and
     * "extra_key_order_id" arguments in onCreateView; the last two stay null when the shorter
     * newInstance overload was used.
     */
    public String fromWhere;
    public String subjump;
    public String productTypeId;
    public String orderId;

    /**
     * Pager positions of the two kinds of page, set at the end of onCreateView; -1 means that kind
     * of page is absent, as the purchased page is for a logged-out user.
     */
    public TabIndexes tabIndexes = new TabIndexes();

    public static final class TabIndexes {
        public int inProgressIndex = -1;
        public int purchasedIndex = -1;
    }

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ProjectsPagerAdapter pagerAdapter;

    public PTProjectsFragment() {
        super();
    }

    /**
     * Packs the launch values into the argument bundle; notification_info is stored only when
     * non-null, and subject is always "Order Status". The activity parameter is not read.
     */
    public static PTProjectsFragment newInstance(Context activity, String notificationInfo, String fromWhere, String selectOrderState,
                                                 String subjump) {
        PTProjectsFragment frag = new PTProjectsFragment();
        Bundle b = new Bundle();
        if (notificationInfo != null)
            b.putString("notification_info", notificationInfo);
        b.putString("from_where", fromWhere);
        b.putString("select_order_state", selectOrderState);
        b.putString("subjump", subjump);
        b.putString("subject", "Order Status");
        frag.setArguments(b);
        return frag;
    }

    /**
     * Same as the overload above, plus the product type and order id, which onCreateView forwards
     * to the purchased-orders page.
     */
    public static PTProjectsFragment newInstance(Context activity, String notificationInfo, String fromWhere, String selectOrderState,
                                                 String subjump, String productTypeId, String orderId) {
        PTProjectsFragment frag = new PTProjectsFragment();
        Bundle b = new Bundle();
        if (notificationInfo != null)
            b.putString("notification_info", notificationInfo);
        b.putString("from_where", fromWhere);
        b.putString("select_order_state", selectOrderState);
        b.putString("subjump", subjump);
        b.putString("subject", "Order Status");
        b.putString("extra_key_product_type_id", productTypeId);
        b.putString("extra_key_order_id", orderId);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Reloads the in-progress list only when the user is logged in and the pager is already
     * showing the in-progress tab; a child page that does not exist yet is silently skipped.
     */
    public void refreshInProgressProjects() {
        if (AppInfo.hasLogin() && pagerAdapter != null && viewPager != null && viewPager.getCurrentItem() == tabIndexes.inProgressIndex) {
            Fragment fragment = pagerAdapter.findInProgressFragment();
            if (fragment != null) {
                PTMyInProgressProjectsFragment inProgressFragment = (PTMyInProgressProjectsFragment) fragment;
                inProgressFragment.refreshList();
            }
        }
    }

    /**
     * Reloads orders only while the purchased tab is current: shows a loading message, then
     * fetches starting from the child's own lastOrderId.
     */
    public void refreshPurchasedOrders() {
        if (pagerAdapter != null && viewPager != null && viewPager.getCurrentItem() == tabIndexes.purchasedIndex) {
            // first purchased-orders page among the pager's child fragments
            Fragment fragment = null;
            if (pagerAdapter.fragmentManager.getFragments() != null && pagerAdapter.fragmentManager.getFragments().size() > 0) {
                for (Fragment child : pagerAdapter.fragmentManager.getFragments()) {
                    if (child instanceof PTMyPurchasedOrdersFragment) {
                        fragment = child;
                        break;
                    }
                }
            }
            if (fragment != null) {
                PTMyPurchasedOrdersFragment frag = (PTMyPurchasedOrdersFragment) fragment;
                frag.showLoading(R.string.TXT_GETTING_HISTORY);
                frag.fetchOrders(frag.lastOrderId);
            }
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu from selectTab(int). Menu item ids reuse string
     * resource ids, which onOptionsItemSelected matches. A logged-in user arriving from contact us
     * gets no extra item; otherwise Edit appears on the in-progress tab when the cart has
     * in-progress projects, and Create appears on the purchased tab or on an in-progress tab with
     * none.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        boolean formContactUs = false;
        if (AppInfo.hasLogin() && fromWhere != null && fromWhere.compareToIgnoreCase("from_contact_us") == 0) {
            formContactUs = true;
        }
        if (formContactUs) {
            super.onCreateOptionsMenu(menu, inflater);
            return;
        }
        boolean isOpen = CartManager.getInstance().hasInProgressProjects();

        if (viewPager != null && viewPager.getCurrentItem() == tabIndexes.inProgressIndex && isOpen) {
            MenuItem editMI = menu.add(Menu.NONE, R.string.TXT_EDIT, Menu.NONE, LocaleHelper.getString(R.string.TXT_EDIT));
            editMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (viewPager != null &&
                (viewPager.getCurrentItem() == tabIndexes.purchasedIndex ||
                        viewPager.getCurrentItem() == tabIndexes.inProgressIndex && !isOpen)) {
            MenuItem continueMI = menu.add(Menu.NONE, R.string.TXT_CREATE, Menu.NONE, LocaleHelper.getString(R.string.TXT_CREATE));
            continueMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.TXT_CREATE) {
            // Inside StartActivity, project creation is handed to it; elsewhere the cart is reset
            // and the "is_continue" preference removed before photo selection starts.
            if (getActivity() instanceof StartActivity) {
                ((StartActivity) getActivity()).startCreateProject();
            } else {
                CartManager.getInstance().reset();
                AppPreferences.instance().remove("is_continue");
                HomeBaseFragment.startSelectPhotoLayout(getActivity());
            }
            return true;
        } else if (item.getItemId() == R.string.TXT_EDIT) {
            // Switches the visible in-progress list into selection mode; nothing happens if that
            // page has not been created yet.
            PTMyInProgressProjectsFragment fragment = (PTMyInProgressProjectsFragment) pagerAdapter.findInProgressFragment();
            if (fragment != null) {
                fragment.setSelectionMode(true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The callback refreshes the app photo library once photo access is granted, fully or
        // partly.
        PermissionHelper.checkPhotoPermission(this, new PhotoPermissionCallback());

        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_choose_pt_projects, container, false);
        SelectedPhotoManager.clear();
        final BaseActivity activity = (BaseActivity) getActivity();
        // Pages are children of this fragment, so the adapter's fragmentManager is the child
        // manager that the refresh methods and findInProgressFragment scan.
        pagerAdapter = new ProjectsPagerAdapter(activity, this.getChildFragmentManager());

        viewPager = v.findViewById(R.id.myprojects_viewpager);

        viewPager.setAdapter(pagerAdapter);

        if (getArguments() != null) {
            subjump = getArguments().getString("subjump");
            fromWhere = getArguments().getString("from_where");
            productTypeId = getArguments().getString("extra_key_product_type_id");
            orderId = getArguments().getString("extra_key_order_id");
        } else {
            subjump = null;
        }

        // Page order here must match the indexes computed below: logged in gives in-progress then
        // purchased, or purchased alone when coming from contact us; logged out gives in-progress
        // alone.
        if (AppInfo.hasLogin()) {
            if (fromWhere.compareToIgnoreCase("from_contact_us") != 0) {
                // in progress
                PageInfo inProgressPage = new PageInfo(null, PTMyInProgressProjectsFragment.class, LocaleHelper.getString(R.string.TXT_IN_PROGRESS));
                pagerAdapter.pages.add(inProgressPage);
                pagerAdapter.notifyDataSetChanged();
            }

            // The purchased page gets its own bundle carrying the order state, product type and
            // order id taken from this fragment's arguments.
            Bundle bundle = new Bundle();
            bundle.putString("select_order_state", getArguments().getString("select_order_state"));
            bundle.putString("from_where", fromWhere);
            bundle.putString("subjump", subjump);
            bundle.putString("subject", "Order Status");
            bundle.putString("extra_key_product_type_id", productTypeId);
            bundle.putString("extra_key_order_id", orderId);

            PageInfo purchasedPage = new PageInfo(bundle, PTMyPurchasedOrdersFragment.class, LocaleHelper.getString(R.string.TXT_PURCHASED));
            pagerAdapter.pages.add(purchasedPage);
            pagerAdapter.notifyDataSetChanged();
        } else {
            PageInfo inProgressPage = new PageInfo(null, PTMyInProgressProjectsFragment.class, LocaleHelper.getString(R.string.TXT_IN_PROGRESS));
            pagerAdapter.pages.add(inProgressPage);
            pagerAdapter.notifyDataSetChanged();
        }

        // Bound only once; setupWithViewPager creates one tab per adapter page, titled by
        // getPageTitle.
        if (tabLayout == null) {
            tabLayout = v.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tap reaches this listener before the pager's own (added earlier, called later): the page is turned first.
                    viewPager.setCurrentItem(tab.getPosition());
                    selectTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // Matches the page list built above: logged in gives in-progress 0 and purchased 1; coming
        // from contact us sets purchased to 0; logged out leaves purchased at -1.
        int inProgressIndex = 0;
        int purchasedIndex = -1;

        if (AppInfo.hasLogin()) {
            purchasedIndex = 1;
            if (fromWhere.compareToIgnoreCase("from_contact_us") == 0) {
                purchasedIndex = 0;
            }
        }

        tabIndexes.inProgressIndex = inProgressIndex;
        tabIndexes.purchasedIndex = purchasedIndex;

        // The tab strip is hidden whenever there is a single page, that is, purchased index -1
        // (logged out) or 0 (contact us).
        if (tabLayout != null) {
            if (purchasedIndex < 0 || purchasedIndex == 0) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }

        // Opens the page named by the subjump argument, or only sets the default title when there
        // is none.
        selectTab(subjump);
        return v;
    }

    /**
     * Handles a page request by name. An empty name only sets the default title and leaves the
     * stored subjump unchanged. "inprogress" sets the title even when that page is already shown.
     * "purchased" is ignored unless the adapter has at least two pages, and sets the title only
     * when the page actually changes. Any other name is stored and nothing else happens.
     */
    public void selectTab(String subjump) {
        if (TextUtils.isEmpty(subjump)) {
            getActivity().setTitle(R.string.TXT_MY_PROJECTS);
            return;
        }
        this.subjump = subjump;
        // Before onCreateView has built the pager, the name is only stored.
        if (pagerAdapter == null || viewPager == null) {
            return;
        }

        if (subjump.equalsIgnoreCase("inprogress")) {
            getActivity().setTitle(LocaleHelper.getString(R.string.TXT_MY_PROJECTS));
            if (viewPager.getCurrentItem() == tabIndexes.inProgressIndex) {
                return;
            }
            viewPager.setCurrentItem(tabIndexes.inProgressIndex);
            refreshInProgressProjects();
        } else if (subjump.equalsIgnoreCase("purchased")) {
            // With one page there is no separate purchased tab to move to.
            if (pagerAdapter.getCount() < 2) {
                return;
            }
            if (viewPager.getCurrentItem() == tabIndexes.purchasedIndex) {
                return;
            }
            viewPager.setCurrentItem(tabIndexes.purchasedIndex);
            getActivity().setTitle(LocaleHelper.getString(R.string.TITLE_MY_ORDERS));
            refreshPurchasedOrders();
        }
    }

    /**
     * Called from the tab listener with the tapped position: records the matching subjump, sets
     * the title, refreshes that child and then invalidates the options menu so Edit or Create is
     * recomputed for the new page. The in-progress index is tested first.
     */
    protected void selectTab(int postion) {
        if (pagerAdapter == null)
            return;

        if (postion == tabIndexes.inProgressIndex) {
            subjump = "inprogress";
            getActivity().setTitle(LocaleHelper.getString(R.string.TXT_MY_PROJECTS));
            refreshInProgressProjects();
        } else if (postion == tabIndexes.purchasedIndex) {
            subjump = "purchased";
            getActivity().setTitle(LocaleHelper.getString(R.string.TITLE_MY_ORDERS));
            refreshPurchasedOrders();
        }
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Removes the toolbar's shadow while this fragment is shown; onStop sets the same value.
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).getmToolbar() != null) {
            ((BaseActivity) getActivity()).getmToolbar().setElevation(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).getmToolbar() != null) {
            ((BaseActivity) getActivity()).getmToolbar().setElevation(0);
        }
    }

    /**
     * Builds each page lazily from a PageInfo entry; pages must be filled and notifyDataSetChanged
     * called before the pager asks for items.
     */
    public class ProjectsPagerAdapter extends FragmentPagerAdapter {

        public final ArrayList<PageInfo> pages = new ArrayList<>();
        public BaseActivity activity;
        public androidx.fragment.app.FragmentManager fragmentManager;

        public ProjectsPagerAdapter(BaseActivity act, androidx.fragment.app.FragmentManager fm) {
            // Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT, so page visibility is reported through
            // setUserVisibleHint rather than lifecycle limits.
            super(fm, 0);
            activity = act;
            this.fragmentManager = fm;
        }

        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        /**
         * Instantiates the page class with its bundle, supplies an empty argument bundle when
         * there is none (as for in-progress pages), and adds a "BookMode" flag from the position
         * and login state. Logged in and not from contact us: position 0 is "InProgress" and 1 is
         * "Purchased"; from contact us, 0 is "Purchased"; logged out, 0 is "InProgress". Any
         * failure yields an empty Fragment so the pager still has a page.
         */
        public Fragment getItem(int position) {
            Fragment f = null;
            try {
                PageInfo info = pages.get(position);
                f = Fragment.instantiate(activity, info.clazz.getName(), info.args);
                if (f.getArguments() == null) {
                    f.setArguments(new Bundle());
                }

                String flag = "";
                if (AppInfo.hasLogin()) {
                    if (position == 0) {
                        if (fromWhere.compareToIgnoreCase("from_contact_us") != 0)
                            flag = "InProgress";
                        else
                            flag = "Purchased";
                    } else if (position == 1) {
                        flag = "Purchased";
                    }
                } else {
                    if (position == 0) {
                        flag = "InProgress";
                    }
                }
                f.getArguments().putString("BookMode", flag);
            } catch (Exception e) {
                e.printStackTrace();
                f = new Fragment();
            }
            return f;
        }

        public CharSequence getPageTitle(int position) {
            // The modulo keeps the position inside the list.
            CharSequence title = pages.get(position % pages.size()).title;
            return title;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as moved, so each notifyDataSetChanged makes the pager rebind
            // all pages instead of keeping their old positions.
            return POSITION_NONE;
        }

        /**
         * Returns the first in-progress page among the child fragments, or null when the pager has
         * not created it yet.
         */
        public Fragment findInProgressFragment() {
            if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment instanceof PTMyInProgressProjectsFragment) {
                        return fragment;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public void release() {
    }
}
