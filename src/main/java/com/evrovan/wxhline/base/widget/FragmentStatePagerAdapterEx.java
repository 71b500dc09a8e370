/*
 * Feeds fragments to a ViewPager and keeps the saved instance state of each page that leaves under
 * that page's key, so a page that returns after the data is reordered gets its own state back, not
 * the state of whatever page now holds its position. mFragments holds the live pages by position
 * and mSavedState holds the states of pages that are not live. instantiateItem reads that map,
 * destroyItem writes to it or drops from it, and notifyDataSetChanged removes keys that have left
 * the data. All adds and removes between startUpdate and finishUpdate go into one transaction,
 * which finishUpdate commits. saveState and restoreState carry only the live pages, by position.
 */
package com.evrovan.wxhline.base.widget;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Fragment pager adapter whose saved page states follow a key per page instead of the position,
 * so a page keeps its state when the data set is reordered. getKeyAt gives the key of a position,
 * getItemKey the key of a live page, and isViewFromObject(key) whether a key is still in the data.
 */
public abstract class FragmentStatePagerAdapterEx extends PagerAdapter {

    /**
     * Every transaction and every instance-state save goes through this manager.
     */
    private final FragmentManager mFragmentManager;
    /**
     * Transaction for the current update pass. instantiateItem or destroyItem begins it when first
     * needed, and it is null again once finishUpdate commits it.
     */
    private FragmentTransaction mCurTransaction;
    /**
     * Keys come from getKeyAt on lookup and from getItemKey on store, so the two methods must
     * return equal keys (by equals and hashCode) for the same page, or a saved state is never
     * found.
     */
    private final HashMap<Object, Fragment.SavedState> mSavedState = new HashMap<Object, Fragment.SavedState>();
    /**
     * Live pages indexed by position, with null in slots that have no live page.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * The page that currently has menu visibility and the user-visible hint; null until the first
     * setPrimaryItem.
     */
    private Fragment mCurrentPrimaryItem;

    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract Object getItemKey(Fragment item);

    /**
     * Used only to find a saved state when a page is created at this position.
     */
    public abstract Object getKeyAt(int position);

    /**
     * A false result makes destroyItem and notifyDataSetChanged throw away any state stored under
     * the key.
     */
    public abstract boolean isViewFromObject(Object key);

    @Override
    public void startUpdate(ViewGroup container) {
        // Pages are added to the container by its id, so a container without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position that already holds a page, for example one put back by restoreState, reuses
        // that page and adds nothing to the transaction.
        if (mFragments.size() > position && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        // The lookup uses the key, not the position: if the page with key A was saved at position
        // 2 and the data now puts it at 0, getKeyAt(0) returns A and the page gets A's state.
        Fragment.SavedState state = mSavedState.get(getKeyAt(position));
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        // Pads with nulls so set(position) is in range: creating position 3 while the list has
        // size 1 appends three nulls.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // New pages start hidden. setPrimaryItem then shows only the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The page may have moved since it was created, so it is looked up rather than taken from
        // the position.
        int index = mFragments.indexOf(fragment);
        if (index >= 0) {
            mFragments.set(index, null);
        }
        Object key = getItemKey(fragment);
        // State is kept only while the key is still in the data and the fragment is attached to
        // this manager. Otherwise any older state under the key is dropped, so a page that was
        // removed is never restored later.
        if (isViewFromObject(key) && fragment.isAdded()) {
            mSavedState.put(key, mFragmentManager.saveFragmentInstanceState(fragment));
        } else {
            mSavedState.remove(key);
        }
        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Handing over the same page again changes nothing. Otherwise the old page loses menu and
        // hint and the new one gains them.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit runs at once, so the added fragments have views before the pager matches
            // them in isViewFromObject. Allowing state loss avoids an exception when the pass runs
            // after the activity has saved its state.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its fragment, and it matches its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Drops the saved states of pages whose keys left the data set before the pager rebinds.
     */
    @Override
    public void notifyDataSetChanged() {
        // Removing through the iterator lets entries be deleted while the keys are walked.
        Iterator<Object> keys = mSavedState.keySet().iterator();
        while (keys.hasNext()) {
            if (!isViewFromObject(keys.next())) {
                keys.remove();
            }
        }
        // Pruning runs before super, because the rebind that super starts can create pages that
        // read mSavedState.
        super.notifyDataSetChanged();
    }

    /**
     * Only the live pages are saved, so that after a restore they are reused instead of being
     * created a second time next to the ones the fragment manager brings back.
     */
    @Override
    public Parcelable saveState() {
        // Stays null when no page is live, and restoreState then does nothing. States in
        // mSavedState are not written here, so those pages start fresh after a restart.
        Bundle state = null;
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // The key encodes the position, so position 4 is stored as "f4" and restoreState
                // parses the 4 back.
                mFragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        // The class loader is needed to unparcel the fragment states kept in the bundle.
        bundle.setClassLoader(loader);
        // Live pages are rebuilt only from the bundle. Positions without an entry stay null and
        // are created anew by instantiateItem.
        mFragments.clear();
        for (String key : bundle.keySet()) {
            if (key.startsWith("f")) {
                // "f4" gives index 4. Keys without the prefix are skipped.
                int index = Integer.parseInt(key.substring(1));
                Fragment fragment = mFragmentManager.getFragment(bundle, key);
                if (fragment != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    // Restored pages stay hidden until setPrimaryItem picks the current one.
                    fragment.setMenuVisibility(false);
                    mFragments.set(index, fragment);
                }
            }
        }
    }
}
