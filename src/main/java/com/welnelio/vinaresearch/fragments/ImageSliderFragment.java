/*
 * Shows one banner image and, when tapped, opens WebViewFragment with the banner's link and title.
 * newInstance stores the three values in the arguments bundle and onCreate reads them back, so
 * they survive the fragment being recreated.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.requestors.LoadImage;

/**
 * Display a banner image that opens its link in a web view */
public class ImageSliderFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String IMAGE_URL = "url";
    private static final String LINK = "link";
    private static final String TITLE = "title";

    private String url;
    private String link;
    private String title;

    public ImageSliderFragment() {
    }

    public static ImageSliderFragment newInstance(String url, String link, String title) {
        ImageSliderFragment fragment = new ImageSliderFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        args.putString(LINK, link);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and are passed on as null.
        if (getArguments() != null) {
            url = getArguments().getString(IMAGE_URL);
            link = getArguments().getString(LINK);
            title = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
        ImageView image = view.findViewById(R.id.banner);
        // R.drawable.ic_abstract is handed to LoadImage alongside the address.
        LoadImage.load(url, image, R.drawable.ic_abstract);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web view replaces fragment_outer's content and is added to the back stack,
                // so back returns to the banner's screen with the slide-out animation.
                Fragment frag = WebViewFragment.newInstance(link, title);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null)
                        .replace(R.id.fragment_outer, frag)
                        .commit();
            }
        });

        return view;
    }
}
