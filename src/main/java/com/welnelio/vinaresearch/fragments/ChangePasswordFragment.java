/*
 * Lets the user change an account password, or create one when the profile says none exists. Once
 * the view exists, a custom action bar with a save button is built, and the profile API is
 * queried; after that call succeeds, the stored isHavePassword preference decides whether the
 * old-password field is hidden and the title switches to creating a password. Saving, from the bar
 * or the retype field's done or enter action, clears errors, checks the three fields and posts the
 * old and new passwords. A success flag shows a snackbar, empties the fields and pops the back
 * stack, while error flags or failures write into the shared error text view.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {
    /**
     * Each EditText holds whatever Utils.setEventForPassword returns, not necessarily the view
     * found in the layout.
     */
    EditText txtOldPass, txtNewPass, txtRetypePass;
    TextInputLayout tilOldPass, tilNewPass, tilRetypePass;
    // The old password field shows, and is required, until the profile says there is no password.
    Boolean isHavePassword = true;
    /**
     * One shared message line for server errors, JSON failures and the mismatch message, separate
     * from the per-field TextInputLayout errors.
     */
    TextView error;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Only binds views and attaches listeners here; the action bar is built later because it needs
     * getView(), which stays null until this method has returned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        txtOldPass = view.findViewById(R.id.txt_changepass_old_pass);
        txtOldPass = Utils.setEventForPassword(txtOldPass);

        txtNewPass = view.findViewById(R.id.txt_changepass_new_pass);
        txtNewPass = Utils.setEventForPassword(txtNewPass);

        txtRetypePass = view.findViewById(R.id.txt_changepass_retype_pass);
        txtRetypePass = Utils.setEventForPassword(txtRetypePass);

        tilOldPass = view.findViewById(R.id.til_changepass_old_pass);
        tilNewPass = view.findViewById(R.id.til_changepass_new_pass);
        tilRetypePass = view.findViewById(R.id.til_changepass_retype_pass);

        error = view.findViewById(R.id.txt_changepass_error);

        setEventForInputs();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so getView() is non-null for CustomActionBar and the fields are
        // already bound for the profile callback.
        changePass();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Request logging screen
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // Logged on every resume, so returning to this screen counts as a new screen view.
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Profile - Change password screen");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard so it does not stay open over the screen shown after this one.
        Utils.hideKeyBoard(getActivity());
    }

    public void changePass() {
        final CustomActionBar customActionBar = new CustomActionBar(getView(), getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                // Errors from an earlier attempt are cleared first, so only the errors set by this
                // round of checks remain visible.
                clearErrors();
                Utils.hideKeyBoard(getActivity());
                if (!checkInputsNotNull()) return;
                sendRequest();
            }
        });
        customActionBar.setTitle(getResources().getString(R.string.title_change_pass));
        customActionBar.showSaveButton();

        // The response body itself is ignored; if the call fails, isHavePassword keeps its default
        // true, so the old-password field stays visible and required.
        checkIsHavePassword(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The reply can arrive after the fragment is detached, when getResources() would
                // throw, so the callback stops there.
                if (!isAdded()) return;
                //isHavePassword = is user created password
                isHavePassword = MyApplication.readFromPreferences("isHavePassword", false);
                if (!isHavePassword) {
                    tilOldPass.setVisibility(View.GONE);
                    String title = getResources().getString(R.string.title_create_pass);
                    customActionBar.setTitle(title);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

    }

    /**
     * Sends the raw text, untrimmed, although validation trims: a new password of "abc " passes
     * the checks and is posted with its trailing space. When the old field is hidden, its current
     * text is still sent as oldPass.
     */
    private void sendRequest() {
        String oldPass = txtOldPass.getText().toString();
        String newPass = txtNewPass.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("oldPass", oldPass);
        map.put("newPass", newPass);
        String url = "https://panel-host.example/public/api/user/change-password";
        Requestor.post(url, map, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (!isAdded()) return;
                try {
                    //catching errors
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");
                        Utils.setError(error, message);
                    }

                    if (Utils.contains(response, "success") && response.getBoolean("success")) {
                        Snackbar snackbar = Utils.createSnackBar(getView(), R.string.title_changedPass);
                        snackbar.show();
                        txtOldPass.setText("");
                        txtNewPass.setText("");
                        txtRetypePass.setText("");
                        // popBackStack returns to the previous screen after a successful change.
                        if (getActivity().getSupportFragmentManager() == null) return;
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                } catch (JSONException e) {
                    // Reached when a flag is not a boolean or "message" is missing; the exception
                    // text is then shown to the user.
                    e.printStackTrace();
                    //report error to crashlytic
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Utils.setError(error, e.getMessage());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The qualified name is needed because the VolleyError parameter shadows the error
                // TextView field.
                if (isAdded()) Utils.setError(ChangePasswordFragment.this.error, getString(R.string.error_unexpected));
            }
        });
    }

    /**
     * Static so it can be called without an instance; it forwards both outcomes of getMeApiInfo to
     * the caller unchanged.
     */
    public static void checkIsHavePassword(Context context, final JsonRequestCallback callback) {
        MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Leaving a field clears that field's own error and hides the shared message line, so the user
     * can correct inputs one by one.
     */
    private void setEventForInputs() {
        txtOldPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    tilOldPass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    tilNewPass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtRetypePass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    tilRetypePass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });
        txtRetypePass.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                clearErrors();
                // Submits on a hardware ENTER key event or the IME done action, but only when
                // validation passes. Returning false leaves the event unconsumed, so the system's
                // default handling still runs.
                if (((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) && checkInputsNotNull())
                    sendRequest();
                return false;
            }
        });
    }

    /**
     * Emptiness is judged after trimming, so a field of only spaces counts as empty. The old
     * password is required only while isHavePassword is true.
     */
    private boolean checkInputsNotNull() {
        String oldPass = txtOldPass.getText().toString().trim();
        String newPass = txtNewPass.getText().toString().trim();
        String retypePass = txtRetypePass.getText().toString().trim();
        boolean isOk = true;
        //check for empty inputs
        if (oldPass.equals("") && isHavePassword) {
            tilOldPass.setError(getString(R.string.message_enter_password));
            isOk = false;
        }

        if (newPass.equals("")) {
            tilNewPass.setError(getString(R.string.message_enter_password));
            isOk = false;
        }

        if (retypePass.equals("")) {
            tilRetypePass.setError(getString(R.string.message_enter_password));
            isOk = false;
        }

        // Mismatch is reported only when both new fields are filled; for example, new "abc1" and
        // retype "abc2" show the mismatch message and return false at once. Empty fields are left
        // to the per-field errors above.
        if (!newPass.equals(retypePass) && !retypePass.equals("") && !newPass.equals("")) {
            isOk = false;
            error.setText(R.string.message_pass_not_match);
            error.setVisibility(View.VISIBLE);
            return false;
        }
        return isOk;

    }

    /**
     * Resets all three field errors and the shared line before each save attempt.
     */
    private void clearErrors() {
        tilOldPass.setError(null);
        tilNewPass.setError(null);
        tilRetypePass.setError(null);
        error.setVisibility(View.INVISIBLE);
        Utils.hideError(error);
    }


}
