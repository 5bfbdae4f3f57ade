/*
 * Sets up a screen with a toolbar, a colored status bar, a tabbed ViewPager fed by a
 * QuickTypesViewPagerAdapter, and a floating button that slides a CreateQuickSurveyFragment in
 * over the screen. onCreate builds the views in order, then calls setupTabs to connect the pager,
 * adapter and tabs.
 */
package com.welnelio.vinaresearch.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.QuickTypesViewPagerAdapter;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.CreateQuickSurveyFragment;

public class QuickSurveyActivity extends AppCompatActivity {

    private QuickTypesViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    TabLayout tabLayout;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_survey);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar passed to setSupportActionBar on the line above,
        // so these calls depend on that order.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Window window = getWindow();
        // The status bar color set below only shows when the window draws the system bar
        // backgrounds itself and the status bar is not translucent, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Utils.getColor(this, R.color.colorPrimaryDark));
        fragmentManager = getSupportFragmentManager();
        mViewPager = findViewById(R.id.quick_viewpager_types);
        // This adapter is built with getSupportFragmentManager(), the same manager the button
        // uses, so the pager pages and the overlay fragment share one manager.
        mAdapter =
                new QuickTypesViewPagerAdapter(this, getSupportFragmentManager());
        tabLayout = findViewById(R.id.tabs);
        setupTabs();
        FloatingActionButton fab = findViewById(R.id.quick_fab_create);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment replaces whatever is in fragment_outer and goes on the back stack,
                // so Back pops it and restores the earlier content. The four animations are enter,
                // exit, pop-enter and pop-exit, so it slides up in and slides down out both ways.
                fragmentManager.beginTransaction().addToBackStack(null)
                        .setCustomAnimations(R.anim.abc_slide_in_bottom,
                                R.anim.abc_slide_out_bottom,
                                R.anim.abc_slide_in_bottom,
                                R.anim.abc_slide_out_bottom)
                        .replace(R.id.fragment_outer, CreateQuickSurveyFragment.newInstance()).commit();
            }
        });
    }

    /**
     * Must run after mViewPager, mAdapter and tabLayout are assigned. setupWithViewPager builds
     * one tab per adapter page and keeps the tab selection and the page in step.
     */
    private void setupTabs() {
        mViewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mViewPager);
    }
}
