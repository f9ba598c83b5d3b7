/*
 * Holds the fragments shown as pager pages in list order, and lets callers add pages, at the end
 * or at an index, and remove them while the pager is live.
 */
package com.tellaRio.iShape.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SetupPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragmentList = new ArrayList<>();

    public SetupPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    /**
     * @return the fragment's index in the list, or POSITION_NONE if it is no longer in the list
     */
    @Override
    public int getItemPosition(Object object) {
        // Each add or remove calls notifyDataSetChanged, after which the pager asks for the
        // position of every page it holds. POSITION_NONE makes it discard a removed fragment's
        // page, while the other fragments report their new index.
        int index = fragmentList.indexOf(object);

        if (index == -1) return POSITION_NONE;
        else return index;
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    public void addFragment(int i, Fragment fragment) {
        fragmentList.add(i, fragment);
        notifyDataSetChanged();
    }

    public void removeFragment(int i) {
        fragmentList.remove(i);
        notifyDataSetChanged();
    }
}
