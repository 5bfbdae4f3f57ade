/*
 * Lets a user exchange points through Ngan Luong: it checks membership with the server, builds one
 * radio button per price option, validates two email fields and a selected price, then posts the
 * exchange. checkUserIsMembership feeds addRadioButton, which swaps in discounted labels for
 * members before addValueForRadio creates the buttons, so buttons appear only after that request
 * answers. A click on the action bar's save button runs clearErrors, checkInputsNotNull and
 * sendRequest in that order. On success the fragment is popped off the back stack; a server-side
 * error message is shown in the error view instead.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.extras.LoadingDialog;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PointNganLuongFragment extends Fragment {
    private static final String ARG_METHOD = "exchangeMethod";
    private FirebaseAnalytics mFirebaseAnalytics;

    private RadioGroup grpPrice;
    private TextView error;
    private LoadingDialog loadingDialog;
    String title = "";
    TextInputLayout tilEmailNL;
    TextInputLayout tilEmailVina;
    EditText txtEmailNL;
    EditText txtEmailVina;
    /**
     * Maps each price id to its display label. onCreate fills it with the default labels, and
     * addRadioButton replaces it with discounted labels for members, so it must be final before
     * addValueForRadio reads it.
     */
    LinkedHashMap<Integer, String> priceLabels = new LinkedHashMap<Integer, String>();
    /**
     * Holds the radio button ids. Each id also works as the key into priceLabels and as the
     * "value" sent to the server, so all three must stay in sync.
     */
    private int[] currentPrice = new int[]{};
    private boolean isMembership = false;
    private TextView discountLbl;
    /**
     * Stays 0 for non-members; for members it feeds both the discount label and
     * Keys.PRICE_NGANLUONG(discountPercent).
     */
    private int discountPercent = 0;

    /**
     * Attaches an empty Bundle so getArguments() is non-null in onCreate, which is the condition
     * for loading the price ids and labels.
     */
    public static PointNganLuongFragment newInstance() {
        PointNganLuongFragment fragment = new PointNganLuongFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetches the current user and passes the callback a new JSON object holding only isMembership
     * and discountPercent, not the raw response. Members always get 10 and others 0. It also sets
     * the isMembership field as a side effect.
     */
    public void checkUserIsMembership(final JsonRequestCallback callback) {
        Requestor.get("https://app.example/public/api/user/me", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject newJson = new JSONObject();
                try {
                    // If the key is absent, the field keeps its earlier value, which starts as
                    // false.
                    if (Utils.contains(json, "isMembership"))
                        isMembership = json.getBoolean("isMembership");
                    newJson.put("isMembership", isMembership);
                    if (isMembership)
                        newJson.put("discountPercent", 10);
                    else
                        newJson.put("discountPercent", 0);

                    callback.onSuccess(newJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // On a parse failure the callback still gets a non-member answer, so the
                    // caller can build its buttons without a discount.
                    try {
                        newJson.put("isMembership", false);
                        newJson.put("discountPercent", 0);
                        callback.onSuccess(newJson);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e1);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network errors pass straight through, so the caller decides what to do without
                // membership data.
                callback.onError(volleyError);
            }
        });
    }


    public PointNganLuongFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The price ids and undiscounted labels are loaded here, before onCreateView builds any
        // buttons.
        if (getArguments() != null) {
            currentPrice = Keys.POINT_NGANLUONG;
            priceLabels = Keys.PRICE_NGANLUONG();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_point_ngan_luong, container, false);
        grpPrice = view.findViewById(R.id.grp_price);
        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);
        loadingDialog = new LoadingDialog(getActivity());
        title = getString(R.string.title_exchange_nl);
        tilEmailNL = view.findViewById(R.id.til_email_nl);
        tilEmailVina = view.findViewById(R.id.til_email_vina);
        txtEmailNL = view.findViewById(R.id.txt_email_nl);
        txtEmailVina = view.findViewById(R.id.txt_email_vina);

        // Starts the async membership request and adds the buttons later from its callback, so
        // grpPrice must already be bound above.
        addRadioButton();
        setEventForInputs();

        // The save click hides the keyboard and hides the general error before validating, so a
        // message from the last attempt does not linger.
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                clearErrors();
                if (checkInputsNotNull()) {
                    String emailNL = txtEmailNL.getText().toString();
                    String emailVina = txtEmailVina.getText().toString();
                    int price = grpPrice.getCheckedRadioButtonId();
                    sendRequest(emailNL, emailVina, price);
                }
            }
        });
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        customActionBar.setBtnSaveTitle(getString(R.string.title_finish));
        customActionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        customActionBar.showSaveButton();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        if (mFirebaseAnalytics == null) {
            // The analytics instance is fetched once and reused on later resumes, while the screen
            // event is sent on every resume.
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Ngan luong");
    }

    /**
     * Builds the price buttons once the membership check answers. For a member the returned
     * discount (10) rebuilds the labels with Keys.PRICE_NGANLUONG(10). The discount label is
     * filled by replacing the literal token "%1$" in the string resource with "10". On a network
     * error, buttons are still added with the labels loaded in onCreate.
     */
    private void addRadioButton() {
        checkUserIsMembership(new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    if (Utils.contains(json, "isMembership"))
                        isMembership = json.getBoolean("isMembership");

                    if (isMembership) {
                        discountPercent = json.getInt("discountPercent");
                        priceLabels = Keys.PRICE_NGANLUONG(discountPercent);

                        String discountStr = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(discountStr);
                        discountLbl.setVisibility(View.VISIBLE);
                    } else {
                        discountLbl.setVisibility(View.GONE);
                    }
                    addValueForRadio();
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                addValueForRadio();
            }
        });
    }

    private void addValueForRadio() {
        // Adds one RadioButton per id in currentPrice, in array order. The id itself becomes the
        // view id, so getCheckedRadioButtonId later returns that price.
        for (int id : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(priceLabels.get(id));
            radioButton.setId(id);
            grpPrice.addView(radioButton);
        }
    }

    /**
     * Checks the inputs in a fixed order and stops at the first failure, so only one error shows
     * at a time: first the Ngan Luong email, then the second email, then the price.
     * getCheckedRadioButtonId returns -1 when nothing is checked, which the price < 0 test
     * catches.
     */
    private boolean checkInputsNotNull() {
        String emailNL = txtEmailNL.getText().toString();
        String emailVina = txtEmailVina.getText().toString();
        int price = grpPrice.getCheckedRadioButtonId();
        // Both field errors are reset first, so a field corrected since the last try loses its
        // message.
        tilEmailNL.setError(null);
        tilEmailVina.setError(null);
        if (!Utils.isValidEmail(emailNL)) {
            tilEmailNL.setError(getString(R.string.error_email_nl));
            return false;
        } else if (!Utils.isValidEmail(emailVina)) {
            tilEmailVina.setError(getString(R.string.error_email_vina));
            return false;
        } else if (price < 0) {
            setError(getString(R.string.error_select_value));
            return false;
        }
        return true;
    }

    /**
     * General errors go to this shared view, kept apart from the per-field TextInputLayout errors.
     */
    private void setError(String msg) {
        error.setText(msg);
        error.setVisibility(View.VISIBLE);

    }

    void clearErrors() {
        error.setVisibility(View.GONE);
    }

    /**
     * Focusing either email layout clears that field's error and the general one. Picking a price
     * clears only the general one, which is where the missing-price error appears.
     */
    private void setEventForInputs() {
        tilEmailNL.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tilEmailNL.setError(null);
                    clearErrors();
                }
            }
        });

        tilEmailVina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tilEmailVina.setError(null);
                    clearErrors();
                }
            }
        });

        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                clearErrors();
            }
        });
    }


    /**
     * Posts the exchange with the stored confirm token (an empty string when none is saved), the
     * chosen price id as "value", and both emails. The loading dialog is shown before the call and
     * hidden in both callbacks.
     */
    private void sendRequest(String email, String emailVina, int point) {
        HashMap<String, String> data = new HashMap<>();
        data.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        data.put("value", String.valueOf(point));
        data.put("email-nl", email);
        data.put("email-vina", emailVina);
        loadingDialog.showDialog();
        Requestor.post("https://app.example/public/api/point/exchange", data, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                loadingDialog.hideDialog();
                // A response counts as failed only when it has an "error" key that reads as true;
                // then the server's message is shown and the fragment stays open. Otherwise the
                // fragment is popped and a success snackbar is shown on its view.
                if (Utils.contains(json, "error") && json.optBoolean("error")) {
                    setError(json.optString("message"));
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                    Utils.createSnackBar(getView(), R.string.message_exchange_success).show();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // On a network error only the dialog is closed; no message is shown and the form
                // keeps its input for another try.
                loadingDialog.hideDialog();
            }
        });
    }
}
