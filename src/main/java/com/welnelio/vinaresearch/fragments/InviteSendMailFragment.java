/*
 * Collects an email invitation (subject, body and a set of recipient address tags) and posts it to
 * the server when the action bar's send button is tapped. checkInputsNotNull reads the three
 * inputs into fields and validates them. sendRequest then sends those same fields, with the
 * recipients joined by commas. While the screen is shown, the status bar is made opaque and
 * tinted; onDetach makes it translucent again with the primary dark colour. A reply with success
 * true shows a snackbar and pops this screen, while a reply with error true shows its message in
 * the error view.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSendMailFragment extends Fragment {

    TagGroup tagEmails;
    TextView error;
    EditText txtContent, txtSubject;
    TextInputLayout tilSubject;

    /**
     * Filled by checkInputsNotNull and read by sendRequest, so validation has to run before each
     * send.
     */
    String emailContent, subject;
    String[] emails;
    private FirebaseAnalytics mFirebaseAnalytics;

    public InviteSendMailFragment() {
        // Required empty public constructor
    }

    public static InviteSendMailFragment newInstance() {
        return new InviteSendMailFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_send_mail, container, false);

        Window window = getActivity().getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // These changes stay on the activity window after this fragment goes, which is why
        // onDetach reverses them.
        window.setStatusBarColor(Utils.getColor(getContext(), R.color.blueDark));

        tagEmails = view.findViewById(R.id.tag_emails);
        txtContent = view.findViewById(R.id.txt_content);
        txtSubject = view.findViewById(R.id.txt_subject);
        tilSubject = view.findViewById(R.id.til_subject);
        error = view.findViewById(R.id.error);

        setEventForInputs();
        // The send callback hides the keyboard first, then sends only if every check passes.
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                if (checkInputsNotNull()) {
                    sendRequest();
                }
            }
        });

        customActionBar.showSaveButton();
        customActionBar.setTitle("");

        customActionBar.setBackIcon(R.drawable.ic_close_white_18dp);
        customActionBar.setBtnSaveTitle(getString(R.string.title_send));
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Send invitation via email screen");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the window changes made in onCreateView, making the status bar translucent again.
        Window window = getActivity().getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));
        Utils.hideKeyBoard(getActivity());
    }

    /**
     * Checks run in a fixed order. A blank subject only marks the subject field and keeps going. A
     * blank body, an empty recipient list or the first invalid address each show a message and
     * stop. Example: a blank subject, a filled body and one valid address returns false with only
     * the subject error shown.
     */
    private boolean checkInputsNotNull() {

        boolean isValid = true;

        // Input is trimmed, so text made only of whitespace counts as blank.
        subject = txtSubject.getText().toString().trim();
        emailContent = txtContent.getText().toString().trim();
        emails = tagEmails.getTags();

        if (subject.equals("")) {
            isValid = false;
            tilSubject.setError(getString(R.string.error_blank_subject));
        }

        if (emailContent.equals("")) {
            isValid = false;
            setError(getString(R.string.error_email_content));
            return false;
        }

        if (emails.length == 0) {
            isValid = false;
            setError(getString(R.string.error_email_at_least));
            return false;
        }

        for (String s : emails) {
            if (!Utils.isValidEmail(s)) {
                isValid = false;
                setError(getString(R.string.error_email_wrong_format));
                return false;
            }
        }

        return isValid;
    }

    private void setError(String mess) {
        error.setText(mess);
        // The message view stays visible until onDelete hides it.
        error.setVisibility(View.VISIBLE);
    }

    private void setEventForInputs() {

        txtSubject.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Clears the subject error whenever focus leaves the field, whatever the field
                    // holds.
                    tilSubject.setError(null);
                }
            }
        });

        tagEmails.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                if (!Utils.isValidEmail(tag)) {
                    // Takes the new tag to be the last child view. The error mark shows it as
                    // invalid without removing it, and checkInputsNotNull still rejects it at send
                    // time.
                    TextView appendedTag = (TextView) tagEmails.getChildAt(tagEmails.getTags().length-1);
                    appendedTag.setError(" ");
                }
            }

            @Override
            public void onDelete(TagGroup tagGroup, String s) {
                // Hides the error message when the removed tag was not a valid address.
                if (!Utils.isValidEmail(s)) {
                    error.setVisibility(View.GONE);
                }
            }
        });
    }

    private void sendRequest() {

        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("content", emailContent);
        params.put("recipients", getEmailStr(emails));
        Requestor.post("https://panel.example/public/api/recommend/sendmail", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the user has left. Without this check, getString and
                // getView would run on a detached fragment.
                if (!isAdded()) return;
                try {
                    // An error reply takes priority: its trimmed message is shown and nothing else
                    // happens. The success flag is checked only when error is absent or false.
                    if (Utils.contains(response, "error")) {
                        if (response.getBoolean("error")) {
                            String mess = response.getString("message");
                            setError(mess.trim());
                            return;
                        }
                    }
                    if (Utils.contains(response, "success")) {
                        if (response.getBoolean("success")) {
                            String mess = response.getString("message");
                            Utils.createSnackBar(getView(), mess).show();
                            // Popping the back stack closes the form and returns to the previous
                            // screen, which in turn leads to onDetach restoring the status bar.
                            getActivity().getSupportFragmentManager().popBackStack();
                            Utils.GATracker(mFirebaseAnalytics, "invite", "email - success");

                            Bundle bundle = new Bundle();
                            bundle.putString("method", "Email");
                            mFirebaseAnalytics.logEvent("invite", bundle);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure shows a generic message, and only while the fragment is
                // attached.
                if (isAdded()) setError(getString(R.string.error_unexpected));
            }

        });
    }

    /**
     * Joins the addresses with commas and no spaces, so {"a", "b"} becomes "a,b". An empty array
     * gives an empty string, because the trailing comma is cut only when data is non-empty.
     */
    private String getEmailStr(String[] tags) {
        String data = "";
        for (String s : tags) {
            data += s + ",";
        }

        if (data.length() > 0) {
            data = data.substring(0, data.length() - 1);
        }
        return data;
    }


}
