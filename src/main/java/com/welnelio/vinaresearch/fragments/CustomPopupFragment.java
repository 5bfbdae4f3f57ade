/*
 * Shows a promotional popup image taken from the fragment arguments and records in preferences
 * when it may next appear. Tapping the body only removes the fragment. The close button removes it
 * and pushes the next time one day ahead, while the dont-show-again text pushes it seven days
 * ahead. Tapping the image also pushes it one day ahead, then opens the link in a full-screen
 * dialog WebView that sends the stored token as a request header and hosts any windows the page
 * opens in dialogs of their own.
 */
package com.welnelio.vinaresearch.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.requestors.LoadImage;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CustomPopupFragment extends Fragment {

    ImageView popupBackground;
    RelativeLayout bodyLayout;
    ImageButton close;
    TextView dontShowAgain;

    public CustomPopupFragment() {
        // Required empty public constructor
    }

    public static CustomPopupFragment newInstance() {
        return new CustomPopupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_popup, container, false);

        popupBackground = view.findViewById(R.id.popupBackground);
        bodyLayout = view.findViewById(R.id.bodyLayout);
        close = view.findViewById(R.id.close);
        dontShowAgain = view.findViewById(R.id.dont_show_again);

        // Arguments must be set with image, name and link keys; getArguments returns null when
        // none were set.
        Bundle arguments = getArguments();
        String image = arguments.getString("image");
        final String name = arguments.getString("name");
        final String link = arguments.getString("link");

        LoadImage.load(image, popupBackground, R.drawable.no_image);

        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(CustomPopupFragment.this).commit();
            }
        });

        popupBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment itself stays in place here; only the next show time is moved.
                close();
                String token = MyApplication.readFromPreferences("Token", "");

                WebView webView = new WebView(getActivity());
                webView.getSettings().setJavaScriptEnabled(true);

                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // With multiple windows enabled, links that target a new window reach
                // onCreateWindow below instead of loading in this view.
                webView.getSettings().setSupportMultipleWindows(true);
                // You can open links in new window if you want.
                // Just set the necessary settings

                Dialog popupDialog = new Dialog(getActivity());
                popupDialog.setCancelable(true);
                popupDialog.setContentView(webView);
                popupDialog.setTitle(name);
                popupDialog.show();
                popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // A plain WebViewClient keeps followed links inside this WebView rather than
                // handing them to another app.
                webView.setWebViewClient(new WebViewClient());
                Map<String, String> headerMaps = new HashMap<>();
                headerMaps.put("Token", token);
                // The extra header goes with this first request only; later navigations inside the
                // page do not carry it.
                webView.loadUrl(link, headerMaps);

                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog,
                                                  boolean isUserGesture, Message resultMsg) {
                        WebView newWebView = new WebView(getActivity());
                        WebSettings webSettings = newWebView.getSettings();
                        webSettings.setJavaScriptEnabled(true);


                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(newWebView);
                        dialog.show();
                        newWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onCloseWindow(WebView window) {
                                // Closing the window from script dismisses the dialog that hosts
                                // it.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The new view must be handed back through the transport and the message
                        // sent, or the page's window request gets no target; returning true tells
                        // WebView a window was supplied.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }
                });

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                getActivity().getSupportFragmentManager().beginTransaction().remove(CustomPopupFragment.this).commit();
            }
        });

        dontShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(CustomPopupFragment.this).commit();
                dontShowAgain();
            }
        });

        return view;
    }

    /**
     * Stores now plus one day as epoch milliseconds under popup_show_at; adding to DAY_OF_MONTH
     * rolls over month ends, so the last day of a month moves to the first of the next.
     */
    private void close() {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        MyApplication.saveToPreferences("popup_show_at", String.valueOf(calendar.getTimeInMillis()));
    }

    /**
     * Same as close but seven days ahead, overwriting whatever close stored.
     */
    private void dontShowAgain() {
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_MONTH, 7);

        MyApplication.saveToPreferences("popup_show_at", String.valueOf(calendar.getTimeInMillis()));
    }

}
