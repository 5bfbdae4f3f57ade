/*
 * Feeds a two-tab pager, an answer page and a result page, with tab titles from a string array.
 * setData stores a QQuestion and calls notifyDataSetChanged. That makes the pager call
 * getItemPosition for each live fragment, and getItemPosition pushes the question into the
 * fragment through update.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.fragments.QSAnswerFragment;
import com.welnelio.vinaresearch.fragments.QSResultFragment;
import com.welnelio.vinaresearch.pojo.QQuestion;

public class DoQuickViewPagerAdapter extends
        FragmentStatePagerAdapter {
    /**
     * Sets the page count, so the array should hold exactly two titles to match getItem.
     */
    private final String[] tabs;

    private static final int TAB_ANSWER = 0;
    private static final int TAB_RESULT = 1;
    private QQuestion qQuestion;
    public DoQuickViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        tabs = context.getResources().getStringArray(R.array.tabs_title);
    }

    public void setData (QQuestion qQuestion) {
        this.qQuestion = qQuestion;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Creates fresh, empty fragments. Data reaches them later through getItemPosition, not
        // through arguments. Any position other than 0 or 1 returns null.
        switch (position) {
            case TAB_ANSWER:
                return QSAnswerFragment.newInstance();
            case TAB_RESULT:
                return QSResultFragment.newInstance();
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    /**
     * Used here as an update hook rather than to report a position. Before any setData call,
     * qQuestion is null and fragments are left alone. The call to super keeps the existing
     * fragments in place instead of recreating them.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        QSAnswerFragment answerFragment = null;
        QSResultFragment resultFragment = null;
        if (object instanceof QSAnswerFragment) {
            answerFragment = (QSAnswerFragment) object;
        }
        if (object instanceof QSResultFragment) {
            resultFragment = (QSResultFragment) object;
        }
        if (answerFragment != null && qQuestion != null) {
            answerFragment.update(qQuestion);
        }
        if (resultFragment != null && qQuestion != null) {
            resultFragment.update(qQuestion);
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }
}
