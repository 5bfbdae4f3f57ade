/*
 * Loads the user's current profile answers from the change-information endpoint, shows each answer
 * as a row of a RecyclerView, and lets the user edit a row in a MaterialDialogs dialog chosen by
 * the row's position. Each edit updates the row through the data or strData map and puts the new
 * value into params, which holds only the fields changed so far. Some rows depend on others: the
 * chosen province filters counties, the county filters wards and the career filters occupations,
 * and the selected* fields carry these choices and the loaded counts from one dialog to the next.
 * Children get their own dialog, whose birthdays and genders are checked and turned into numbered
 * params. The save button sends params through the checks in updateInfo and posts them; on success
 * the cached user info is refreshed and the fragment pops itself off the back stack.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.BuildConfig;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.ChangeBasicInfoAdapter;
import com.welnelio.vinaresearch.database.Career;
import com.welnelio.vinaresearch.database.County;
import com.welnelio.vinaresearch.database.DBUtils;
import com.welnelio.vinaresearch.database.ENewsPaper;
import com.welnelio.vinaresearch.database.FamilyIncome;
import com.welnelio.vinaresearch.database.HomeModel;
import com.welnelio.vinaresearch.database.IndividualIncome;
import com.welnelio.vinaresearch.database.IndividualPosition;
import com.welnelio.vinaresearch.database.JsonDataParser;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.database.MaritalStatus;
import com.welnelio.vinaresearch.database.NewsPaper;
import com.welnelio.vinaresearch.database.Occupation;
import com.welnelio.vinaresearch.database.Province;
import com.welnelio.vinaresearch.database.SocialNetwork;
import com.welnelio.vinaresearch.database.StudyLevel;
import com.welnelio.vinaresearch.database.Ward;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.InformationHelper;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.extras.Validate;
import com.welnelio.vinaresearch.pojo.GeneratedDataCheckBoxes;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row positions are fixed and index into arrQuestion. Rows 0-3, 5-9 and 12-14 are single-choice
 * lookups, 4 is free text, 10 is the family counts, 11 is the children's birthdays, 15 is the
 * assets counts and 16-18 are multi-choice lists.
 */
public class BasicInfoFragment extends Fragment {

    /**
     * Root of the inflated layout. Every snackbar in this class is anchored to it, so it must
     * exist before any response handler or dialog callback shows a message.
     */
    View view;

    RecyclerView mRecycler;
    ChangeBasicInfoAdapter infoAdapter;

    /**
     * Created in onCreateView and set back to null by whichever response handler runs first, so it
     * covers only the initial load.
     */
    LoadingSpinner loadingSpinner;
    CircularProgressView spinner;

    /**
     * Fetched lazily in onResume. The success handler of the save request also reads it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public CustomActionBar.DoneCallback doneCallback;
    /**
     * Copied onto the action bar in onCreateView, so a caller has to set it before the view is
     * created for it to take effect.
     */
    public CustomActionBar.BackCallback backCallback;

    /**
     * Dialog titles, read by row position: the dialog for row n is titled arrQuestion[n].
     */
    String[] arrQuestion;

