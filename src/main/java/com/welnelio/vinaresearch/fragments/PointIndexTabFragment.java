/*
 * Drawer page with a ViewPager under a TabLayout. Page 0 is InfoExchangePointFragment and every
 * other index is PointPendingFragment. The page count and titles come from the tabs_point_index
 * array, and setupWithViewPager builds the tabs from those titles.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welnelio.vinaresearch.R;

/**
 * Points screen of the drawer: two tabs, the exchange history and the pending points.
 */
public class PointIndexTabFragment extends Fragment {

    public static PointIndexTabFragment newInstance() {
        return new PointIndexTabFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_point_index_tab, container, false);
        ViewPager pager = view.findViewById(R.id.point_index_pager);
        TabLayout tabs = view.findViewById(R.id.point_index_tabs);
        final String[] titles = getResources().getStringArray(R.array.tabs_point_index);
        // Child manager: the tab pages belong to this fragment, not to the activity.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // If the array had more than two entries, each extra index would show another
                // pending-points page.
                return position == 0 ? InfoExchangePointFragment.newInstance() : PointPendingFragment.newInstance();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Creates one tab per page from getPageTitle and keeps the tab selection and page swipes
        // in step.
        tabs.setupWithViewPager(pager);
        return view;
    }
}
