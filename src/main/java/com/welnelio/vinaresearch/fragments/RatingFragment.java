/*
 * Shows a star bar and a feedback box. "Later" pops the back stack. "Send" needs at least one
 * star, then posts the rating and the trimmed feedback to Url.URL_RATING, and only a reply without
 * the error flag saves Keys.KEY_IS_RATING, thanks the member and closes the prompt.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Rating prompt opened by SurveyFragment over R.id.rating (back stack). Sending stores the
 * "isRating" flag so it is not asked again; "later" only closes it.
 */
public class RatingFragment extends Fragment {

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating_prompt, container, false);
        final RatingBar stars = view.findViewById(R.id.rating_stars);
        final EditText feedback = view.findViewById(R.id.rating_feedback);
        view.findViewById(R.id.rating_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.rating_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The float rating is rounded to whole stars, so 2.5 becomes 3 and anything under
                // 0.5 becomes 0, which is refused with a toast and nothing is sent.
                int rating = Math.round(stars.getRating());
                if (rating == 0) {
                    L.t(getContext(), getString(R.string.rating_choose_star));
                    return;
                }
                send(rating, feedback.getText().toString().trim());
            }
        });
        return view;
    }

    private void send(int rating, String feedback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("rating", String.valueOf(rating));
        params.put("feedback", feedback);
        Requestor.post(Url.URL_RATING, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the fragment has left its activity; then the flag is
                // not saved and nothing is shown.
                if (getContext() == null) return;
                // When the server sets "error", its message is toasted and the prompt stays open
                // for another try.
                if (response.optBoolean("error")) {
                    L.t(getContext(), response.optString("message"));
                    return;
                }
                MyApplication.saveToPreferences(Keys.KEY_IS_RATING, true);
                L.t(getContext(), getString(R.string.rating_thanks));
                close();
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Pops the top back-stack entry, which is this prompt when it was the last one pushed; once
     * detached, nothing happens.
     */
    private void close() {
        if (getActivity() != null) getActivity().getSupportFragmentManager().popBackStack();
    }
}
