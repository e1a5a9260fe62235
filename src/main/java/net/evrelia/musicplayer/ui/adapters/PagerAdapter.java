/*
 * Collects the fragment changes of one pager update into a single transaction: instantiateItem and
 * destroyItem open it when needed, and finishUpdate commits it and runs it at once. Pages that
 * leave the window are detached, not removed, so each fragment instance and its state last as long
 * as the adapter and come back through attach.
 */
package net.evrelia.musicplayer.ui.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one fragment a page. Pages are added to the ViewPager once and kept.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * The page order; getCount and every position refer to this list, so fragments must be added
     * before the pager first asks for pages.
     */
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private FragmentTransaction mCurTransaction;

    public PagerAdapter(final FragmentManager fm) {
        mFragmentManager = fm;
    }

    public void addFragment(final Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Fragment fragment = mFragments.get(position);
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // A fragment detached by destroyItem is attached again; one never shown is added to the
        // pager's container, which needs the pager to have an id.
        if (fragment.isDetached()) {
            mCurTransaction.attach(fragment);
        } else {
            mCurTransaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        if (mCurTransaction != null) {
            // Allowing state loss lets paging after onSaveInstanceState go through instead of
            // throwing.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Running the transaction now creates the fragment views before the pager calls
            // isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Compares by identity with the fragment's current view, which is null until that view has
        // been created.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Rebuilds the view of every page, so each loads its data again. Detaching and attaching run
     * as two transactions: in one they would cancel out.
     */
    public void refresh() {
        final FragmentTransaction detach = mFragmentManager.beginTransaction();
        final FragmentTransaction attach = mFragmentManager.beginTransaction();
        for (final Fragment fragment : mFragments) {
            // Only fragments currently added are cycled; detached pages and pages never shown are
            // left for instantiateItem.
            if (fragment.isAdded()) {
                detach.detach(fragment);
                attach.attach(fragment);
            }
        }
        detach.commitAllowingStateLoss();
        // Running the detach first tears down each view before the attach builds it again.
        mFragmentManager.executePendingTransactions();
        attach.commitAllowingStateLoss();
        mFragmentManager.executePendingTransactions();
    }
}
