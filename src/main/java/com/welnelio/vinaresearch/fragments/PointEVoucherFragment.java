/*
 * Lets a user trade points for an e-voucher: it lists price options as radio buttons, shows a
 * member discount, lets the user pick a voucher provider from a resource list and posts the choice
 * to the point exchange endpoint. onCreate loads the POINT_CARD keys and PRICE_CARD labels from
 * Keys. onCreateView binds the views, starts the membership request whose callback fills the radio
 * group, and shows the first provider. The chosen provider lives only in the view text and
 * selectedEVoucherIndex; it is not saved to preferences. The save button checks the input and
 * calls sendRequest, which pops this fragment only when no error is reported.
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

public class PointEVoucherFragment extends Fragment {

    private LoadingDialog loadingDialog;
    /**
     * Text for each price key's radio button; replaced by the discounted map from Keys for
     * members.
     */
    LinkedHashMap<Integer, String> priceLabels = new LinkedHashMap<>();
    private RadioGroup grpPrice;
    private TextView error, txtCarrier, lblValueEVoucher;
    private LinearLayout eVoucherCarrierArea;
    /**
     * Price keys in display order, each used as a button id and as the posted value; empty when
     * the fragment has no arguments.
     */
    private int [] currentPrice = new int[0];
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set from the membership response; keeps its previous value, false at first, when the key is
     * absent.
     */
    private boolean isMembership = false;
    private TextView discountLbl;
    private int discountPercent = 0;
    /**
     * Position preselected in the provider picker; after each choice it equals
     * selectedEVoucherIndex, and both start at 0.
     */
    private int indexSelectedEVoucherCarrier;
    private String [] eVoucherCarrierList;
    /**
     * Index of the provider shown in txtCarrier and in the value label; 0 means the first resource
     * entry is shown before any choice.
     */
    private int selectedEVoucherIndex = 0;



    public PointEVoucherFragment(){
    }

    /**
     * The empty Bundle makes getArguments() non-null, so onCreate loads the price keys and labels.
     */
    public static PointEVoucherFragment newInstance(){
        PointEVoucherFragment fragment = new PointEVoucherFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Builds an object with isMembership and a fixed discountPercent: 10 for a member, 0
     * otherwise, whatever else the server sends. For example {"isMembership":true} gives
     * {"isMembership":true,"discountPercent":10}. Network errors are forwarded to callback.onError
     * unchanged.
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

        // Without arguments, currentPrice stays empty and no price buttons are added.
        if(getArguments() != null){
            currentPrice = Keys.POINT_CARD;
            priceLabels = Keys.PRICE_CARD();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_point_e_voucher, container, false);

        grpPrice = view.findViewById(R.id.grp_price);
        txtCarrier = view.findViewById(R.id.e_voucher_carrier);
        lblValueEVoucher = view.findViewById(R.id.value_e_voucher);
        eVoucherCarrierArea = view.findViewById(R.id.select_e_voucher_carrier);

        error = view.findViewById(R.id.error);
        discountLbl = view.findViewById(R.id.discount_lbl);

        loadingDialog = new LoadingDialog(getActivity());

        // grpPrice and discountLbl are used by the membership callback, so they must be bound
        // before the request starts here.
        addRadioButton();
        setEventForInputs();

        CustomActionBar actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                clearErrors();
                // Sends only after checkInputsNotNull passes; on failure it has already shown the
                // reason.
                if(checkInputsNotNull()){
                    // A radio button's id equals its price key, so this id is posted as the value.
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
        // The next two lines index entry 0, so the array resource needs at least one entry.
        eVoucherCarrierList = getResources().getStringArray(R.array.e_voucher_carrier);
        txtCarrier.setText(eVoucherCarrierList[selectedEVoucherIndex]);
        // The label reads the value message, a space, then the provider name.
        lblValueEVoucher.setText(getString(R.string.message_value_e_voucher)+" "+eVoucherCarrierList[selectedEVoucherIndex]);

        // With a single provider there is nothing to choose, so the picker row is hidden.
        if(eVoucherCarrierList.length == 1){
            view.findViewById(R.id.select_e_voucher_carrier).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance is cached after the first resume; the screen view is logged on
        // every resume.
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Exchange - E-Voucher");
    }

    private void addRadioButton(){
        checkUserIsMembership(new JsonRequestCallback(){
            @Override
            public void onSuccess(JSONObject response) {
                // The answer may come after the user has left this screen.
                if (getActivity() == null)
                    return;
                try {
                    if(Utils.contains(response, "isMembership")){
                        isMembership = response.getBoolean("isMembership");
                    }
                    // The membership object always holds both keys, so getInt here does not throw
                    // on this path.
                    if(isMembership){
                        discountPercent = response.getInt("discountPercent");
                        // The labels are swapped before the buttons are added, so they show the
                        // discount. The message has each "%1$" replaced by the percent, e.g. "10".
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
                // Same guard on the error path; past it, the buttons get the undiscounted labels
                // from onCreate.
                if (getActivity() == null)
                    return;
                addValueForRadio();
            }
        });

    }

    /**
     * Appends one button per key in currentPrice order, so it expects an empty group; it runs once
     * per onCreateView.
     */
    private void addValueForRadio(){
        for (int key : currentPrice) {
            RadioButton radioButton = new RadioButton(getActivity());
            // A key absent from priceLabels gives a null label, which the button shows as empty
            // text.
            radioButton.setText(priceLabels.get(key));
            radioButton.setId(key);
            grpPrice.addView(radioButton);
        }
    }

    private boolean checkInputsNotNull(){
        // -1 from getCheckedRadioButtonId means no price is checked.
        if(grpPrice.getCheckedRadioButtonId() < 0){
            setError(getString(R.string.error_select_value));

            return false;
        }

        String carrier = txtCarrier.getText().toString();
        // txtCarrier is only ever filled from the provider resource list, so this check fails only
        // if that list holds an empty or unknown entry.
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
        // Hides the error view but leaves its text for the next setError.
        error.setVisibility(View.GONE);
    }

    private void setEventForInputs(){
        grpPrice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the price hides any error that is showing.
                clearErrors();
            }
        });

        eVoucherCarrierArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.e_voucher_carrier);
                builder.positiveText(R.string.title_choose);
                builder.negativeText(R.string.title_cancel);
                builder.negativeColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.positiveColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.items(eVoucherCarrierList);

                // A choice updates both indexes and both texts, so the picker, the value label and
                // the posted type stay in step. Returning true accepts the selection.
                builder.itemsCallbackSingleChoice(indexSelectedEVoucherCarrier, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        indexSelectedEVoucherCarrier = which;
                        txtCarrier.setText(eVoucherCarrierList[indexSelectedEVoucherCarrier]);
                        selectedEVoucherIndex = indexSelectedEVoucherCarrier;
                        lblValueEVoucher.setText(getString(R.string.message_value_e_voucher)+" "+eVoucherCarrierList[selectedEVoucherIndex]);
                        return true;
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Posts confirmToken from preferences, the price key as "value" and the provider name as
     * "type". The loading dialog opens before the post and is hidden in both callbacks.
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
                    // A missing "error" key is treated as success, and an unreadable error as a
                    // failure.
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
                    setError(getString(R.string.error_unexpected));
                    return;
                }
                // Reached only when no error is reported: pops this fragment and shows a success
                // snackbar on its view.
                getActivity().getSupportFragmentManager().popBackStack();
                Utils.createSnackBar(getView(), R.string.message_exchange_success).show();
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only hides the dialog; the screen stays open with no message.
                loadingDialog.hideDialog();
            }
        });
    }

}
