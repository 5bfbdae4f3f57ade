/*
 * Builds a screen from two arguments: the page URL and a title shown by CustomActionBar. The page
 * loads in a WebView with JavaScript on, and a plain WebViewClient keeps link navigation inside
 * the view. The request carries the headers from Token.getToken plus isApp set to "1".
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Token;

import java.util.Map;

/**
 * A web page of the app under its own title bar, loaded with the session header.
 */
public class WebViewFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    /**
     * Without a title, the bar gets an empty string.
     */
    public static WebViewFragment newInstance(String url) {
        return newInstance(url, "");
    }

    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        new CustomActionBar(view, getActivity(), getArguments().getString(ARG_TITLE));
        WebView webView = view.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = Token.getToken();
        // The flag goes into the map that Token.getToken returns, so the page request carries the
        // session headers and this flag together.
        headers.put("isApp", "1");
        webView.loadUrl(getArguments().getString(ARG_URL), headers);
        return view;
    }
}
