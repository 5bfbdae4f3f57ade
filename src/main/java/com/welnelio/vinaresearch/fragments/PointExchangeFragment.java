/*
 * Confirms a user's account before a points exchange and then opens the screen for the chosen
 * exchange method. It collects a password, a birthday and an ID number, and also a photo of the ID
 * card when the server asks for one. When the view is built it asks the server whether a card
 * image is needed. Once the view exists, it loads profile flags and blocks users who lack setup,
 * sending them to the matching screen. Pressing the action bar button validates the fields, posts
 * them for confirmation, stores the returned token, uploads the card image if required and
 * replaces the outer container. The image reaches the upload through fields shared between the
 * camera or gallery result, validation and submitIdCard.
 */
package com.welnelio.vinaresearch.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.ExifUtil;
import com.welnelio.vinaresearch.extras.LoadingDialog;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.network.DataPart;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.MultipartRequest;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointExchangeFragment extends Fragment {
    EditText txtPassword;
    EditText txtBirthday;
    EditText txtIdNumber;
    TextInputLayout tilPassword;
    TextInputLayout tilBirthday;
    TextInputLayout tilIdNumber;
    ImageView imgIdCard;
    /**
     * MediaStore entry that openGallery creates on each call for the camera to write into;
     * onActivityResult tries this URI first and falls back to the URI returned by the picker.
     */
    private Uri mImageCaptureUri;
    private final int REQUEST_GALLERY = 2;

    Dialog birthdayDialog = null;
    /**
     * False until the check-id-card response says no card is needed. While false,
     * checkInputsNotNull requires an image and a successful confirmation uploads it before
     * navigating.
     */
    private boolean isValidIdCard = false;
    /**
     * Set after the first permission request; from then on showOptionUploadImage opens the chooser
     * directly even if some permissions are still missing.
     */
    private boolean isRequestInputImagePermission = false;
    /**
     * JPEG bytes of the last decoded image; null until a picture is decoded. submitIdCard sends
     * exactly these bytes.
     */
    private ByteArrayOutputStream arrayOutputStream = null;
    private Uri selectedImageUri = null;
    /**
     * Loading dialog shown while confirmation runs; each branch of the confirm callbacks hides it
     * again.
     */
    private LoadingDialog dialog;
    TextView error;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PointExchangeFragment() {
        // Required empty public constructor
    }
    public static PointExchangeFragment newInstance() {
        return new PointExchangeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        arrayOutputStream = null;
        // Image state is reset whenever the view is rebuilt, for example when returning through
        // the back stack, so a card image must be picked again for this view.
        selectedImageUri = null;

        View view = inflater.inflate(R.layout.fragment_point_exchange, container, false);
        txtPassword = view.findViewById(R.id.point_password);
        txtPassword = Utils.setEventForPassword(txtPassword);
        txtBirthday = view.findViewById(R.id.point_birthday);
        txtIdNumber = view.findViewById(R.id.point_id_number);
        tilPassword = view.findViewById(R.id.til_point_password);
        tilBirthday = view.findViewById(R.id.til_point_birthday);
        tilIdNumber = view.findViewById(R.id.til_point_id_number);
        imgIdCard = view.findViewById(R.id.img_preview_id);
        error = view.findViewById(R.id.error);

        // Declared final so the save callback can read the checked button when it is pressed, not
        // when the view is built.
        final RadioGroup radioGroup = view.findViewById(R.id.point_method);
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                // Order matters: old errors are cleared before validation sets new ones, and the
                // request is only sent when every check passes.
                Utils.hideKeyBoard(getActivity() );
                clearErrors();
                if (checkInputsNotNull()) {

                    // With no button checked this returns -1, which handleSelectedMethod maps to
                    // method 0.
                    int selectedId = radioGroup.getCheckedRadioButtonId();
                    handleSelectedMethod(selectedId);
                }
            }
        });
        customActionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_green));
        customActionBar.setBtnSaveTitle(getResources().getString(R.string.title_next));
        customActionBar.setTitle(getResources().getString(R.string.title_exchange_point));
        customActionBar.showSaveButton();

        setEventForInputs();
        // The loading dialog exists only after onCreateView, so confirmation can only run once the
        // view has been built.
        dialog = new LoadingDialog(getActivity());
        dialog.setTitle(getString(R.string.title_uploading));
        dialog.setWaitingMessage(getString(R.string.button_upload_id));

        // The answer arrives asynchronously; until it does, isValidIdCard keeps its current value
        // (false on first creation), so an image is required.
        checkValidIdCard( );
        openBonusPolicy(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both callbacks are empty because the blocking dialogs live inside initialWithPassword;
        // this callback is reached only when all checks pass or the profile request fails.
        initialWithPassword( new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Fetches profile info and then checks three stored flags, showing at most one non-cancelable
     * dialog that sends the user to fix the first missing item or leaves the screen. Only when
     * nothing is missing does it pass the result to the caller; request errors are passed straight
     * through.
     */
    private void initialWithPassword( final JsonRequestCallback callback) {
        final Context context = getContext();
        // Captured before the asynchronous request so the dialog buttons can start transactions
        // with it; getActivity() must be non-null here, which holds when this is called from
        // onViewCreated.
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The fragment may have been detached while the request was in flight.
                if (getActivity() == null)
                    return;
                // Each flag defaults to false when absent, so a user with no stored phone flag is
                // treated as having no phone number, while a missing password flag also triggers
                // the password dialog.
                Boolean isHavePhoneNumber = MyApplication.readFromPreferences("isHavePhoneNumber", false);
                Boolean isLightUser = MyApplication.readFromPreferences("isLightUser", false);
                Boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", false);
                Boolean isHavePassword = MyApplication.readFromPreferences("isHavePassword", false);

                // Checks run in a fixed order (initial user, then phone, then password), and each
                // returns after showing its dialog. Example: a user with neither phone nor
                // password sees only the phone dialog.
                if (isInitialUser){
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_initial_alert)
                            .positiveText(R.string.title_update)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Finishing the host activity means Back from the survey does
                                    // not return to this screen.
                                    final Intent nextActivity = new Intent(getContext(), FirstSurveyActivity.class);
                                    getActivity().startActivity(nextActivity);
                                    getActivity().finish();
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    // Cancel pops the top back-stack entry so the user leaves the
                                    // exchange flow rather than staying on a blocked form.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }).show();
                    // Back presses and outside taps cannot dismiss the dialog, so the user must
                    // choose one of its two buttons.
                    materialDialog.setCancelable(false);
                    materialDialog.setCanceledOnTouchOutside(false);
                    return;
                }

                if (!isHavePhoneNumber){
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_no_phone_alert)
                            .positiveText(R.string.title_update)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Added to the back stack, so Back returns here and
                                    // onViewCreated runs the checks again.
                                    FragmentTransaction transaction =
                                            fragmentManager.beginTransaction()
                                                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                                    .addToBackStack(null);
                                    transaction.replace(R.id.fragment_outer, new ReviewChangeInformation());
                                    transaction.commit();
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }).show();
                    materialDialog.setCancelable(false);
                    materialDialog.setCanceledOnTouchOutside(false);
                    return;
                }
                if (!isHavePassword) {
                    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.message_notices_title)
                            .iconRes(R.mipmap.ic_launcher)
                            .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                            .content(R.string.message_exchange_no_pass_alert)
                            .positiveText(R.string.title_update)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    FragmentTransaction transaction =
                                            fragmentManager.beginTransaction()
                                                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                                    .addToBackStack(null);
                                    transaction.replace(R.id.fragment_outer, new ChangePasswordFragment());
                                    transaction.commit();
                                    dialog.dismiss();
                                }
                            })
                            .negativeText(R.string.title_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }).show();
                    materialDialog.setCancelable(false);
                    materialDialog.setCanceledOnTouchOutside(false);
                    return;
                }
                // Reached only when the user is not an initial user and has both a phone number
                // and a password.
                callback.onSuccess(result);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched lazily on the first resume and reused for later screen events.
        if(mFirebaseAnalytics == null){
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Select method screen");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Request code 1 is the only code this fragment uses for the chooser. Cancelled or failed
        // results fall outside this branch and leave any earlier image in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                // The camera path writes into mImageCaptureUri; if nothing usable is there, the
                // exception is caught, bitmap stays null and the picker's URI is tried next.
                selectedImageUri = mImageCaptureUri;
                bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImageUri);
                if (bitmap != null) {
                    // Rotated using the file's EXIF data so the preview and upload are upright.
                    bitmap = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(selectedImageUri, getActivity()), bitmap);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(bitmap == null){
                try {
                    // A gallery pick returns the chosen image's URI in the result intent, and that
                    // URI becomes selectedImageUri.
                    selectedImageUri = result.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                    if (bitmap != null) {
                        bitmap = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(selectedImageUri, getActivity()), bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If neither source decodes, the method returns before touching the stream or preview,
            // so validation still sees the earlier state.
            if(bitmap == null){
                dialog.hideDialog();
                return;
            }
            // A fresh stream per image keeps bytes from an earlier pick out of the upload; JPEG at
            // quality 70 is what gets sent.
            arrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, arrayOutputStream);
            imgIdCard.setVisibility(View.VISIBLE);
            imgIdCard.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chooser opens once the permission dialog closes, whether or not permission was
        // granted. openGallery checks the camera permission again and leaves out the camera option
        // if it is missing. An interrupted request delivers no results and opens nothing.
        if (requestCode == 1 && grantResults.length > 0) {
            openGallery(1);
        }
    }

    /**
     * Maps the checked radio id to a method code (card 1, ngan_luong 2, e_voucher 3, otherwise 0).
     * It then posts the field values for confirmation and, on success, uploads the card if needed
     * before calling nextFragment.
     */
    private void handleSelectedMethod(int selectedId) {
        int exchangeMethod = 0;
        switch (selectedId) {
            case R.id.card:
                exchangeMethod = 1;
                break;

            case R.id.ngan_luong:
                exchangeMethod = 2;
                break;

            case R.id.e_voucher:
                exchangeMethod = 3;
                break;
        }
        // Values are sent untrimmed, although validation trimmed them to test for emptiness.
        HashMap<String, String> params = new HashMap<String, String>();
        final String password = txtPassword.getText().toString( );
        final String birthDay = txtBirthday.getText().toString();
        params.put("password", password);
        params.put("birthday", birthDay);
        params.put("method", String.valueOf(exchangeMethod));
        params.put("idCardNumber", txtIdNumber.getText().toString( ));
        dialog.showDialog();
        // Copied into a final local so the nested callbacks can pass it to nextFragment.
        final int finalExchangeMethod = exchangeMethod;
        Requestor.post("https://points-portal.example/public/api/point/confirm-account", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Field-specific keys are checked in order: birthday, then password, then
                    // fileIDCard, and the first one present decides the message. Example: an error
                    // response carrying both birthday and password keys marks only the birthday
                    // field.
                    if (Utils.contains(result, "error") && result.getBoolean("error")) {
                        dialog.hideDialog();
                        if (Utils.contains(result, "birthday")) {
                            tilBirthday.setError(getString( R.string.message_wrong_birthday ));
                            return;
                        }

                        if (Utils.contains(result, "password")) {
                            tilPassword.setError( getString( R.string.message_wrong_password ) );
                            return;
                        }
                        if(Utils.contains(result, "fileIDCard")){
                            tilIdNumber.setError(result.optString("message"));
                            return;
                        }
                        String message = result.getString("message");
                        setError(message);
                    }
                    // getString throws if confirmToken is absent; the catch below then only hides
                    // the loading dialog.
                    MyApplication.saveToPreferences("confirmToken", result.getString("confirmToken"));
                    // Navigation waits for the upload to succeed when a card is required; an
                    // upload failure shows its message and stays on this screen.
                    if(!isValidIdCard){
                        submitIdCard(new SubmitIdCallback( )
                        {
                            @Override
                            public void onSuccess()
                            {
                                nextFragment( finalExchangeMethod );
                                dialog.hideDialog();
                            }
                            @Override
                            public void onError( String message )
                            {
                                setError( message );
                                dialog.hideDialog();
                            }
                        } );
                    }else{
                        nextFragment(finalExchangeMethod);
                        dialog.hideDialog();
                    }
                }catch (JSONException e){
                    // Malformed or incomplete responses hide the loading dialog without showing
                    // any message.
                    dialog.hideDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network failures hide the loading dialog and show no message.
                dialog.hideDialog();
            }
        });
    }

    /**
     * Uploads the stored JPEG bytes as part fileIDCard, named from the user name, with no other
     * form fields. It relies on arrayOutputStream being non-null, which validation ensures while a
     * card is required. A server error flag passes the server's message to the callback; a network
     * failure passes the Volley error message.
     */
    private void submitIdCard(final SubmitIdCallback callback ) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, DataPart> image = new HashMap<>();
        image.put("fileIDCard", new DataPart("id_card" + Utils.getUserName() + ".jpg", arrayOutputStream.toByteArray(), "image/jpeg"));
        MultipartRequest.uploadImage("https://points-portal.example/public/api/point/confirm-idcard", params, image, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if(result.optBoolean("error"))
                {
                    final String message = result.optString( "message" );
                    callback.onError( message );

                } else
                    callback.onSuccess();
            }

            @Override
            public void onError(final VolleyError error) {
                callback.onError( error.getMessage() );

            }
        });
    }

    /**
     * Uses the shared error text view below the form, not a field's error slot.
     */
    private void setError(String message){
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the password and birthday errors and the shared message before each validation run.
     */
    void clearErrors() {
        tilPassword.setError( null );
        tilBirthday.setError( null );
        error.setVisibility(View.GONE);
    }

    /**
     * Runs every check rather than stopping at the first failure, so all empty fields show their
     * errors at once. Whitespace-only input counts as empty because of the trim.
     */
    private boolean checkInputsNotNull() {
        boolean isSuccess = true;

        final String birthDay = txtBirthday.getText().toString().trim();
        final String password = txtPassword.getText().toString().trim();
        final String idNumber = txtIdNumber.getText().toString().trim();

        if (password.equals("")) {
            tilPassword.setError(getString( R.string.message_enter_password ));
            isSuccess = false;
        }

        if (birthDay.equals("")) {
            tilBirthday.setError(getString( R.string.message_error_birthday ));
            isSuccess = false;
        }
        if(idNumber.equals("")){
            tilIdNumber.setError(getString(R.string.error_required_id_number));
            isSuccess = false;
        }

        // The image is required only while the server still wants a card; both the URI and the
        // encoded bytes must be set, as they are after a successful decode.
        if(!isValidIdCard){
            if (selectedImageUri == null || arrayOutputStream == null) {
                setError(getString(R.string.error_require_upload_id));
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    private void setEventForInputs() {
        // Leaving a field clears its error and the shared message, so stale errors disappear as
        // the user moves on.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    tilPassword.setError( null );
                    error.setVisibility(View.GONE);
                }
            }
        });

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String selected = dayOfMonth + "/" + month + "/" + year;
                txtBirthday.setText(selected);
            }
        };

        txtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    tilBirthday.setError(null);
                    error.setVisibility(View.GONE);
                } else {
                    // A new dialog is built each time the field gains focus, and birthdayDialog is
                    // replaced with it.
                    birthdayDialog = Utils.birthdayBuilder(getActivity(), txtBirthday, 16, 75);
                    birthdayDialog.show();
                }
            }
        });

        txtIdNumber.setOnFocusChangeListener(new View.OnFocusChangeListener( )
        {
            @Override
            public void onFocusChange( View v, boolean hasFocus )
            {
                if (!hasFocus) {
                    txtIdNumber.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        } );
        // Tapping the preview opens the image source flow; the preview is hidden when no card is
        // required, so this is reachable only while one is.
        imgIdCard.setOnClickListener( new View.OnClickListener( )
        {
            @Override
            public void onClick( View v )
            {
                error.setVisibility( View.GONE );
                showOptionUploadImage();
            }
        } );
    }

    /**
     * Replaces the outer container with the screen for method code 1, 2 or 3 and adds the
     * transaction to the back stack so Back returns here; other codes match no case.
     */
    private void nextFragment(int exchangeMethod) {
         FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null);
        switch (exchangeMethod) {
            case 1:
                transaction.replace(R.id.fragment_outer, PointCardFragment.newInstance());
                break;

            case 2:
                transaction.replace(R.id.fragment_outer, PointNganLuongFragment.newInstance());
                break;

            case 3:
                transaction.replace(R.id.fragment_outer, PointEVoucherFragment.newInstance());
                break;
        }
        transaction.commit();
    }

    private void showOptionUploadImage() {
        // Permission state is checked again on each tap and stored in shared MyApplication fields,
        // which openGallery also updates.
        MyApplication.grantedCameraPermission = (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
        MyApplication.grantedReadStoragePermission = (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        MyApplication.grantedWriteStoragePermission = (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

        List<String> permissionList = new ArrayList<>();

        if (!MyApplication.grantedCameraPermission) permissionList.add(Manifest.permission.CAMERA);
        if (!MyApplication.grantedReadStoragePermission )
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!MyApplication.grantedWriteStoragePermission)
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Opens the chooser when nothing is missing or after one request has already been made;
        // otherwise it requests the missing permissions with code 1, and
        // onRequestPermissionsResult opens the chooser afterwards.
        if (permissionList.size() == 0 || isRequestInputImagePermission){
            openGallery(1);
        } else{
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            requestPermissions(permissions, 1);
            isRequestInputImagePermission = true;
        }
    }

    /**
     * Builds a chooser whose main target is the gallery picker, with the camera offered as an
     * extra option only when camera permission is granted. The result returns to onActivityResult
     * under requestCode.
     */
    private void openGallery(int requestCode) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.TITLE, "New Picture");
        contentValues.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A new MediaStore entry is inserted on every call, even when the user later picks from
        // the gallery, and it replaces the previous mImageCaptureUri.
        mImageCaptureUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentGallery.setType("image/*");
        MyApplication.grantedCameraPermission = (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED );
        Intent[] intentArray = MyApplication.grantedCameraPermission ? new Intent[] {intentCamera} : new Intent[0];

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intentGallery);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooser, requestCode);
    }

    /**
     * Asks the server whether an ID card image is required and shows or hides the preview to
     * match. A missing key reads as false, so the card counts as valid and the preview is hidden.
     * On error nothing changes.
     */
    public void checkValidIdCard( )
    {
        Requestor.get( "https://points-portal.example/public/api/point/check-id-card", null, getContext( ), new JsonRequestCallback( )
        {
            @Override
            public void onSuccess( JSONObject result )
            {
                isValidIdCard = !result.optBoolean( "isRequestIDCard" );
                if ( isValidIdCard )
                    imgIdCard.setVisibility( View.GONE );
                else
                    imgIdCard.setVisibility( View.VISIBLE );
            }

            @Override
            public void onError( VolleyError error )
            {

            }
        } );
    }

    /**
     * Lets handleSelectedMethod continue to navigation or show an error only once the upload has
     * finished.
     */
    private interface SubmitIdCallback
    {
        void onSuccess();

        void onError( String message );
    }

    /**
     * Sets the bonus-policy link to open the policy page in a new WebView on each tap, inside a
     * cancelable full-screen dialog.
     */
    private void openBonusPolicy(View v){
        TextView txtBonusPolicy = v.findViewById(R.id.bonusPolicy);
        txtBonusPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                WebView webView = new WebView(getActivity());
                WebSettings webSettings = webView.getSettings();

                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);

                Dialog dialog = new Dialog(getActivity());
                dialog.setCancelable(true);
                dialog.setContentView(webView);
                dialog.setTitle(R.string.title_bonus_policy);
                dialog.show();
                // Applied after show() so the dialog window fills the screen.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to an external browser.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl("https://points-portal.example/public/news/index/bonus");
            }
        });
    }
}
