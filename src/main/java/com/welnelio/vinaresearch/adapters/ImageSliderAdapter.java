/*
 * Supplies one ImageSliderFragment page per Banner, built from its image, link and name. setImage
 * replaces the list and refreshes the pager.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.welnelio.vinaresearch.fragments.ImageSliderFragment;
import com.welnelio.vinaresearch.pojo.Banner;

import java.util.ArrayList;

public class ImageSliderAdapter extends FragmentStatePagerAdapter {

    ArrayList<Banner> banners = new ArrayList<>();

    public ImageSliderAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public void setImage(ArrayList<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int pos) {
        if (banners.size() <= 0) {
            // With no banners getCount returns 0, so the pager does not normally ask for a page
            // here.
            return null;
        }
        Banner banner = banners.get(pos);
        // "?fromApp" is appended to the link as it stands, so a link L becomes "L?fromApp".
        return ImageSliderFragment.newInstance(banner.getImage(), banner.getLink() + "?fromApp", banner.getName());
    }

    @Override
    public int getCount() {
        return banners.size();
    }



}