    /**
     * Rows whose new choice blanks another row: 1 blanks 2 and 3, 2 blanks 3, 8 blanks 9 and 12
     * blanks 13. These rows take a separate branch in the single-choice callback.
     */
    final int[] DEPENDENT_ATTRIBUTES = new int[]{1, 2, 8, 12};
    /**
     * The click handler checks these arrays in order (text, single, multi, custom) to turn a row
     * position into an input-type code for handleEditDataInput.
     */
    final int[] INPUT_TEXT = new int[]{4};
    final int[] INPUT_CUSTOM_VIEW = new int[]{10, 15};
    final int[] INPUT_SINGLE_CHOICE = new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 12, 13, 14};
    final int[] INPUT_MULTI_CHOICE = new int[]{16, 17, 18};
    /**
     * Rows whose answer is sent as the record's display text instead of its id. Only row 14 is
     * listed.
     */
    final int[] SAVE_DATA_BY_VALUE = new int[]{14};

    /**
     * data maps a key to the chosen lookup record for single-choice rows. strData maps a key to
     * ready-made display text for the text, composed and multi-choice rows. Both maps are handed
     * to the adapter together on every update.
     */
    HashMap<String, JsonKeyValue> data = new HashMap<>();
    HashMap<String, String> strData = new HashMap<>();

    // Member
    GeneratedDataCheckBoxes gdNewsPaper;
    /**
     * Each gd* object is built once from its lookup table and supplies the checkbox labels and
     * ids. Each selected* array holds the checked positions in those lists, used to preselect the
     * dialog and to detect an unchanged selection.
     */
    Integer[] selectedNewsPaper;
    GeneratedDataCheckBoxes gdENewsPaper;
    Integer[] selectedENewsPaper;
    GeneratedDataCheckBoxes gdSocialNetworks;
    Integer[] selectedSocialNetworks;

    /**
     * The user's own birthday as the server sends it. compareChildrenBirthday parses it as
     * yyyy-MM-dd and treats it as the parent date for each child.
     */
    String selectedBirthday = "";
    /**
     * Record ids and counts loaded from the server and updated as dialogs are confirmed. A missing
     * field loads as 0 because optInt is used.
     */
    int selectedDuty = 0;
    int selectedStudyLevel = 0;
    int selectedMarriedStatus = 0;
    int selectedCareer = 0;
    /**
     * selectedProvince filters the county list and selectedCounty filters the ward list, so both
     * must be current before rows 2 and 3 are opened.
     */
    int selectedProvince = 0;
    int selectedCounty = 0;
    int selectedWard = 0;
    int selectedIndividualIncome = 0;
    int selectedSpouse = 0;
    int selectedParents = 0;
    int selectedGrandparent = 0;
    /**
     * Child count kept in the range 0 to 5 by the family dialog. It sizes the children's birthday
     * dialog and the childBirthday_/childGender_ params.
     */
    int numberOfChildren = 0;
    /**
     * One entry per child. After loading, birthdays are held as d/M/yyyy. Genders are 0 or 1, with
     * -1 standing in for a child whose gender is not picked yet.
     */
    ArrayList<String> childrenBirthday = new ArrayList<>();
    ArrayList<Integer> childrenGender = new ArrayList<>();
    int selectedGrandson = 0;
    int selectedOther = 0;
    int selectedNumberCar = 0;
    int selectedNumberComputer = 0;
    int selectedNumberBike = 0;

    /**
     * These six layouts and the six TextViews below are bound again each time the family dialog
     * opens. The shared TextWatcher reads them to find out which field changed.
     */
    TextInputLayout til_spouse;
    TextInputLayout til_father_mother;
    TextInputLayout til_grandparent;
    TextInputLayout til_children;
    TextInputLayout til_grandson;
    TextInputLayout til_other_person;

    TextView spouse;
    TextView father_mother;
    TextView grandparent;
    TextView children;
    TextView grandson;
    TextView other_person;

    /**
     * One flag per family field, set by the TextWatcher. checkValidFamilyInfo enables the positive
     * button only while all six are false.
     */
    boolean error_spouse            = false;
    boolean error_father_mother     = false;
    boolean error_grandparent       = false;
    boolean error_children          = false;
    boolean error_grandson          = false;
    boolean error_other_person      = false;

    /**
     * Positive button of the dialog shown most recently. The family TextWatcher toggles it through
     * checkValidFamilyInfo.
     */
    MDButton positiveButton;

    /**
     * Pending changes, keyed by the server's field names. Entries stay until overwritten or
     * removed, so edits from several dialogs build up until the save button posts them all
     * together.
     */
    HashMap<String, String> params = new HashMap<>();

    /**
     * The request for the current profile starts here, before the view exists. Its handlers use
     * infoAdapter and loadingSpinner, which onCreateView creates, so they rely on the response
     * arriving after the view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getUserBasicInfo();

        // Loaded once. handleEditDataInput uses it for dialog titles.
        arrQuestion = getActivity().getResources().getStringArray(R.array.changeinfo_question);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_basic_info, container, false);

        String title = getString(R.string.menu_change_info);
        // The save action posts every pending change in params. The fragment closes only once both
        // the post and the following refresh of the user info succeed.
        CustomActionBar customActionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                updateInfo(params, new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Popped immediately so the previous screen returns at once. Any
                            // exception, for example when the fragment is no longer attached, is
                            // only logged.
                            getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("Error", e.toString());
                        }
                    }

                    @Override
                    public void onError(VolleyError ex) {
                    }
                });
            }
        });
        customActionBar.backCallback = this.backCallback;
        customActionBar.setTitle(title);
        // The save button is shown but relabelled with the "done" title string.
        customActionBar.showSaveButton();

        customActionBar.setBtnSaveTitle(getString(R.string.title_done));

        infoAdapter = new ChangeBasicInfoAdapter(getActivity());

        mRecycler = view.findViewById(R.id.recycler_change_basic_info);
        mRecycler.setAdapter(infoAdapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecycler.setItemAnimator(new DefaultItemAnimator());

        // A tap opens the editor for that row. Long taps do nothing.
        mRecycler.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), mRecycler, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The children row has no input-type code and goes straight to the birthday and
                // gender dialog.
                if (position == 11) {
                    detailChildrenBirthday();
                    return;
                }

                // Example: position 4 gives 4 (text), 7 gives 5 (single choice), 17 gives 6 (multi
                // choice) and 15 gives 7 (custom view). A position in none of the arrays gives 0,
                // which matches no case below, so its dialog shows only a title and two buttons.
                int inputType = Utils.contains(INPUT_TEXT, position) ? 4
                        : Utils.contains(INPUT_SINGLE_CHOICE, position) ? 5
                        : Utils.contains(INPUT_MULTI_CHOICE, position) ? 6
                        : Utils.contains(INPUT_CUSTOM_VIEW, position) ? 7 : 0;
                handleEditDataInput(view, position, inputType);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // initial spinner and show loaded spinner start before load data to in fragment
        spinner = view.findViewById(R.id.quick_spinner);
        // Hides the list behind the progress view until getUserBasicInfo reports back.
        loadingSpinner = new LoadingSpinner(mRecycler, spinner);
        loadingSpinner.loading();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The instance is fetched on first resume and reused after that.
        if (this.mFirebaseAnalytics == null) {
            this.mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Profile - Change basic info screen");
    }

    /**
     * Builds one dialog for the tapped row according to inputType and shows it. Every confirmed
     * choice writes the row text directly, updates data or strData, and records the change in
     * params for the later save.
     */
    private void handleEditDataInput(View view, final int position, int inputType) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        Integer selectedValue;
        // The row's answer TextView. Its current text preselects the matching choice, and the
        // callbacks write the new answer back into it.
        final TextView focusingView = view.findViewById (R.id.answer);
        final String selected = focusingView.getText().toString();

        String key = null;
        final String[] items;
        ArrayList<JsonKeyValue> records;

        // The title and both button labels and colours are shared by every input type.
        builder.title(arrQuestion[position]);
        builder.positiveText(R.string.title_choose);
        builder.negativeText(R.string.title_cancel);
        builder.negativeColor(Utils.getColor(getContext(), R.color.colorPrimary));
        builder.positiveColor(Utils.getColor(getContext(), R.color.colorPrimary));

        switch (inputType) {
            case 4:
                // INPUT_TEXT holds only 4, so key is the detailed address for every text dialog.
                if (position == 4) {
                    key = "detailAddress";
                }
                final String inputKey = key;

                // Prefilled with the current answer. The false argument makes the library refuse
                // empty input.
                builder.input(null, selected, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence inputResult) {
                        if (selected.equals (inputResult)) return;

                        focusingView.setText (inputResult);
                        // The address is sent as plain text and shown through strData.
                        params.put(inputKey, inputResult.toString());
                        updateRecyclerViewData(inputKey, inputResult.toString(), position);
                    }
                });
            break;

            case 5:
                final String singleKey;
                // Chooses the lookup list and the params key for the row. Rows 2, 3 and 9 are
                // filtered by the parent id chosen earlier, so their options change after rows 1,
                // 2 or 8 change.
                switch (position) {
                    case 0:
                        records = new MaritalStatus(getContext()).getData();
                        items = new String[records.size()];
                        key = "married";
                        break;
                    case 1:
                        records = new Province(getContext()).getData();
                        items = new String[records.size()];
                        key = "province";
                        break;
                    case 2:
                        // Before the profile loads, selectedProvince is 0, so the county list is
                        // whatever getByProvinceId returns for 0.
                        records = new County(getContext()).getByProvinceId(selectedProvince);
                        items = new String[records.size()];
                        key = "county";
                        break;
                    case 3:
                        records = new Ward(getContext()).getByCountyId(selectedCounty);
                        items = new String[records.size()];
                        key = "ward";
                        break;
                    case 5:
                        records = new HomeModel(getContext()).getData();
                        items = new String[records.size()];
                        key = "homeModel";
                        break;
                    case 6:
                        records = new IndividualPosition(getContext()).getData();
                        items = new String[records.size()];
                        key = "duty";
                        break;
                    case 7:
                        records = new StudyLevel(getContext()).getData();
                        items = new String[records.size()];
                        key = "studyLevel";
                        break;
                    case 8:
                        records = new Career(getContext()).getData();
                        items = new String[records.size()];
                        key = "career";
                        break;
                    case 9:
                        records = new Occupation(getContext()).getByCareerId(selectedCareer);
                        items = new String[records.size()];
                        key = "occupation";
                        break;
                    case 12:
                        records = new IndividualIncome(getContext()).getData();
                        items = new String[records.size()];
                        key = "ownIncome";
                        break;
                    case 13:
                        records = new FamilyIncome(getContext()).getData();
                        items = new String[records.size()];
                        key = "incomeOfFamily";
                        break;
                    case 14:
                        // A fixed list from DBUtils instead of a table object. Row 14's answer is
                        // saved by its text (see SAVE_DATA_BY_VALUE).
                        records = DBUtils.TIME_USE_INTERNET();
                        items = new String[records.size()];
                        key = "timeUseInternet";
                        break;
                    // Any other position gets an empty list, so the dialog has no items.
                    default:
                        records = new ArrayList<>();
                        items = new String[records.size()];
                        break;
                }

                // Preselects by matching display text, since the row shows text and not an id.
                // Example: row text "B" with items ["A","B","C"] gives index 1. Text found in no
                // item leaves -1, so nothing is preselected.
                selectedValue = -1;
                for (int i = 0; i < records.size(); i++) {
                    items[i] = records.get(i).getValue();
                    if (selected.equals(items[i])) selectedValue = i;
                }

                singleKey = key;

                builder.items(items);
                // The callback finds the chosen record by index in the same records list that
                // built items, so the indexes line up.
                builder.itemsCallbackSingleChoice(selectedValue, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        JsonKeyValue record = new JsonKeyValue();
                        String value = "";
                        int recordId = 0;
                        int clearPosition = 0;

                        // If which falls outside the list, the exception is recorded and the
                        // defaults remain: an empty value and id 0.
                        try {
                            record = records.get(which);
                            value = record.getValue();
                            recordId = record.getId();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }

                        // Set value to display to user
                        focusingView.setText (value);

                        // Row 14 sends its text. Every other single-choice row sends the record id
                        // as a string.
                        if (Utils.contains(SAVE_DATA_BY_VALUE, position)) {
                            params.put(singleKey, value);
                        }
                        else {
                            params.put(singleKey, String.valueOf(recordId));
                        }

                        // handle if the recyclerview item depend on another
                        if (Utils.contains(DEPENDENT_ATTRIBUTES, position)) {
                            switch (position) {
                                case 8:
                                    // A new career blanks the occupation row's display only. No
                                    // occupation entry is written to params here, so a new
                                    // occupation must be picked for one to be sent.
                                    if (selectedCareer != recordId) {
                                        selectedCareer = recordId;
                                        Utils.createSnackBar(view, R.string.notice_info_update_occupation).show();
                                        JsonKeyValue occupation = new JsonKeyValue();
                                        occupation.setValue("");
                                        updateRecyclerViewData("occupation", occupation, 9);
                                        clearPosition = 9;
                                    }
                                    break;
                                case 1: // Province => County, Ward
                                    // A new province blanks both county and ward and puts empty
                                    // strings into params. updateInfo refuses to save while either
                                    // is empty, which forces both to be chosen again.
                                    if (selectedProvince != recordId) {
                                        selectedProvince = recordId;
                                        Utils.createSnackBar(view, R.string.notice_info_update_county_ward).show();
                                        JsonKeyValue county = new JsonKeyValue();
                                        county.setValue("");
                                        updateRecyclerViewData("county", county, 2);
                                        params.put("county", "");

                                        county.setValue("");
                                        updateRecyclerViewData("ward", county, 3);
                                        params.put("ward", "");
                                        clearPosition = 3;
                                    }
                                    break;
                                case 2:
                                    // A new county blanks only the ward, in the same way.
                                    if (selectedCounty != recordId) {
                                        selectedCounty = recordId;
                                        Utils.createSnackBar(view, R.string.notice_info_update_ward).show();
                                        JsonKeyValue ward = new JsonKeyValue();
                                        ward.setValue("");
                                        updateRecyclerViewData("ward", ward, 3);
                                        params.put("ward", "");
                                        clearPosition = 3;
                                    }
                                    break;
                                case 12:
                                    // A new own income blanks the family income row, which row 13
                                    // then has to check against this value.
                                    if (selectedIndividualIncome != recordId) {
                                        selectedIndividualIncome = recordId;
                                        Utils.createSnackBar(view, R.string.notice_info_family_income).show();
                                        JsonKeyValue family_income_model = new JsonKeyValue();
                                        family_income_model.setValue("");
                                        updateRecyclerViewData("incomeOfFamily", family_income_model, 13);
                                        clearPosition = 13;
                                    }
                            }

                            // Writes the parent row's own record after any child row has been
                            // blanked.
                            updateRecyclerViewData(singleKey, record, position);
                            // clearPosition stays 0 unless a child row was blanked. Row 0 is never
                            // a child, so 0 can mean "none".
                            if (clearPosition != 0) {
                                // Clears the child row's text directly as well. A row that is not
                                // currently bound has no holder, and the resulting exception is
                                // only logged.
                                ChangeBasicInfoAdapter.ItemHolder itemHolder = (ChangeBasicInfoAdapter.ItemHolder) mRecycler.findViewHolderForAdapterPosition(clearPosition);
                                try {
                                    itemHolder.getAnswers().setText("");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            }

                            return true;
                        }
                        else {
                            // Non-dependent rows. The checks below can reject a choice, restore
                            // the old text and drop the key from params.
                            if (position == 0) {
                                // married
                                selectedMarriedStatus = recordId;
                            }
                            if (position == 7) {
                                // studylevel
                                selectedStudyLevel = recordId;
                            }
                            if (position == 9) {
                                // career
                                params.put("career", String.valueOf(selectedCareer));
                            }
                            if (position == 3) {
                                // province and county
                                params.put("province", String.valueOf(selectedProvince));
                                params.put("county", String.valueOf(selectedCounty));
                            }
                            // This relies on income record ids increasing with the amount. If the
                            // check fails, the dialog closes with a warning, and the row text and
                            // params drop the new value.
                            if (position == 13) {
                                // family income must not be lower than own income
                                if (recordId < selectedIndividualIncome) {
                                    Utils.createSnackBar(view, R.string.error_not_reasonable).show();
                                    focusingView.setText(selected);
                                    params.remove(singleKey);
                                    return true;
                                }
                                else {
                                    params.put("ownIncome", String.valueOf(selectedIndividualIncome));
                                }
                            }

                            // đang ở tiểu học nhưng duty lại là xkld => vô lý.
                            if (position == 6 && Arrays.asList(1, 2, 3).contains(selectedStudyLevel) &&
                                    Arrays.asList(13, 14, 15).contains(recordId)) {
                                Utils.createSnackBar(view, R.string.error_not_reasonable).show();
                                focusingView.setText(selected);
                                params.remove(singleKey);
                                return true;
                            }

                            // Row 14 keeps its text in strData. The others keep the whole record
                            // in data.
                            if (position == 14)
                                updateRecyclerViewData(singleKey, value, position);
                            else
                                updateRecyclerViewData(singleKey, record, position);

                            return true;
                        }
                    }
                });
            break;

            case 6:
                String multiKey = null;
                // Replaced by the stored checked positions for rows 16-18, so the dialog opens
                // with the current selection.
                Integer[] selectedItems = new Integer[0];

                Context context = getContext();
                switch (position) {
                    case 16:
                        // gd* lists are built on first use here or by the profile load, whichever
                        // runs first.
                        selectedItems = selectedNewsPaper;
                        if (gdNewsPaper == null)
                            gdNewsPaper = InformationHelper.generateHashMapForCheckBoxes(new NewsPaper(context));
                        builder.items(gdNewsPaper.items);
                        multiKey = "newspaperType";
                        break;
                    case 17:
                        selectedItems = selectedENewsPaper;
                        if (gdENewsPaper == null)
                            gdENewsPaper = InformationHelper.generateHashMapForCheckBoxes(new ENewsPaper(context));
                        builder.items(gdENewsPaper.items);
                        multiKey = "eNewspaperType";
                        break;
                    case 18:
                        selectedItems = selectedSocialNetworks;
                        if (gdSocialNetworks == null)
                            gdSocialNetworks = InformationHelper.generateHashMapForCheckBoxes(new SocialNetwork(context));
                        builder.items(gdSocialNetworks.items);
                        multiKey = "socialNetwork";
                }

                // The callback reads multiKey, so it is copied into a final local for the
                // anonymous class.
                final String multiChoiceKey = multiKey;
                builder.itemsCallbackMultiChoice(selectedItems, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] viewIds, CharSequence[] textItems) {
                        String viewText = null;

                        Integer[] values = new Integer[0];
                        // Each branch compares the new checked positions with the stored ones. It
                        // stores them, maps them to record ids through gd*.ids, and builds the row
                        // text from those ids.
                        switch (multiChoiceKey) {
                            case "newspaperType":
                                // An unchanged selection returns at once and leaves params and the
                                // row untouched.
                                if (Utils.compareArrays(selectedNewsPaper, viewIds)) return false;
                                selectedNewsPaper = viewIds;
                                values = InformationHelper.getRealValueOfCheckboxes(gdNewsPaper.ids, viewIds);
                                viewText = arrayIdToString(new NewsPaper(getContext()), values);
                                break;
                            case "eNewspaperType":
                                if (Utils.compareArrays(selectedENewsPaper, viewIds)) return false;
                                selectedENewsPaper = viewIds;
                                values = InformationHelper.getRealValueOfCheckboxes(gdENewsPaper.ids, viewIds);
                                viewText = arrayIdToString(new ENewsPaper(getContext()), values);
                                break;
                            case "socialNetwork":
                                if (Utils.compareArrays(selectedSocialNetworks, viewIds)) return false;
                                selectedSocialNetworks = viewIds;
                                values = InformationHelper.getRealValueOfCheckboxes(gdSocialNetworks.ids, viewIds);
                                viewText = arrayIdToString(new SocialNetwork(getContext()), values);
                                break;
                        }

                        focusingView.setText (viewText);
                        // Ids are sent as one string joined by "|". For example, ids 3 and 7
                        // become "3|7" and no ids become an empty string.
                        params.put(multiChoiceKey, Utils.implode(values, "|"));
                        updateRecyclerViewData(multiChoiceKey, viewText, position);
                        return false;
                    }
                });
            break;

            case 7:
                if (position == 10) {
                    // A fresh layout is inflated on every opening, and the fields below are
                    // rebound to its views.
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_family_member, null);
                    spouse = contentView.findViewById(R.id.info_spouse);
                    father_mother = contentView.findViewById(R.id.info_parents);
                    grandparent = contentView.findViewById(R.id.info_grandparents);
                    children = contentView.findViewById(R.id.info_children);
                    grandson = contentView.findViewById(R.id.info_grandsons);
                    other_person = contentView.findViewById(R.id.info_other);

                    til_spouse = contentView.findViewById(R.id.til_spouse);
                    til_father_mother = contentView.findViewById(R.id.til_parents);
                    til_grandparent = contentView.findViewById(R.id.til_grandparents);
                    til_children = contentView.findViewById(R.id.til_children);
                    til_grandson = contentView.findViewById(R.id.til_grandsons);
                    til_other_person = contentView.findViewById(R.id.til_other);

                    // The watcher is attached before the values are set, so the setText calls
                    // below run each field through validation and set the error flags from the
                    // loaded counts.
                    spouse.addTextChangedListener(generalFamilyInfoTextWatcher);
                    father_mother.addTextChangedListener(generalFamilyInfoTextWatcher);
                    grandparent.addTextChangedListener(generalFamilyInfoTextWatcher);
                    children.addTextChangedListener(generalFamilyInfoTextWatcher);
                    grandson.addTextChangedListener(generalFamilyInfoTextWatcher);
                    other_person.addTextChangedListener(generalFamilyInfoTextWatcher);

                    spouse.setText(String.valueOf(selectedSpouse));
                    father_mother.setText(String.valueOf(selectedParents));
                    grandparent.setText(String.valueOf(selectedGrandparent));
                    children.setText(String.valueOf(numberOfChildren));
                    grandson.setText(String.valueOf(selectedGrandson));
                    other_person.setText(String.valueOf(selectedOther));

                    builder.customView(contentView, true);

                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            int _spouse = 0;
                            int _parents = 0;
                            int _grandparent = 0;
                            int _children = 0;
                            int _grandson = 0;
                            int _other = 0;

                            // An empty field counts as 0.
                            if(!spouse.getText().toString().isEmpty()) _spouse = Integer.parseInt(spouse.getText().toString());
                            if(!father_mother.getText().toString().isEmpty()) _parents = Integer.parseInt(father_mother.getText().toString());
                            if(!grandparent.getText().toString().isEmpty()) _grandparent = Integer.parseInt(grandparent.getText().toString());
                            if(!children.getText().toString().isEmpty()) _children = Integer.parseInt(children.getText().toString());
                            if(!grandson.getText().toString().isEmpty()) _grandson = Integer.parseInt(grandson.getText().toString());
                            if(!other_person.getText().toString().isEmpty()) _other = Integer.parseInt(other_person.getText().toString());

                            // Marks a change in the number of children only, since that is the
                            // value the birthday dialog depends on.
                            boolean _modified = false;
                            if (_spouse != selectedSpouse) {
                                selectedSpouse = _spouse;
                                params.put("spouse", String.valueOf(selectedSpouse));
                            }
                            if (_parents != selectedParents) {
                                selectedParents = _parents;
                                params.put("father_mother", String.valueOf(selectedParents));
                            }
                            if (_grandparent != selectedGrandparent) {
                                selectedGrandparent = _grandparent;
                                params.put("grandparent", String.valueOf(selectedGrandparent));
                            }
                            // Clamped to 0-5, the same limits the TextWatcher applies while
                            // typing.
                            if (_children > 5) _children = 5;
                            if (_children < 0) _children = 0;
                            if (_children != numberOfChildren) {
                                _modified = true;
                                numberOfChildren = _children;
                                params.put("children", String.valueOf(numberOfChildren));
                            }
                            if (_grandson != selectedGrandson) {
                                selectedGrandson = _grandson;
                                params.put("grandson", String.valueOf(selectedGrandson));
                            }
                            if (_other != selectedOther) {
                                selectedOther = _other;
                                params.put("other_person", String.valueOf(selectedOther));
                            }

                            // params may already be non-empty from earlier edits, so the row text
                            // is also refreshed when nothing in this dialog changed.
                            if (params.size() > 0) {
                                String viewText = generateFamilyMemberString(_spouse, _parents, _grandparent, _children, _grandson, _other);
                                focusingView.setText (viewText);
                                updateRecyclerViewData("familyMember", viewText, position);

                                // A new child count opens the birthday dialog at once, so
                                // birthdays and genders can be entered for the new number.
                                if (_modified)
                                    detailChildrenBirthday();
                            }
                        }
                    });
                }
                else if (position == 15) {
                    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_view_personal_assets, null);
                    // Final locals so the positive callback can read the three fields.
                    final TextView txtCar = contentView.findViewById(R.id.info_number_car);
                    final TextView txtMotor = contentView.findViewById(R.id.info_number_motor);
                    final TextView txtComputer = contentView.findViewById(R.id.info_number_computer);

                    txtCar.setText(String.valueOf(selectedNumberCar));
                    txtMotor.setText(String.valueOf(selectedNumberBike));
                    txtComputer.setText(String.valueOf(selectedNumberComputer));

                    builder.customView(contentView, true);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // As in the family dialog, an empty field counts as 0.
                            int _number_car = txtCar.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtCar.getText().toString());
                            int _number_bike = txtMotor.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtMotor.getText().toString());
                            int _number_computer = txtComputer.getText().toString().isEmpty() ? 0 : Integer.parseInt(txtComputer.getText().toString());

                            // Only counts that differ from the stored ones go into params.
                            if (_number_car != selectedNumberCar) {
                                selectedNumberCar = _number_car;
                                params.put("numberCar", String.valueOf(_number_car));
                            }
                            if (_number_bike != selectedNumberBike) {
                                selectedNumberBike = _number_bike;
                                params.put("numberBike", String.valueOf(_number_bike));
                            }
                            if (_number_computer != selectedNumberComputer) {
                                selectedNumberComputer = _number_computer;
                                params.put("numberComputer", String.valueOf(_number_computer));
                            }

                            if (params.size() > 0) {
                                String viewText = generateAssetsString(_number_car, _number_bike, _number_computer);
                                focusingView.setText (viewText);
                                updateRecyclerViewData("number_assets", viewText, position);
                            }

                            // The warning is shown after the values have already been stored and
                            // queued, so counts over 10 are still sent.
                            if (_number_car > 10 || _number_bike > 10 || _number_computer > 10) {
                                Utils.createSnackBar(view, R.string.error_assets).show();
                            }
                        }
                    });
                }
        }

        MaterialDialog materialDialog = builder.build();
        // Captured before showing so the family TextWatcher can enable or disable this dialog's
        // confirm button.
        this.positiveButton = materialDialog.getActionButton (DialogAction.POSITIVE);
        materialDialog.show();
    }

    /**
     * Shared by all six family fields. It validates the field that changed, sets that field's
     * error flag and message, and then recomputes whether the dialog's confirm button is enabled.
     */
    private final TextWatcher generalFamilyInfoTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The watcher does not receive the view, so it finds the field by comparing the hash
            // of the changed text with the hash of each field's current text, in the order written
            // below.
            int changedTextHash = charSequence.hashCode();
            int tmpNumber = 0;
            // An empty field parses as 0 for the range checks. Emptiness is then handled
            // separately as an error.
            if(!charSequence.toString().isEmpty()) tmpNumber = Integer.parseInt(charSequence.toString());

            if(changedTextHash == spouse.getText().hashCode()){
                // For stored marital status ids 0, 3 and 4, only a spouse count of 0 is accepted.
                // For other ids, the count must pass Validate.isValidMax with limit 1.
                if(Arrays.asList("0", "3", "4").contains(String.valueOf(selectedMarriedStatus))){
                    if(tmpNumber != 0){
                        error_spouse = true;
                        til_spouse.setError(getContext().getString(R.string.error_not_reasonable));
                    }
                    else {
                        if(!charSequence.toString().isEmpty()) {
                            error_spouse = false;
                            til_spouse.setError(null);
                        }
                        else {
                            error_spouse = true;
                            // A single space gives the field an error state without visible text,
                            // so an empty field disables the confirm button quietly.
                            til_spouse.setError(" ");
                        }
                    }
                }
                else {
                    if(!Validate.isValidMax(tmpNumber, 1)){
                        error_spouse = true;
                        til_spouse.setError(getContext().getString(R.string.error_not_reasonable));
                    }
                    else {
                        if(!charSequence.toString().isEmpty()) {
                            error_spouse = false;
                            til_spouse.setError(null);
                        }
                        else {
                            error_spouse = true;
                            til_spouse.setError(" ");
                        }
                    }
                }
                checkValidFamilyInfo();
            }
            else if(changedTextHash == father_mother.getText().hashCode()){
                // Parents are limited through Validate.isValidMax with limit 4.
                if(!Validate.isValidMax(tmpNumber, 4)){
                    error_father_mother = true;
                    til_father_mother.setError(getContext().getString(R.string.error_not_reasonable));
                }
                else {
                    if(!charSequence.toString().isEmpty()) {
                        error_father_mother = false;
                        til_father_mother.setError(null);
                    }
                    else {
                        error_father_mother = true;
                        til_father_mother.setError(" ");
                    }
                }

                checkValidFamilyInfo();
            }
            else if(changedTextHash == grandparent.getText().hashCode()){
                // Grandparents are limited through Validate.isValidMax with limit 8.
                if(!Validate.isValidMax(tmpNumber, 8)){
                    error_grandparent = true;
                    til_grandparent.setError(getContext().getString(R.string.error_not_reasonable));
                }
                else {
                    if(!charSequence.toString().isEmpty()) {
                        error_grandparent = false;
                        til_grandparent.setError(null);
                    }
                    else {
                        error_grandparent = true;
                        til_grandparent.setError(" ");
                    }
                }

                checkValidFamilyInfo();
            }
            else if(changedTextHash == children.getText().hashCode()){
                // Children are checked only for emptiness here. Values over 5 or under 0 are
                // rewritten in the field instead of being flagged.
                if(!charSequence.toString().isEmpty()) {
                    error_children = false;
                    til_children.setError(null);

                    // Rewriting the text fires this watcher again with "5", which passes.
                    if (Integer.parseInt(charSequence.toString()) > 5)
                        children.setText("5");
                    if (Integer.parseInt(charSequence.toString()) < 0)
                        children.setText("0");
                }
                else {
                    error_children = true;
                    til_children.setError(" ");
                }

                checkValidFamilyInfo();
            }
            else if(changedTextHash == grandson.getText().hashCode()){
                // Grandchildren and other persons are checked only for emptiness.
                if(!charSequence.toString().isEmpty()) {
                    error_grandson = false;
                    til_grandson.setError(null);
                }
                else {
                    error_grandson = true;
                    til_grandson.setError(" ");
                }

                checkValidFamilyInfo();
            }
            else if(changedTextHash == other_person.getText().hashCode()){
                if(!charSequence.toString().isEmpty()) {
                    error_other_person = false;
                    til_other_person.setError(null);
                }
                else {
                    error_other_person = true;
                    til_other_person.setError(" ");
                }

                checkValidFamilyInfo();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    /**
     * Does nothing until a dialog has been shown and its positive button captured.
     */
    private void checkValidFamilyInfo(){
        if(this.positiveButton == null) return;

        this.positiveButton.setEnabled(!error_spouse && !error_father_mother && !error_grandparent && !error_children && !error_grandson && !error_other_person);
    }

    /**
     * Stores a lookup record under its key and passes both maps to the adapter along with the
     * changed position.
     */
    private void updateRecyclerViewData(String question, JsonKeyValue value, int position){
        data.put(question, value);
        infoAdapter.setData(data, strData, position);
    }

    /**
     * Same as above for display text, which goes to strData.
     */
    private void updateRecyclerViewData(String question, String value, int position){
        strData.put(question, value);
        infoAdapter.setData(data, strData, position);
    }

    /**
     * Fetches the profile once and fills the selected* fields, the children lists, the checkbox
     * selections and both adapter maps. It then hands the maps to the adapter and hides the
     * loading view.
     */
    private void getUserBasicInfo(){
        Requestor.get("https://survey-panel.example/public/api/user/change-information", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Context context = getContext();
                // The address arrives as HTML-escaped text and is turned into plain text for
                // display and editing.
                String detailAddress = Html.fromHtml(result.optString("detailAddress"), Html.FROM_HTML_MODE_LEGACY).toString();
                String timeUseInternet = result.optString("timeUseInternet");

                // optInt gives 0 for missing or non-numeric fields, so an absent answer becomes id
                // 0.
                int duty = result.optInt("Duty");
                int isMarried = result.optInt("isMarried");
                int studyLevel = result.optInt("studyLevel");
                int career = result.optInt("Career");
                int occupation = result.optInt("Occupation");
                int provinceId = result.optInt("Province");
                int countyId = result.optInt("County");
                int wardId = result.optInt("Ward");
                int homeModel = result.optInt("homeModel");
                int ownIncome = result.optInt("ownIncome");
                int incomeOfFamily = result.optInt("incomeOfFamily");

                // has more items (Object)
                JSONArray newspaperType = result.optJSONArray("newspaperType");
                JSONArray eNewspaperType = result.optJSONArray("eNewspaperType");
                JSONArray socialNetwork = result.optJSONArray("socialNetwork");
                // A list missing from the response reads as an empty one.
                if (newspaperType == null) newspaperType = new JSONArray();
                if (eNewspaperType == null) eNewspaperType = new JSONArray();
                if (socialNetwork == null) socialNetwork = new JSONArray();

                selectedDuty = duty;
                // Kept as sent and parsed later as yyyy-MM-dd when children's birthdays are
                // checked.
                selectedBirthday = result.optString("Birthday");
                selectedMarriedStatus = result.optInt("isMarried");
                selectedSpouse = result.optInt("spouse");
                selectedParents = result.optInt("father_mother");
                selectedGrandparent = result.optInt("grandparent");
                numberOfChildren = result.optInt("children");
                // childrenData stays null when the field is missing or is not an array.
                JSONArray childrenData = null;
                try {
                    childrenData = result.getJSONArray("childrenData");
                } catch (JSONException e) {
                }
                selectedGrandson = result.optInt("grandson");
                selectedOther = result.optInt("other_person");
                selectedNumberCar = result.optInt("numberCar");
                selectedNumberComputer = result.optInt("numberComputer");
                selectedNumberBike = result.optInt("numberBike");

                selectedCareer = career;
                selectedProvince = provinceId;
                selectedCounty = countyId;
                selectedWard = wardId;
                selectedStudyLevel = studyLevel;

                selectedIndividualIncome = ownIncome;

                // The row text is composed from the counts. The counts themselves are sent
                // separately through params when edited.
                String familyMember = generateFamilyMemberString(selectedSpouse,
                        selectedParents, selectedGrandparent, numberOfChildren, selectedGrandson, selectedOther);

                // Fills the children lists from the response and queues them as params right away.
                if (childrenData != null && childrenData.length() > 0) {
                    try {
                        for (int i = 0; i < childrenData.length(); i++) {
                            JSONObject data = childrenData.getJSONObject(i);
                            childrenBirthday.add(data.getString("DateOfBirth"));
                            childrenGender.add(data.getInt("Gender"));
                        }

                        // Called while birthdays are still in the server's yyyy-MM-dd form, so the
                        // queued childBirthday_ params keep that form.
                        updateChildParam(childrenBirthday, childrenGender);
                    }
                    catch(Exception e){
                        Log.d("TAG", "On Exception: "+e.getMessage());
                    }
                }

                //Convert childBirthday to dd/mm/yyyy
                for (int i = 0; i < childrenBirthday.size(); i++){
                    if (childrenBirthday.get(i) != ""){
                        try {
                            Calendar calendar = Utils.stringToCalendar(childrenBirthday.get(i), "yyyy-MM-dd");
                            // Example: "2010-03-05" becomes "5/3/2010", with no zero padding. A
                            // string that fails to parse is left as it is.
                            childrenBirthday.set(i, calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));

                        } catch (ParseException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }

                // Display text for the assets row. The counts are sent only when the assets dialog
                // changes them.
                String assetsNumber = generateAssetsString(selectedNumberCar, selectedNumberBike, selectedNumberComputer);

                // Record ids are turned into display names joined by " | ". Ids with no record are
                // skipped.
                String newspaperTypeTxt = arrayIdToString(new NewsPaper(context), newspaperType);
                String eNewspaperTypeTxt = arrayIdToString(new ENewsPaper(context), eNewspaperType);
                String socialNetworkTxt = arrayIdToString(new SocialNetwork(context), socialNetwork);

                // generate new values
                if (gdNewsPaper == null)
                    gdNewsPaper = InformationHelper.generateHashMapForCheckBoxes(new NewsPaper(context));
                // Built here so the stored record ids can be turned into checkbox positions below.
                if (gdENewsPaper == null)
                    gdENewsPaper = InformationHelper.generateHashMapForCheckBoxes(new ENewsPaper(context));
                if (gdSocialNetworks == null)
                    gdSocialNetworks = InformationHelper.generateHashMapForCheckBoxes(new SocialNetwork(context));

                // selected value in multiplechoice dialog
                selectedNewsPaper = InformationHelper.realValueToIndex(gdNewsPaper.ids, newspaperType);
                // Positions in the checkbox lists, used to preselect the multi-choice dialogs.
                selectedENewsPaper = InformationHelper.realValueToIndex(gdENewsPaper.ids, eNewspaperType);
                selectedSocialNetworks = InformationHelper.realValueToIndex(gdSocialNetworks.ids, socialNetwork);

                // These keys match the keys handleEditDataInput writes, so later edits replace
                // these entries.
                strData.put("detailAddress", detailAddress);

                strData.put("newspaperType", newspaperTypeTxt);
                strData.put("eNewspaperType", eNewspaperTypeTxt);
                strData.put("socialNetwork", socialNetworkTxt);

                strData.put("familyMember", familyMember);
                strData.put("number_assets", assetsNumber);
                strData.put("timeUseInternet", timeUseInternet);

                MaritalStatus maritalModel = new MaritalStatus(context);
                IndividualPosition individualPosition = new IndividualPosition(context);
                Career careerModel = new Career(context);
                Province provinceModel = new Province(context);
                County countyModel = new County(context);
                Ward wardModel = new Ward(context);
                FamilyIncome familyIncomeModel = new FamilyIncome(context);
                IndividualIncome individualIncomeModel = new IndividualIncome(context);
                Occupation occupationModel = new Occupation(context);
                HomeModel homeModelModel = new HomeModel(context);
                StudyLevel studyLevelModel = new StudyLevel(context);

                // Each loaded id is looked up as the record whose text the adapter shows.
                JsonKeyValue maritalStatus = maritalModel.getData(isMarried);
                JsonKeyValue dutyModel = individualPosition.getData(duty);
                JsonKeyValue careerRecord = careerModel.getData(career);
                JsonKeyValue provinceRecord = provinceModel.getData(provinceId);
                JsonKeyValue countyRecord = countyModel.getData(countyId);
                JsonKeyValue wardRecord = wardModel.getData(wardId);
                JsonKeyValue incomeOfFamilyModel = familyIncomeModel.getData(incomeOfFamily);
                JsonKeyValue ownIncomeModel = individualIncomeModel.getData(ownIncome);
                JsonKeyValue occupationRecord = occupationModel.getData(occupation);
                JsonKeyValue homeModelRecord = homeModelModel.getData(homeModel);
                JsonKeyValue studyLevelRecord = studyLevelModel.getData(studyLevel);

                // update adapter data
                data.put("married", maritalStatus);
                // Keys shared with the single-choice dialog, so a later choice replaces the loaded
                // record.
                data.put("province", provinceRecord);
                data.put("county", countyRecord);
                data.put("ward", wardRecord);
                data.put("duty", dutyModel);
                data.put("career", careerRecord);
                data.put("occupation", occupationRecord);
                data.put("incomeOfFamily", incomeOfFamilyModel);
                data.put("ownIncome", ownIncomeModel);
                data.put("homeModel", homeModelRecord);
                data.put("studyLevel", studyLevelRecord);
                // The full refresh overload, with no position, is used for the first fill.
                infoAdapter.setData(data, strData);

                // hide spinner and loaded
                loadingSpinner.loaded();
                // Cleared so the spinner is shown only once. The error handler below does the
                // same.
                loadingSpinner = null;
            }

            @Override
            public void onError(VolleyError ex) {
                // On failure the list is shown with whatever data it holds.
                loadingSpinner.loaded();
                loadingSpinner = null;
            }
        });
    }

    /**
     * Builds one date field and one male/female radio group per child for numberOfChildren children.
     * Birthdays are committed to params, and kept for the next opening, only when the dialog is
     * confirmed. The gender list is updated live on every radio change.
     */
    private void detailChildrenBirthday(){
        // The row layout is filled in code, with one date field and one radio group per child.
        View contentView = View.inflate(getContext(), R.layout.fragment_popup_children_birthday, null);
        final LinearLayout layoutChildBirthday = (LinearLayout) contentView.findViewById(R.id.layout_children_birthday);
        // Sized to the current count. The positive callback reads the date fields from this array.
        EditText[] childBirthday = new EditText[numberOfChildren];
        RadioGroup[] childGender = new RadioGroup[numberOfChildren];

        // Copy birthday in case of click cancel
        ArrayList<String> tempChildrenBirthday = new ArrayList<>();
        // Keeps at most numberOfChildren birthdays. Example: with 3 stored and a count of 2, the
        // copy holds the first two.
        for (int i = 0; i < childrenBirthday.size(); i++)
        {
            if (i < numberOfChildren) {
                tempChildrenBirthday.add(childrenBirthday.get(i));
            }
        }
        // Genders past the count are dropped as well.
        if (childrenGender.size() > numberOfChildren) childrenGender.subList(numberOfChildren, childrenGender.size()).clear();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no children, only a notice is shown, and confirming the dialog sends nothing new.
        if (numberOfChildren == 0) {
            TextView textView = new TextView(getContext());
            textView.setText(R.string.notice_no_kids);
            textView.setTextColor(Utils.getColor(getContext(), R.color.colorSecondaryText));
            layoutChildBirthday.addView(textView);
        }

        for(int i = 0; i < numberOfChildren; i++) {
            TextInputLayout textInputLayout = new TextInputLayout(getContext());

            TextInputEditText editText = new TextInputEditText(getContext());

            if (childrenBirthday != null && i < childrenBirthday.size()) {
                tempChildrenBirthday.set(i, childrenBirthday.get(i));
            }

            editText.setId(View.generateViewId());
            textInputLayout.setId(View.generateViewId());
            try {
                // A child with no stored birthday gets an empty field, because the index lookup
                // throws and is caught.
                editText.setText(childrenBirthday.get(i));

            } catch (Exception ex) {
                editText.setText("");
            }
            editText.setHint(getString(R.string.notice_info_update_children_birthday_hint) + " " + (i+1));
            editText.setTextSize(16);
            editText.setMaxLines(1);
            editText.setLayoutParams(layoutParams);
            // The field cannot take typed input. A tap opens the date picker, which writes the
            // chosen date into the field.
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.birthdayBuilder(getContext(), editText, 2000, 0, 18).show();
                }
            });

            childBirthday[i] = editText;

            textInputLayout.setLayoutParams(layoutParams);
            textInputLayout.setHintAnimationEnabled(true);
            textInputLayout.addView(editText);

            layoutChildBirthday.addView(textInputLayout);

            LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RadioGroup radioGroup = new RadioGroup(getContext());
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);

            RadioButton radBtnMale = new RadioButton(getContext());
            radBtnMale.setLayoutParams(radioButtonParams);
            radBtnMale.setText(R.string.gender_male);
            radBtnMale.setId(View.generateViewId());

            RadioButton radBtnFemale = new RadioButton(getContext());
            radBtnFemale.setLayoutParams(radioButtonParams);
            radBtnFemale.setText(R.string.gender_female);
            radBtnFemale.setId(View.generateViewId());

            // Gender 0 checks the first button and gender 1 the second. Any other value, or no
            // entry, leaves both unchecked.
            int checkedId = -1;
            int gender_check = -1;
            try {
                gender_check = childrenGender.get(i);
            } catch (Exception ex) {gender_check = -1;}

            switch (gender_check) {
                case 0:
                    checkedId = radBtnMale.getId();
                    break;
                case 1:
                    checkedId = radBtnFemale.getId();
                    break;
                default:
                    checkedId = -1;
            }

            // Add it to RadioGroup
            radioGroup.addView(radBtnMale);
            radioGroup.addView(radBtnFemale);
            radioGroup.check(radioGroup.getCheckedRadioButtonId());
            if (checkedId != -1) {
                radioGroup.check(checkedId);
            }

            final int finalI = i;
            // Gender changes are written to childrenGender straight away, not when the dialog is
            // confirmed.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = group.findViewById(checkedId);

                    int genderValue;
                    if ( null != radioButton ){
                        // Matches the checked button's label text against two fixed labels: the
                        // first gives 0, the second gives 1, and anything else gives -1.
                        switch (radioButton.getText().toString()) {
                            case "Nam":
                                genderValue = 0;
                                break;
                            case "Nữ":
                                genderValue = 1;
                                break;
                            default:
                                genderValue = -1;
                                break;
                        }

                       // Earlier children without a gender yet are held at -1, so the gender
                       // lands at this child's position; updateChildParam rejects a -1.
                       while (childrenGender.size() < finalI) childrenGender.add(-1);
                       // Example: with the list empty, picking for the third child (finalI 2) pads
                       // it to [-1, -1] and then appends, so the gender lands at index 2.
                       if (childrenGender != null && finalI < childrenGender.size()) {
                           childrenGender.set(finalI, genderValue);
                       }
                       else {
                           childrenGender.add(genderValue);
                       }
                    }
                }
            });

            childGender[i] = radioGroup;
            layoutChildBirthday.addView(radioGroup);
        }

        // The field holds the truncated copy from this point on, so cancelling still drops
        // birthdays beyond the current count.
        childrenBirthday = tempChildrenBirthday;

        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .customView(contentView, true)
                .title(R.string.btn_children_birthday)
                .negativeText(R.string.title_cancel)
                .positiveText(R.string.title_choose)
                .negativeColor(Utils.getColor(getContext(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getContext(), R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Reads every date field in order, empty ones included. updateChildParam
                        // rejects an empty birthday.
                        ArrayList<String> childBirthdayArray = new ArrayList<String>();
                        for (int i = 0; i < childBirthday.length; i++){
                            childBirthdayArray.add(childBirthday[i].getText().toString());
                        }
                        childrenBirthday = childBirthdayArray;

                        // childrenGender is passed as a whole, so it must hold exactly numberOfChildren
                        // entries for the save to go through.
                        updateChildParam(childBirthdayArray, childrenGender);
                    }
                }).build();

        dialog.show();
    }

    /**
     * Checks each child's birthday and gender and queues them as childBirthday_n and childGender_n
     * (n starting at 1) plus isChild. Any failure shows a snackbar and stops.
     */
    private void updateChildParam (ArrayList<String> childBirthday, ArrayList<Integer> childGender) {
        // Entries left from a larger count are dropped.
        for (int i = numberOfChildren + 1; params.containsKey("childBirthday_" + i); i++) {
            params.remove("childBirthday_" + i);
            params.remove("childGender_" + i);
        }
        // With no children, nothing more is queued.
        if (numberOfChildren == 0)
            return;

        if (numberOfChildren > 5) numberOfChildren = 5;
        if (numberOfChildren < 0) numberOfChildren = 0;

        // Every child needs a chosen gender, and the list length must equal the count.
        if (childGender.size () != numberOfChildren || childGender.contains(-1)) {
            Utils.createSnackBar(view, R.string.notice_info_update_children_gender).show();
            return;
        }

        if (childGender.size () != numberOfChildren) {
            Utils.createSnackBar(view, R.string.notice_info_update_children_birthday).show();
            return;
        }

        // Entries are written child by child, so when a later child fails, the earlier ones are
        // already queued. updateInfo then blocks the save if any child's keys are missing.
        for (int i = 0; i < numberOfChildren; i++) {
            String birthday = childBirthday.get(i);
            Integer gender = childGender.get(i);

            if (birthday.equals("")) {
                Utils.createSnackBar(view, R.string.notice_info_update_children_birthday).show();
                return;
            }

            // The birthday is checked against the user's own birthday by compareChildrenBirthday.
            if (!compareChildrenBirthday(birthday, selectedBirthday)) {
                Utils.createSnackBar (view, R.string.error_not_reasonable).show ();
                return;
            }

            params.put("childBirthday_" + (i + 1), birthday);
            params.put("childGender_" + (i + 1), String.valueOf(gender));
        }

        // Written only after all children pass.
        params.put("isChild", Integer.toString (numberOfChildren));
    }

    /**
     * Adds the app marker and version code, refuses to post if the location or children entries
     * are incomplete, and then posts params. On success it refreshes the cached user info before
     * calling back.
     */
    private void updateInfo(HashMap<String, String> params, final JsonRequestCallback callback) {
        // Added to params on every attempt, so they stay in the map even when a check below stops
        // the save.
        params.put("app", "true");
        params.put("version_code", Integer.toString(BuildConfig.VERSION_CODE));

        // An empty county or ward comes from a province or county change that has not been
        // followed by a new choice.
        if (params.containsKey("county")) {
            if (params.get("county").isEmpty()) {
                Utils.createSnackBar(view, R.string.notice_info_update_county_ward).show();
                return;
            }
        }

        if (params.containsKey("ward")) {
            if (params.get("ward").isEmpty()) {
                Utils.createSnackBar(view, R.string.notice_info_update_ward).show();
                return;
            }
        }

        // Example: children "2" requires non-empty childBirthday_1, childGender_1, childBirthday_2
        // and childGender_2. Any missing key or empty value stops the save.
        if (params.containsKey("children")) {
            int totalChildren = Integer.parseInt(params.get("children"));

            Boolean allow = true;
            for (int i = 0; i < totalChildren; i++) {
                String key = "childBirthday_" + (i + 1);
                if (!params.containsKey(key)) {
                    allow = false;
                    break;
                }

                String value = params.get(key);
                if (value.isEmpty()) {
                    allow = false;
                    break;
                }

                key = "childGender_" + (i + 1);
                if (!params.containsKey(key)) {
                    allow = false;
                    break;
                }

                value = params.get(key);
                if (value.isEmpty()) {
                    allow = false;
                    break;
                }
            }

            if (!allow) {
                Utils.createSnackBar(view, R.string.message_invalid_child_val).show();
                return;
            }
        }

        Requestor.post("https://survey-panel.example/public/api/user/change-information", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonInput) {
                Utils.GATracker(mFirebaseAnalytics, "profile", "update");

                // A missing or non-boolean "success" leaves this false.
                Boolean success = false;
                try {
                    success = jsonInput.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On failure, the server's data.message is shown when present. Otherwise no
                // message is shown.
                if(!Utils.contains(jsonInput, "success") || !success){
                    try {
                        JSONObject data = jsonInput.getJSONObject("data");

                        if(Utils.contains(data, "message")){
                            String message = data.getString("message");
                            Utils.createSnackBar(view, message).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                else //if success -> show similar normal update success
                    Utils.createSnackBar(view, R.string.message_updated).show();

                // Fetches the user info again with a TTL of -1 and calls the caller's callback
                // only once that fetch succeeds.
                if (success) {
                    // delete dirty
                    MyApplication.getMeApiInfoWithTTL(getContext(), -1L, new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(VolleyError ex) {
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError ex) {
                Utils.createSnackBar(view, R.string.error_cannot_update_profile).show();
            }
        });
    }

    /**
     * Accepts a child birthday only if all three Validate.compareMinAge checks pass: child against
     * parent with 18, child against parent with 0, and today against the child with 0. A date that
     * stringToDate cannot parse makes it return false.
     */
    public boolean compareChildrenBirthday(String date, String parentDate) {
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");

        // Dates in yyyy-MM-dd form are turned into dd/MM/yyyy. A date that does not parse, such as
        // one already in d/M/yyyy form, is passed on unchanged.
        try{
            Date _parentDate = originalFormat.parse(parentDate);
            parentDate = targetFormat.format(_parentDate);
        } catch (ParseException exp){
            exp.printStackTrace();
        }

        try{
            Date _date = originalFormat.parse(date);
            date = targetFormat.format(_date);
        } catch (ParseException exp){
            exp.printStackTrace();
        }

        try {
            //Check parent 18
            if (!Validate.compareMinAge(Utils.stringToDate(date, null), Utils.stringToDate(parentDate, null), 18))
                return false;

            if (!Validate.compareMinAge (Utils.stringToDate (date, null), Utils.stringToDate (parentDate, null), 0))
                return false;

            if (!Validate.compareMinAge (new Date (), Utils.stringToDate (date, null), 0))
                return false;

            return true;

        } catch (ParseException e) {
            e.printStackTrace ();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }

    /**
     * Turns a JSON array of record ids into their display names joined by " | ". An entry that is
     * not an int, or an id with no record, is skipped.
     */
    private String arrayIdToString(JsonDataParser jsonDataParser, JSONArray values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int j = 0; j < values.length(); j++) {
            int id = -1;
            try {
                id = values.getInt(j);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // As in the Integer[] overload, ids with no record are skipped.
            if (id != -1 && jsonDataParser.getData(id) != null) {
                stringBuilder.append(jsonDataParser.getData(id).getValue()).append(" | ");
            }
        }

        if(stringBuilder.length() > 0){
            // Drops the trailing separator. For example, "A | B | " becomes "A | B". An empty
            // builder stays "".
            stringBuilder.replace(stringBuilder.length() - 3, stringBuilder.length(), "");
        }

        return stringBuilder.toString();
    }

    /**
     * Same as above for an Integer array of ids.
     */
    private String arrayIdToString(JsonDataParser jsonDataParser, Integer[] values) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i : values) {
            JsonKeyValue jsonKeyValue = jsonDataParser.getData(i);

            if (jsonKeyValue != null) {
                stringBuilder.append(jsonKeyValue.getValue()).append(" | ");
            }
        }

        if(stringBuilder.length() > 0){
            stringBuilder.replace(stringBuilder.length() - 3, stringBuilder.length(), "");
        }

        return stringBuilder.toString();
    }

    /**
     * Labelled counts in a fixed order (spouse, parents, grandparents, children, grandchildren,
     * other), each pair joined by " | ". The result is display text only.
     */
    private String generateFamilyMemberString (int spouse, int parents, int grandparent, int children,
                                               int grandson, int other) {

        return "Vợ chồng: " + spouse + " | Cha mẹ: " + parents + " | Ông bà: " +
                grandparent + " | Con: " + children + " | Cháu: " + grandson +
                " | Khác: " + other;
    }

    /**
     * Labelled car, motorbike and computer counts joined by " | ", for display only.
     */
    private String generateAssetsString (int numberCar, int numberBike, int numberComputer) {
        return "Ôtô: " + numberCar + " | Xe máy: " + numberBike + " | Máy tính: " + numberComputer;
    }

    /**
     * Year-only variant. new Date(year - 1900, 1, 1) is February 1 of that year, because
     * java.util.Date months start at 0. That date must pass compareMinAge against the parent with
     * 10 and 0, and today must pass against it with 0.
     */
    public boolean compareChildrenBirthday(int year, String parentDate) {
        try {
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");

            Date _parentDate = originalFormat.parse(parentDate);
            parentDate = targetFormat.format(_parentDate);

        //Check parent at least 10 years older
        if (!Validate.compareMinAge(new Date (year - 1900, 1, 1), Utils.stringToDate(parentDate, null), 10))
            return false;

        if (!Validate.compareMinAge (new Date (year - 1900, 1, 1), Utils.stringToDate (parentDate, null), 0))
            return false;

        if (!Validate.compareMinAge (new Date (), new Date (year - 1900, 1, 1), 0))
            return false;

        return true;

        } catch (ParseException e) {
            e.printStackTrace ();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return false;
    }
}
