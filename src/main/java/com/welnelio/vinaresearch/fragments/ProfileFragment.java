/*
 * Shows the signed-in user's profile and lets them replace their avatar. Once the activity is
 * created, getUserDetails fetches the account, fills the info views and turns empty fields into
 * tap-to-update prompts; the loading dialog shown in onCreate stays up until that request ends.
 * Tapping the avatar runs showOptionUploadImage, which may first request permissions with code 1
 * and then reaches openGallery. The chooser's result comes back to onActivityResult, which reads
 * the image from mImageCaptureUri or from the returned data and uploads it as a multipart JPEG.
 * The options menu opens the change-info or change-password fragment through openFragment.
 */
package com.welnelio.vinaresearch.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pkmmte.view.CircularImageView;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.extras.ExifUtil;
import com.welnelio.vinaresearch.extras.LoadingDialog;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.network.DataPart;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.LoadImage;
import com.welnelio.vinaresearch.requestors.MultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment
{

    /**
     * Bound in onCreateView. It is reloaded from the profile response and again after a successful
     * upload.
     */
    CircularImageView avatar ;

    /**
     * Shown in onCreate and reused with upload texts in onActivityResult. onDetach sets it to
     * null, so network callbacks that arrive late check for null before hiding it.
     */
    private LoadingDialog dialog ;

    /**
     * Kept because getUserDetails' callback looks up the info views in it long after onCreateView
     * has returned.
     */
    private View view ;

    // -- Set upload image ----------------------------------------------------------------------------------------------------------------
    private FragmentManager fragmentManager ;
    /**
     * Set once the first permission request is sent. After that, showOptionUploadImage goes
     * straight to openGallery instead of asking again, even if permissions are still missing.
     */
    private boolean isRequestInputImagePermission = false ;
    // ------------------------------------------------------------------------------------------------------------------------------------------------------
    private Uri mImageCaptureUri ;
    /**
     * Created lazily in onResume.
     */
    private FirebaseAnalytics mFirebaseAnalytics ;

    public ProfileFragment()
    {
        // Required empty public constructor
    }


    /**
     * The argument bundle is attached empty; it carries no values.
     */
    public static ProfileFragment newInstance()
    {
        ProfileFragment fragment = new ProfileFragment() ;
        Bundle args = new Bundle() ;
        fragment.setArguments(args) ;
        return fragment ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState) ;
        // Without this flag the framework would not call onCreateOptionsMenu, and menu taps would
        // not reach onOptionsItemSelected.
        this.setHasOptionsMenu(true) ;
        dialog = new LoadingDialog(getActivity()) ;
        // Both the success path and the error path of getUserDetails hide the dialog again.
        dialog.showDialog() ;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile , container , false ) ;
        this.avatar = (CircularImageView)view.findViewById(R.id.info_avatar) ;
        this.avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOptionUploadImage() ;
            }
        });
        return view ;
    }

    @Override
    public void onResume()
    {
        super.onResume() ;
        // Logs a screen view on every resume. The analytics handle is created on first use.
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics() ;
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Profile - Index screen") ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because the response callback writes into `view`,
        // which exists only after onCreateView.
        if(isAdded()) getUserDetails() ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, sent by showOptionUploadImage, is handled.
        switch (requestCode)
        {
            case 1 :
                int grantedCamera = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED ;
                // The chooser opens whatever the user answered. openGallery checks the permissions
                // again and leaves the camera option out when they are missing.
                openGallery(1) ;
                break ;

        }
    }

    @Override
    public void startIntentSenderForResult(IntentSender intent, int requestCode, @Nullable Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, @Nullable Bundle options) {
        try {
            // A send failure is printed instead of thrown, so callers of this override never see
            // the checked exception.
            super.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 1 is the chooser started by openGallery. Cancelled results and all other codes are
        // ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            dialog.setTitle(getString(R.string.title_uploading));
            dialog.setWaitingMessage(getString(R.string.uploading_image));
            dialog.showDialog();
            Bitmap scaledBitmap = null ;
            try
            {
                // First attempt: the MediaStore entry that openGallery created for the camera,
                // which holds an image only when a photo was taken. Any failure here, including a
                // null Uri, is caught, and the next block tries the picked image instead.
                Uri selectedImage = mImageCaptureUri ;
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), selectedImage);
                scaledBitmap = bitmap ;
                if (bitmap != null)
                {
                    // Rotates the bitmap to match the EXIF orientation of the file behind the Uri.
                    scaledBitmap = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(selectedImage , getActivity()) , bitmap );
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (scaledBitmap == null)
            {
                try
                {
                    // Second attempt: a gallery pick returns its image as the result Intent's data
                    // Uri.
                    Uri selectedImage = data.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    scaledBitmap = bitmap;
                    if (bitmap != null)
                    {
                        scaledBitmap = ExifUtil.rotateBitmap(Utils.getRealPathFromURI(selectedImage, getActivity()), bitmap);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // Neither source produced an image, so the upload is dropped and the dialog is closed.
            if (scaledBitmap == null)
            {
                dialog.hideDialog() ;
                return ;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Encodes the image as JPEG at quality 70, and the resulting bytes are sent as the
            // "avatar" part.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            HashMap<String, DataPart> params = new HashMap<>();
            params.put("avatar", new DataPart("file_avatar.jpg", byteArrayOutputStream.toByteArray(), "image/jpeg"));
            MultipartRequest.uploadImage("https://panel.example/public/user/ajax-media", null, params, new JsonRequestCallback()
            {
                @Override
                public void onSuccess(JSONObject response)
                {
                    // The dialog is null once the fragment is detached (see onDetach).
                    if (dialog != null) dialog.hideDialog() ;
                    // When "success" is false or missing, only the dialog is closed and the avatar
                    // stays as it was.
                    if (response.optBoolean("success"))
                    {
                        // A random number is appended as a query, e.g. "…/large.jpg?48213", so
                        // each upload gives a URL that differs from the previous one. That URL is
                        // shown and also saved under "Avatar".
                        String urlImage = response.optString("large") + "?" + new Random().nextInt();
                        LoadImage.load(urlImage, avatar, R.drawable.no_image) ;
                        MyApplication.saveToPreferences("Avatar" , urlImage) ;
                        // This looks up the avatar in the host activity's top bar. It may not
                        // exist in every host activity, so it is checked for null; a detached
                        // fragment has no activity to look in.
                        if (getActivity() == null) return ;
                        CircularImageView avatarTopBar = (CircularImageView) getActivity().findViewById(R.id.avatar);
                        if (avatarTopBar != null) LoadImage.load(urlImage, avatarTopBar, R.drawable.no_image);
                    }
                }

                @Override
                public void onError(VolleyError volleyError)
                {
                    // Failures are only printed. The avatar view keeps its old image.
                    volleyError.printStackTrace();
                    if (dialog != null) dialog.hideDialog() ;
                }
            }) ;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // The items handled in onOptionsItemSelected come from menu_profile.
        inflater.inflate(R.menu.menu_profile , menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
           case R.id.mn_change_information :
               Fragment newFragment = new ChangeInfoFragment() ;
               // While the user still counts as initial, the popup is shown instead and false is
               // returned, so change-info does not open. Change-password has no such check.
               if (this.determineShowingAlertPopupWhenOpenSurvey()) return false ;
               this.openFragment(newFragment) ;
               return true ;
           case R.id.mn_reset_pass :
               newFragment = new ChangePasswordFragment() ;
               this.openFragment(newFragment) ;
               return true ;
        }
        return super.onOptionsItemSelected(item);
    }

    // Method private ...........................................................................................................................................................................
    private boolean openFragment(Fragment newFragment)
    {
        // Cached on first use. getActivity must be non-null at that time.
        if (fragmentManager == null) fragmentManager = getActivity().getSupportFragmentManager() ;
        // The new screen slides in on enter and slides out again on popExit. A 0 means no
        // animation for that step.
        FragmentTransaction transaction = fragmentManager.beginTransaction().setCustomAnimations(
                R.anim.slide_fade_in_right,  // enter
                0,  // exit
                0, // popEnter
                R.anim.slide_fade_out_right // popExit
        ).addToBackStack(null);
        // Replaces whatever sits in the host's fragment_outer container. Because the transaction
        // is on the back stack, Back brings this profile back.
        transaction.replace(R.id.fragment_outer, newFragment ) ;
        transaction.commit() ;
        // Always true; a failed commit would throw rather than return false.
        return true ;
    }

    /**
     * Only the class of the passed instance is used to build the Intent. The host activity is then
     * finished, so Back cannot return here. Returns false when starting fails.
     */
    private boolean openActivity(AppCompatActivity activity)
    {
        try
        {
           Intent toActivity = new Intent(getContext() , activity.getClass()) ;
           getActivity().startActivity(toActivity) ;
           getActivity().finish() ;
           return true ;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false ;
        }
    }

    /**
     * Fetches the account through MyApplication.getMeApiInfo and binds each field to its view.
     */
    private void getUserDetails()
    {
        MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                // The response can arrive after the fragment has left its activity, and
                // getResources or getString would then fail.
                if (!isAdded()) return ;
                // The API sends yyyy-MM-dd and the screen shows dd/MM/yyyy, so "1990-05-21" is
                // shown as "21/05/1990".
                @SuppressLint("SimpleDateFormat") DateFormat dateFormatApi = new SimpleDateFormat("yyyy-MM-dd");
                @SuppressLint("SimpleDateFormat") DateFormat dateFormatMobile = new SimpleDateFormat("dd/MM/yyyy");

                try
                {
                    // Each getString, getBoolean or getInt throws JSONException when its key is
                    // missing or has the wrong type. The empty catch below then skips all binding
                    // after that point, and those views keep their inflated content.
                    String fullname = response.getString("FullName");
                    String soccode = response.getString("UserName");
                    String email = response.getString("Email");
                    boolean isHavePhoneNumber = response.getBoolean("isHavePhoneNumber");
                    response.getBoolean("isLightUser");
                    response.getBoolean("isOKUser");
                    // Final so the click listeners below can read it. Initial users are sent to
                    // FirstSurveyActivity, others to ReviewChangeInformation.
                    final boolean isInitialUser = response.getBoolean("isInitialUser");
                    response.getBoolean("isValidatedEmail");
                    String tel = "" ;
                    // The phone number is read only when flagged as present. Otherwise tel stays
                    // empty and becomes an update prompt below.
                    if (isHavePhoneNumber)
                    {
                        tel= response.getString("CellPhoneNumber");
                    }

                    String avatarPath = Utils.getAvatarFromFileName(response.getString("Avatar")) ;

                    //gioi tinh
                    String genderStr = "" ;
                    // 0 gives the male label, 1 female, and any other value unknown. Only -1 also
                    // gets a tap action, so for example 2 shows the unknown label and does nothing
                    // when tapped.
                    int gender = response.getInt("Gender");
                    if(gender == 0)
                    {
                        genderStr = getResources().getString(R.string.gender_male);
                    }
                    else if(gender == 1)
                    {
                        genderStr = getResources().getString(R.string.gender_female);
                    }
                    else
                    {
                        genderStr = getResources().getString(R.string.gender_unknown);
                    }

                    // A malformed date throws ParseException, which goes to the same catch as the
                    // JSON errors.
                    Date dateTemp = dateFormatApi.parse(response.getString("Birthday"));
                    String dob = dateFormatMobile.format(dateTemp);

                    TextView txtfullname = (TextView)view.findViewById(R.id.info_fullname) ;
                    TextView txtSocCode = (TextView)view.findViewById(R.id.info_username) ;
                    TextView txtEmail = (TextView)view.findViewById(R.id.info_email) ;
                    ImageView iconNotVerifyEmail = (ImageView)view.findViewById(R.id.ic_notverify_email) ;
                    TextView textNotVerifyEmail = (TextView)view.findViewById(R.id.message_notverify_email) ;
                    TextView txttel = (TextView)view.findViewById(R.id.info_tel) ;
                    TextView txtgender = (TextView)view.findViewById(R.id.info_gender) ;
                    TextView txtbday = (TextView)view.findViewById(R.id.info_birthday) ;

                    LoadImage.load(avatarPath , ProfileFragment.this.avatar , R.drawable.no_image) ;
                    txtfullname.setText(fullname);
                    // An empty value is replaced by the title_update text and given a listener.
                    // Non-empty values get no listener.
                    if(fullname.isEmpty())
                    {
                        txtfullname.setText(getString(R.string.title_update));
                        txtfullname.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInitialUser) openActivity(new FirstSurveyActivity()) ;
                                else openFragment(new ReviewChangeInformation()) ;
                            }
                        });
                    }

                    LinearLayout llProfileEmail = (LinearLayout) view.findViewById(R.id.profile_email_layout) ;
                    // The email row always opens ChangeEmailFragment, whatever the email value is.
                    llProfileEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChangeEmailFragment changeEmailFragment = new ChangeEmailFragment() ;
                            openFragment(changeEmailFragment) ;
                        }
                    });

                    txtSocCode.setText(soccode);
                    // For an empty user name only initial users get an action. For everyone else
                    // the prompt does nothing when tapped.
                    if(soccode.isEmpty())
                    {
                        txtSocCode.setText(getString(R.string.title_update));
                        txtSocCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInitialUser) openActivity(new FirstSurveyActivity()) ;
                            }
                        });
                    }

                    txtEmail.setText(email);

                    txttel.setText(tel);
                    if(tel.isEmpty())
                    {
                        txttel.setText(getString(R.string.title_update));
                        txttel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInitialUser) openActivity(new FirstSurveyActivity()) ;
                                else openFragment(new ReviewChangeInformation()) ;
                            }
                        });
                    }

                    txtgender.setText(genderStr);
                    if(gender == -1)
                    {
                        txtgender.setText(getString(R.string.title_update));
                        txtgender.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInitialUser) openActivity(new FirstSurveyActivity()) ;
                                else openFragment(new ReviewChangeInformation()) ;
                            }
                        });
                    }


                    txtbday.setText(dob);
                    String birthday = response.getString("Birthday");
                    // Compared against the raw API string. The parse above has already succeeded,
                    // so the formatted date is shown first and then replaced by the prompt.
                    if(birthday.equals("0000-00-00"))
                    {
                        txtbday.setText(getString(R.string.title_update));
                        txtbday.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isInitialUser) openActivity(new FirstSurveyActivity()) ;
                                else openFragment(new ReviewChangeInformation()) ;
                            }
                        });
                    }
                }
                catch (JSONException | ParseException e)
                {
                }

                // Reached both after binding and after a caught exception, so the loading dialog
                // closes either way unless the fragment has detached.
                if (dialog != null) dialog.hideDialog() ;
            }

            @Override
            public void onError(VolleyError error)
            {
                if (dialog != null) dialog.hideDialog() ;
            }
        });
    }

    private void showOptionUploadImage()
    {
        // The results are stored in MyApplication's static fields.
        MyApplication.grantedCameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        MyApplication.grantedReadStoragePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        MyApplication.grantedWriteStoragePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        List<String> listPermissions = new ArrayList<>();
        if (!MyApplication.grantedCameraPermission) listPermissions.add(Manifest.permission.CAMERA);
        if (!MyApplication.grantedReadStoragePermission) listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!MyApplication.grantedWriteStoragePermission) listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Example: with camera granted and both storage permissions missing, READ and WRITE are
        // requested and the chooser opens from onRequestPermissionsResult. With nothing missing,
        // or after one request, the chooser opens at once.
        if (listPermissions.size() != 0 && !isRequestInputImagePermission)
        {
            String[] permissions = new String[listPermissions.size()];
            listPermissions.toArray(permissions) ;

            // The fragment's own requestPermissions is used, so the answer arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions( permissions, 1);
            isRequestInputImagePermission = true ;
        }
        else openGallery(1) ;
    }

    private void openGallery(int requestCode)
    {
        ContentValues values = new ContentValues();
        // Title and description are stored on the new MediaStore entry.
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");

        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
        // A fresh MediaStore entry is inserted on every call so the camera app has a destination
        // to write into. onActivityResult reads it back. Before Android 10 the insert needs the
        // storage permission; without it no entry is made and the camera entry is left out.
        MyApplication.grantedWriteStoragePermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        mImageCaptureUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || MyApplication.grantedWriteStoragePermission
                ? getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) : null;
        // The camera app writes the full-size photo to this Uri. It may be null, and then the
        // camera intent is left out below.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

        // The gallery pick is the chooser's main intent. The camera intent, when present, is added
        // as an extra initial choice.
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentGallery.setType("image/*");

        MyApplication.grantedCameraPermission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        // The camera intent is offered only when that permission is held and an entry was made.
        // Otherwise the chooser lists gallery apps alone.
        Intent[] intents = MyApplication.grantedCameraPermission && mImageCaptureUri != null ? new Intent[]{intentCamera} : new Intent[] {  }  ;

        Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
        pickIntent.putExtra(Intent.EXTRA_INTENT, intentGallery);
        pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        pickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);

        // Both callers pass 1, which is the code onActivityResult checks.
        startActivityForResult(pickIntent, requestCode);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Upload and profile callbacks test for null before touching the dialog.
        this.dialog = null ;
    }

    /**
     * Returns true when it has shown the popup, and callers take that as a signal to stop.
     */
    public boolean determineShowingAlertPopupWhenOpenSurvey()
    {
        // Defaults to true, so a user with no stored flag counts as initial.
        if (!MyApplication.readFromPreferences("isInitialUser", true)) return false ;

        String content = getString(R.string.message_request_initial_alert) ;
        new MaterialDialog.Builder(getActivity())
                .title(R.string.message_notices_title)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .content(content)
                .positiveText(R.string.title_update)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Choosing update opens FirstSurveyActivity and finishes the host
                        // activity, which closes this profile as well.
                        Intent intent = new Intent(getContext() , FirstSurveyActivity.class) ;
                        getActivity().startActivity(intent) ;
                        getActivity().finish();
                        dialog.dismiss() ;
                    }
                })
                .negativeText(R.string.title_cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true ;
    }


}
