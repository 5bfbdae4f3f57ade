/*
 * Shows the sign-up success screen and takes the user back out by clearing the whole fragment back
 * stack, either from its sign-in button or from the Back key. onResume reports a screen view to
 * Firebase Analytics, fetching the shared analytics instance the first time.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.Utils;

public class ActiveMemberFragment extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_active_success, container, false);
        ((TextView) view.findViewById(R.id.signup_btn_sigin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null name with POP_BACK_STACK_INCLUSIVE removes every back-stack entry, not
                // only this screen.
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched once and then reused on later resumes.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Signup - success screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView is null if onCreateView produced no view, and the focus setup below would then
        // throw.
        if (getView() == null) {
            return;
        }

        // The root view must be focusable and hold focus, or the key listener never receives Back.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // Returns true for every key, so all key events reaching this view are consumed,
                // not only Back.
                return true;
            }
        });
    }
}
