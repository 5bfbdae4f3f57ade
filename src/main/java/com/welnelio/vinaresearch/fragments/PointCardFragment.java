/*
 * Lets a user trade points for a mobile top-up card: it builds one radio button per price key,
 * shows a member discount, lets the user pick a mobile carrier, and posts the chosen value and
 * carrier to the point exchange endpoint. onCreate loads the price keys and labels from Keys.
 * onCreateView binds the views and starts two GET requests: the membership request, whose callback
 * fills the radio group, and the carrier request, whose callback fills the carrier text. The
 * carrier name is kept in preferences under "carrier", so the last choice shows at once before the
 * server answers. The save button checks the price choice and the carrier, then calls sendRequest,
 * which pops this fragment when the server reports no error.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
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

public class PointCardFragment extends Fragment {

    private LoadingDialog loadingDialog;
    /**
     * Maps each price key to the text on its radio button; swapped for the map Keys builds with
     * the discount when the user is a member.
     */
    LinkedHashMap<Integer, String> priceLabels = new LinkedHashMap<>();
    private RadioGroup grpPrice;
    private TextView error, txtCarrier;
    private String selectedMobileCarrier;
    private LinearLayout phoneCarrierArea;
    /**
     * Price keys in display order; each key becomes both a radio button's id and the value posted
     * to the server. It stays empty unless onCreate finds arguments, and then no buttons appear.
     */
    private int [] currentPrice = new int[0];
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Written by both membership callbacks; keeps its previous value (false at first) when the
     * response lacks the key.
     */
    private boolean isMembership = false;
    private TextView discountLbl;
    private int discountPercent = 0;
    /**
     * Position preselected in the carrier picker; starts at 0 and is changed by getCarrier and by
     * each choice in the dialog.
     */
    private int indexSelectedMobileCarrier;
    private String [] mobileCarrierList;


    public PointCardFragment(){
    }

    /**
     * The empty Bundle makes getArguments() non-null, which is what lets onCreate load the price
     * data.
     */
    public static PointCardFragment newInstance(){
        PointCardFragment fragment = new PointCardFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Reduces the profile response to an object holding isMembership and discountPercent and
     * passes it to callback. The percent is fixed here, not read from the server:
     * {"isMembership":true} gives {"isMembership":true,"discountPercent":10}, and false or a
     * missing key gives 0. Network errors go straight to callback.onError.
     */
    public void checkUserIsMembership(final JsonRequestCallback callback){
        // Check user is membership ?
        Requestor.get("https://api.example/public/api/user/me", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject obj = new JSONObject();
                try {
                    if(Utils.contains(response, "isMembership")){
                        isMembership = response.getBoolean("isMembership");
                    }
                    obj.put("isMembership", isMembership);
                    if(isMembership){
                        obj.put("discountPercent", 10);
                    } else {
                        obj.put("discountPercent", 0);
                    }
                    callback.onSuccess(obj);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e1);
                    try {
                        obj.put("isMembership", false);
                        obj.put("discountPercent", 0);
                        callback.onSuccess(obj);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e2);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Only a fragment made through newInstance has arguments.
        if(getArguments() != null){
            currentPrice = Keys.POINT_CARD;
            priceLabels = Keys.PRICE_CARD();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_point_line, container, false);

        grpPrice = view.findViewById(R.id.grp_price);
        txtCarrier = view.findViewById(R.id.mobile_carrier);
        phoneCarrierArea = view.findViewById(R.id.phone_carrier);

        // Shows the last saved carrier right away; getCarrier's answer replaces it later.
        this.txtCarrier.setText(MyApplication.readFromPreferences("carrier", ""));

        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);

        loadingDialog = new LoadingDialog(getActivity());

        // The membership callback writes to grpPrice and discountLbl, so both must be bound before
        // this call starts the request.
        addRadioButton();
        setEventForInputs();

        CustomActionBar actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                clearErrors();
                // Sends only when a price is checked and a carrier is shown; otherwise
                // checkInputsNotNull has already shown the reason.
                if(checkInputsNotNull()){
                    // A button's id is its price key, so the checked id is the value to send.
                    int value = grpPrice.getCheckedRadioButtonId();
                    String type = txtCarrier.getText().toString();
                    sendRequest(value, type);
                }
            }
        });
        actionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        actionBar.setBtnSaveTitle(getString(R.string.title_finish));
        actionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        actionBar.showSaveButton();

        getCarrier();
        // The picker dialog and getCarrier's index search both read this array.
        mobileCarrierList = getResources().getStringArray(R.array.mobile_carrier);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance is fetched once and reused, but the screen view is logged again
        // on every resume.
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Exchange - Card");
    }

    private void addRadioButton(){
        checkUserIsMembership(new JsonRequestCallback(){
            @Override
            public void onSuccess(JSONObject response) {
                // The object from checkUserIsMembership always carries both keys, so getInt below
                // does not throw on this path.
                try {
                    if(Utils.contains(response, "isMembership")){
                        isMembership = response.getBoolean("isMembership");
                    }
                    if(isMembership){
                        discountPercent = response.getInt("discountPercent");
                        // The labels are replaced before addValueForRadio runs, so the buttons
                        // show discounted text. The message has each "%1$" replaced by the number,
                        // e.g. "10".
                        priceLabels = Keys.PRICE_CARD(discountPercent);

                        String lbl = getString(R.string.message_discountPercent).replace("%1$", Integer.toString(discountPercent));
                        discountLbl.setText(lbl);
                        discountLbl.setVisibility(View.VISIBLE);
                    } else {
                        discountLbl.setVisibility(View.GONE);
                    }
                    // Add value for radio group
                    addValueForRadio();
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the buttons are still built, using the undiscounted labels
                // loaded in onCreate.
                addValueForRadio();
            }
        });

    }

    /**
     * Appends one button per key in currentPrice order, so the group should be empty when this
     * runs; it runs once for each onCreateView.
     */
    private void addValueForRadio(){
        for (int key : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            // A key missing from priceLabels gives a null label, which the button shows as empty
            // text.
            radioButton.setText(priceLabels.get(key));
            radioButton.setId(key);
            grpPrice.addView(radioButton);
        }
    }

    private boolean checkInputsNotNull(){
        // getCheckedRadioButtonId returns -1 when nothing is checked.
        if(grpPrice.getCheckedRadioButtonId() < 0){
            setError(getString(R.string.error_select_value));

            return false;
        }

        String carrier = txtCarrier.getText().toString();
        // Empty text and the localized unknown marker both count as no carrier. Empty text occurs
        // when the carrier lookup answers without a "carrier" field, since optString then returns
        // "".
        if(carrier.equals("") || carrier.equals(getString(R.string.message_unknown))){
            setError(getString(R.string.error_update_phone_number));

            return false;
        }

        return true;
    }

    private void setError(String message){
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    void clearErrors(){
        // Only hides the view; the old text stays until setError overwrites it.
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs(){
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the price hides any validation or server error that is showing.
                clearErrors();
            }
        });

        phoneCarrierArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.mobile_carrier);
                builder.positiveText(R.string.title_choose);
                builder.negativeText(R.string.title_cancel);
                builder.negativeColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.positiveColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.items(mobileCarrierList);

                // The dialog opens on the remembered index. A choice updates that index, the shown
                // text and the "carrier" preference, and returning true accepts the selection.
                builder.itemsCallbackSingleChoice(indexSelectedMobileCarrier, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        indexSelectedMobileCarrier = which;
                        txtCarrier.setText(mobileCarrierList[indexSelectedMobileCarrier]);
                        MyApplication.saveToPreferences("carrier", mobileCarrierList[indexSelectedMobileCarrier]);
                        return true;
                    }
                });
                builder.show();
            }
        });
    }

    private void getCarrier(){
        Requestor.get("https://api.example/public/api/user/phone-carrier", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String carrier = response.optString("carrier");
                // The index becomes the last entry equal to the text shown now, which is still the
                // saved preference at this point. With no match, the index keeps its old value.
                for (int i = 0; i < mobileCarrierList.length; i++){
                    if(mobileCarrierList[i].equals(txtCarrier.getText().toString())){
                        indexSelectedMobileCarrier = i;
                    }
                }
                // The server value overwrites both the shown text and the saved preference, even
                // when it is empty.
                selectedMobileCarrier = carrier;
                txtCarrier.setText(selectedMobileCarrier);
                MyApplication.saveToPreferences("carrier", selectedMobileCarrier);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });

    }

    /**
     * Posts confirmToken from preferences, the price key as "value" and the carrier name as
     * "type". The loading dialog is shown before the post and hidden in both callbacks.
     */
    private void sendRequest(int value, String type){
        HashMap<String, String> params = new HashMap<>();
        params.put("confirmToken", MyApplication.readFromPreferences("confirmToken", ""));
        params.put("value", String.valueOf(value));
        params.put("type", String.valueOf(type));

        this.loadingDialog.showDialog();
        Requestor.post("https://api.example/public/api/point/exchange", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingDialog.hideDialog();
                try {
                    // The screen stays open only when "error" is present and true, and then shows
                    // the server's message. A missing key or a parse exception falls through to
                    // the success path, which pops this fragment and shows a snackbar.
                    if(Utils.contains(response, "error") ){
                        boolean isError = response.getBoolean("error");
                        if(isError){
                            error.setText(response.getString("message"));
                            error.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getView(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only hides the dialog; no message is shown and the screen stays
                // open.
                loadingDialog.hideDialog();
            }
        });
    }

}
