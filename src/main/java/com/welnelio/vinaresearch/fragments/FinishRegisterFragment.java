/*
 * Drives the screen where a user completes registration: it collects account, personal, household
 * and media-use answers and posts them to the server. At view creation it loads option lists into
 * label-to-id maps and spinner adapters, builds the marital-status radio buttons, and wires
 * listeners that fill in dependent state (career, province, children's birth-year fields,
 * multi-choice selections). The action bar's save button runs checkInputsValid and then submit.
 * Submit reads the widgets, the selected-index arrays and the dynamic children inputs, turns
 * labels into ids through the maps, and sends one form-parameter map. The server's reply then
 * decides between leaving the screen and showing an error at the top.
 */
package com.welnelio.vinaresearch.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.database.Career;
import com.welnelio.vinaresearch.database.DBUtils;
import com.welnelio.vinaresearch.database.ENewsPaper;
import com.welnelio.vinaresearch.database.FamilyIncome;
import com.welnelio.vinaresearch.database.IndividualIncome;
import com.welnelio.vinaresearch.database.IndividualPosition;
import com.welnelio.vinaresearch.database.JsonDataParser;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.database.MaritalStatus;
import com.welnelio.vinaresearch.database.NewsPaper;
import com.welnelio.vinaresearch.database.Occupation;
import com.welnelio.vinaresearch.database.Province;
import com.welnelio.vinaresearch.database.SocialNetwork;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.InformationHelper;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.GeneratedData;
import com.welnelio.vinaresearch.pojo.GeneratedDataCheckBoxes;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the widgets found in onCreateView plus the state that the listeners write and submit
 * reads. The maps and selection arrays below are therefore shared between the setup code, the
 * dialogs and the request builder.
 */
public class FinishRegisterFragment extends Fragment {
    /**
     * Each map goes from the displayed label to the numeric id sent to the server. LinkedHashMap
     * keeps entries in the same order as the matching items array. setupMaterialSpinners replaces
     * these empty placeholders with maps built from the data parsers.
     */
    LinkedHashMap<String, Integer> hsmPosition = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmCareer = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmProvince = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmFamilyIncome = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmIndividualIncome = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmOccupation = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmNewsPaper = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmENewsPaper = new LinkedHashMap<>();
    LinkedHashMap<String, Integer> hsmSocialNetworks = new LinkedHashMap<>();
    /**
     * Indices into the matching items array that the user checked in a multi-choice dialog.
     * Because they start empty, the first dialog opens with nothing checked and submit sends none
     * of these lists until a choice is made.
     */
    Integer[] selectedNewsPaper = new Integer[]{};
    Integer[] selectedENewsPaper = new Integer[]{};
    Integer[] selectedSocialNetworks = new Integer[]{};
    Integer[] selectedSmartphoneType = new Integer[]{};
    Integer[] selectedCellphoneType = new Integer[]{};
    /**
     * Reused by submit to split the parsed birthday into year, month and day.
     */
    Calendar calendar = Calendar.getInstance();
    Dialog birthdayDialog;
    View mainView;
    TextView error, error_gender, error_married_status;
    MaterialSpinner spr_position, spr_career, spr_province, spr_homeModel, spr_timeUseInternet, spr_individualIncome;
    MaterialSpinner spr_familyIncome, spr_occupation, spr_studyLevel;
    ScrollView scrollView;
    Button btnShowMore;
    LinearLayout detailInformation;
    EditText txt_username, txt_fullname, txt_phonenumber, txt_password, txt_passwordConfirm, txt_birthday, txt_address,
            txt_spouse, txt_parents, txt_grandparents, txt_children, txt_grandsons, txt_other, txt_numberCar,
            txt_numberMotor, txt_numberComputer;
    TextInputLayout til_username, til_fullname, til_phonenumber, til_birthday, til_address, til_spouse, til_parents, til_grandparents,
            til_children, til_grandsons, til_other, til_numberCar, til_numberMotor, til_numberComputer;
    LinearLayout layout_childrenBirthday, grp_password;
    ArrayAdapter<String> adapterOccupation;
    RadioGroup grp_gender, grp_marriedStatus;
    String[] arrPosition, arrCareer, arrProvince, arrFamilyIncome, arrIndividualIncome, arrOccupation, arrStudyLevel, arrTimeUseInternet,
            arrSmartphoneType, arrNewsPaper, arrENewsPaper, arrSocialNetworks, arrHomeModel;
    TextView txt_newsPaper, txt_eNewsPaper, txt_socialNetworks;
    LinearLayout llt_newsPaper, llt_eNewsPaper, llt_socialNetworks;
    /**
     * Ids matched to the current spinner labels. A label missing from its map, such as a hint,
     * gives 0. A nonzero careerId is what enables the occupation spinner.
     */
    int provinceId, careerId;
    /**
     * One layout per generated child birth-year field. It stays null until a non-empty children
     * count is typed. checkInputsValid validates these fields and submit sends them as
     * childBirthDay_N.
     */
    TextInputLayout[] inputs;
    /**
     * Besides labels and maps, these carry the ids arrays that submit uses to turn the selected
     * indices back into server ids.
     */
    GeneratedDataCheckBoxes gdNewsPaper, gdENewsPaper, gdSocialNetworks, gdSmartphoneType;

    /**
     * Firebase
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FinishRegisterFragment() {
    }

    /**
     * Takes no arguments, so no argument bundle is attached.
     */
    public static FinishRegisterFragment newInstance() {
        return new FinishRegisterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        mainView = inflater.inflate(R.layout.fragment_finish_register, container, false);

        error = mainView.findViewById(R.id.error);
        error_gender = mainView.findViewById(R.id.error_gender);
        error_married_status = mainView.findViewById(R.id.error_married_status);
        btnShowMore = mainView.findViewById(R.id.btn_show_more);
        scrollView = mainView.findViewById(R.id.svw_finish_register);
        detailInformation = mainView.findViewById(R.id.detail_information);

        // Register
        txt_username = mainView.findViewById(R.id.info_username);
        txt_fullname = mainView.findViewById(R.id.info_fullname);
        txt_phonenumber = mainView.findViewById(R.id.info_phonenumber);
        grp_password = mainView.findViewById(R.id.info_passwordGroup);
        txt_password = mainView.findViewById(R.id.info_password);
        txt_passwordConfirm = mainView.findViewById(R.id.info_passwordConfirm);
        grp_gender = mainView.findViewById(R.id.info_gender);
        txt_birthday = mainView.findViewById(R.id.info_birthday);
        grp_marriedStatus = mainView.findViewById(R.id.info_married_status);
        spr_position = mainView.findViewById(R.id.position);
        spr_career = mainView.findViewById(R.id.career);
        spr_province = mainView.findViewById(R.id.province);
        spr_homeModel = mainView.findViewById(R.id.home_model);
        txt_address = mainView.findViewById(R.id.info_address);
        spr_familyIncome = mainView.findViewById(R.id.info_family_income);
        spr_individualIncome = mainView.findViewById(R.id.info_individualIncome);
        spr_occupation = mainView.findViewById(R.id.occupation);
        // Starts disabled and is enabled only once the career listener resolves a nonzero career
        // id.
        spr_occupation.setEnabled(false);
        spr_studyLevel = mainView.findViewById(R.id.study_level);
        spr_timeUseInternet = mainView.findViewById(R.id.info_time_use_internet);

        til_username = mainView.findViewById(R.id.til_info_username);
        til_fullname = mainView.findViewById(R.id.til_info_fullname);
        til_phonenumber = mainView.findViewById(R.id.til_info_phonenumber);
        til_birthday = mainView.findViewById(R.id.til_info_birthday);
        til_address = mainView.findViewById(R.id.til_info_address);
        til_spouse = mainView.findViewById(R.id.til_spouse);
        til_parents = mainView.findViewById(R.id.til_parents);
        til_grandparents = mainView.findViewById(R.id.til_grandparents);
        til_children = mainView.findViewById(R.id.til_children);
        til_grandsons = mainView.findViewById(R.id.til_grandsons);
        til_other = mainView.findViewById(R.id.til_other);
        til_numberCar = mainView.findViewById(R.id.til_number_car);
        til_numberMotor = mainView.findViewById(R.id.til_number_motor);
        til_numberComputer = mainView.findViewById(R.id.til_number_computer);
        layout_childrenBirthday = mainView.findViewById(R.id.layout_children_birthday_signup);

        // EditText
        txt_spouse = mainView.findViewById(R.id.info_spouse);
        txt_parents = mainView.findViewById(R.id.info_parents);
        txt_grandparents = mainView.findViewById(R.id.info_grandparents);
        txt_children = mainView.findViewById(R.id.info_children);
        txt_grandsons = mainView.findViewById(R.id.info_grandsons);
        txt_other = mainView.findViewById(R.id.info_other);
        txt_numberCar = mainView.findViewById(R.id.info_number_car);
        txt_numberMotor = mainView.findViewById(R.id.info_number_motor);
        txt_numberComputer = mainView.findViewById(R.id.info_number_computer);

        // TextView
        txt_newsPaper = mainView.findViewById(R.id.info_news_paper);
        txt_eNewsPaper = mainView.findViewById(R.id.info_e_news_paper);
        txt_socialNetworks = mainView.findViewById(R.id.info_social_networks);

        // LinearLayout
        llt_newsPaper = mainView.findViewById(R.id.frm_info_news_paper);
        llt_eNewsPaper = mainView.findViewById(R.id.frm_info_e_news_paper);
        llt_socialNetworks = mainView.findViewById(R.id.frm_info_social_networks);

        /**
         * Get the Firebase Analytics Instance
         */
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        // Must run before the setEventsForInputs calls below. Those calls capture arrNewsPaper,
        // arrENewsPaper and arrSocialNetworks as they are at call time, and the arrays are only
        // filled here.
        setupMaterialSpinners();
        setupRadioGroup();
        // Save hides the keyboard first, then runs the full validation. submit runs only when
        // every check passes, so submit can assume all required widgets hold a real choice.
        CustomActionBar customActionBar = new CustomActionBar(mainView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                if (checkInputsValid()) {
                    submit();
                }
            }
        });
        customActionBar.setTitle(getString(R.string.title_finish_register));
        customActionBar.showSaveButton();
        customActionBar.setBtnSaveTitle(getString(R.string.title_save));

        // Registered after the spinner adapters are set, so the selection listeners work on the
        // loaded lists.
        setupEventsForInputs();
        // The last argument is a type code: 1, 2 and 3 choose which selected-index array the
        // dialog pre-checks and then overwrites.
        setEventsForInputs(llt_newsPaper, txt_newsPaper, arrNewsPaper, R.string.title_info_news_paper, 1);
        setEventsForInputs(llt_eNewsPaper, txt_eNewsPaper, arrENewsPaper, R.string.title_info_e_news_paper, 2);
        setEventsForInputs(llt_socialNetworks, txt_socialNetworks, arrSocialNetworks, R.string.title_info_social_networks, 3);
        return mainView;
    }

    /**
     * Loads the choices for the spinners and multi-choice dialogs. Parser-backed lists go through
     * generateHashMap or InformationHelper to get labels plus ids. Study level, internet time and
     * home model come from string-array resources and have no ids.
     */
    private void setupMaterialSpinners() {
        Context context = getContext();
        // Each parser's entries become a parallel pair: a labels array for the adapter and a
        // label-to-id map for submit.
        GeneratedData positionData = generateHashMap(new IndividualPosition(context));
        GeneratedData careerData = generateHashMap(new Career(context));
        GeneratedData provinceData = generateHashMap(new Province(context));
        GeneratedData familyIncomeData = generateHashMap(new FamilyIncome(context));
        GeneratedData individualIncomeData = generateHashMap(new IndividualIncome(context));
        GeneratedData occupationData = generateHashMap(new Occupation(context));
        gdNewsPaper = InformationHelper.generateHashMapForCheckBoxes(new NewsPaper(context));
        gdENewsPaper = InformationHelper.generateHashMapForCheckBoxes(new ENewsPaper(context));
        gdSocialNetworks = InformationHelper.generateHashMapForCheckBoxes(new SocialNetwork(context));
        // Smartphone types come from DBUtils rather than a context-backed parser.
        gdSmartphoneType = InformationHelper.generateHashMapForCheckBoxes(DBUtils.SMARTPHONE_TYPE());

        this.hsmPosition = positionData.hashMap;
        this.hsmCareer = careerData.hashMap;
        this.hsmProvince = provinceData.hashMap;
        this.hsmFamilyIncome = familyIncomeData.hashMap;
        this.hsmIndividualIncome = individualIncomeData.hashMap;
        this.hsmOccupation = occupationData.hashMap;
        this.hsmNewsPaper = gdNewsPaper.hashMap;
        this.hsmENewsPaper = gdENewsPaper.hashMap;
        this.hsmSocialNetworks = gdSocialNetworks.hashMap;

        arrPosition = positionData.items;
        arrCareer = careerData.items;
        arrProvince = provinceData.items;
        arrFamilyIncome = familyIncomeData.items;
        arrIndividualIncome = individualIncomeData.items;
        // Occupation has no entries until a career is chosen. The career listener then refills
        // this array and installs a new adapter.
        arrOccupation = new String[]{};
        // These three lists are resources, and submit sends their selected label text as-is rather
        // than an id.
        arrStudyLevel = getResources().getStringArray(R.array.study_level);
        arrTimeUseInternet = getResources().getStringArray(R.array.time_use_internet);
        arrHomeModel = getResources().getStringArray(R.array.home_model);

        arrNewsPaper = gdNewsPaper.items;
        arrENewsPaper = gdENewsPaper.items;
        arrSocialNetworks = gdSocialNetworks.items;
        arrSmartphoneType = gdSmartphoneType.items;

        ArrayAdapter<String> adapterPosition = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrPosition);
        ArrayAdapter<String> adapterCareer = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrCareer);
        ArrayAdapter<String> adapterStudyLevel = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrStudyLevel);
        ArrayAdapter<String> adapterProvince = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrProvince);
        ArrayAdapter<String> adapterTimeUseInternet = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrTimeUseInternet);
        ArrayAdapter<String> adapterHomeModel = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrHomeModel);
        ArrayAdapter<String> adapterFamilyIncome = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrFamilyIncome);
        ArrayAdapter<String> adapterIndividualIncome = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrIndividualIncome);
        adapterOccupation = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_dropdown, arrOccupation);

        // Validation treats position 0 of each spinner as "nothing chosen".
        spr_position.setAdapter(adapterPosition);
        spr_career.setAdapter(adapterCareer);
        spr_province.setAdapter(adapterProvince);
        spr_homeModel.setAdapter(adapterHomeModel);
        spr_familyIncome.setAdapter(adapterFamilyIncome);
        spr_individualIncome.setAdapter(adapterIndividualIncome);
        spr_occupation.setAdapter(adapterOccupation);
        spr_studyLevel.setAdapter(adapterStudyLevel);
        spr_timeUseInternet.setAdapter(adapterTimeUseInternet);

    }

    /**
     * Adds one radio button per marital status from the MaritalStatus data. Each button's view id
     * is set to the status id, so getCheckedRadioButtonId returns the id that submit sends as
     * "married", and -1 when none is checked.
     */
    private void setupRadioGroup() {
        ArrayList<JsonKeyValue> data = new MaritalStatus(getContext()).getData();
        // One shared set of wrap-content, vertically centred params is used for every generated
        // button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        for (JsonKeyValue value : data) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setText(value.getValue());
            radioButton.setId(value.getId());
            radioButton.setTextColor(Utils.getColor(getContext(), R.color.colorHeaderText));
            radioButton.setLayoutParams(params);
            grp_marriedStatus.addView(radioButton, params);
        }
    }

    /**
     * Turns a parser's key/value entries into GeneratedData. Example: entries (3,"A") and (7,"B")
     * give items ["A","B"] and the map {A→3, B→7}. With an empty list both are empty. If two
     * entries share a label, the items array keeps both but the map keeps only the later id.
     */
    private GeneratedData generateHashMap(JsonDataParser document) {
        GeneratedData generatedData = new GeneratedData();
        ArrayList<JsonKeyValue> resultGetData = document.getData();
        int arrayLength = resultGetData.size();
        String[] items = new String[arrayLength];
        LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<>();
        for (int i = 0; i < arrayLength; i++) {
            JsonKeyValue jsonKeyValue = resultGetData.get(i);
            items[i] = jsonKeyValue.getValue();
            hashMap.put(jsonKeyValue.getValue(), jsonKeyValue.getId());
        }
        generatedData.items = items;
        generatedData.hashMap = hashMap;
        return generatedData;
    }

    /**
     * Makes the container open a multi-choice dialog listing data under the given title. The type
     * code picks which selected-index array the dialog pre-checks and which one the callback
     * replaces. The chosen labels are written into txt_result.
     */
    private void setEventsForInputs(LinearLayout container, final TextView txt_result, final String[] data, final int title, final int type) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.positiveText(R.string.title_choose);
                builder.negativeText(R.string.title_cancel);
                builder.negativeColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.positiveColor(Utils.getColor(getContext(), R.color.colorPrimary));
                builder.title(title);
                builder.items(data);
                Integer[] preSelected = null;
                // A type outside 1–5 leaves preSelected null and the selection is not stored.
                switch (type) {
                    case 1:
                        preSelected = selectedNewsPaper;
                        break;
                    case 2:
                        preSelected = selectedENewsPaper;
                        break;
                    case 3:
                        preSelected = selectedSocialNetworks;
                        break;
                    case 4:
                        preSelected = selectedSmartphoneType;
                        break;
                    case 5:
                        preSelected = selectedCellphoneType;
                        break;
                }
                builder.itemsCallbackMultiChoice(preSelected, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // The dialog reports the chosen indices and their labels. The indices
                        // replace the stored array, so the next opening shows them checked and
                        // submit reads them.
                        switch (type) {
                            case 1:
                                selectedNewsPaper = which;
                                break;
                            case 2:
                                selectedENewsPaper = which;
                                break;
                            case 3:
                                selectedSocialNetworks = which;
                                break;
                            case 4:
                                selectedSmartphoneType = which;
                                break;
                            case 5:
                                selectedCellphoneType = which;
                                break;
                        }
                        // Labels are joined with " | " and the trailing separator is removed.
                        // Example: "X","Y" builds "X | Y | ", and cutting the last 3 characters
                        // gives "X | Y". With no selection the text is cleared.
                        StringBuilder selectedValue = new StringBuilder();
                        for (CharSequence aText : text) {
                            selectedValue.append(aText.toString()).append(" | ");
                        }

                        if (text.length > 0)
                            selectedValue.replace(selectedValue.length() - 3, selectedValue.length(), "");
                        txt_result.setText(selectedValue);
                        return false;
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Wires the birthday picker, the show-more toggle, the career→occupation dependency, province
     * id tracking, and the generated children's birth-year inputs.
     */
    private void setupEventsForInputs() {
        txt_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only on gaining focus. A new dialog is built each time and handed the
                // birthday field.
                if (hasFocus) {
                    birthdayDialog = Utils.birthdayBuilder(getActivity(), txt_birthday, 16, 75);
                    birthdayDialog.show();
                }
            }
        });
        btnShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the detail section between GONE and VISIBLE on each press.
                if (detailInformation.getVisibility() == View.GONE) {
                    detailInformation.setVisibility(View.VISIBLE);
                } else {
                    detailInformation.setVisibility(View.GONE);
                }
            }
        });
        spr_career.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label is looked up in hsmCareer. A label that is not in the map,
                // such as a hint, gives careerId 0.
                String key = String.valueOf(spr_career.getSelectedItem());
                if (!hsmCareer.containsKey(key)) {
                    careerId = 0;
                } else {
                    careerId = hsmCareer.get(key);
                }
                // Enables occupation on the first real career. Nothing here disables it again.
                if (careerId != 0) {
                    spr_occupation.setEnabled(true);
                }
                // The occupation map is rebuilt from the full occupation list. submit can then
                // resolve whatever occupation label the filtered spinner shows.
                GeneratedData occupationData = generateHashMap(new Occupation(getContext()));
                hsmOccupation = occupationData.hashMap;
                Occupation occupation = new Occupation(getContext());
                // The spinner's list is restricted to occupations returned for the current
                // careerId, which is 0 when no real career is selected.
                ArrayList<JsonKeyValue> resultGetData = occupation.getByCareerId(careerId);
                arrOccupation = new String[resultGetData.size()];
                for (int i = 0; i < resultGetData.size(); i++) {
                    arrOccupation[i] = resultGetData.get(i).getValue();
                }

                adapterOccupation = new ArrayAdapter<>(getActivity(),
                        R.layout.item_spinner_dropdown, arrOccupation);
                spr_occupation.setAdapter(adapterOccupation);
                // Reset to the first entry, so an index from the previous career's list does not
                // carry over. Validation then requires a new choice.
                spr_occupation.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spr_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same label-to-id lookup as for career. Unknown labels give provinceId 0.
                String key = String.valueOf(spr_province.getSelectedItem());
                if (!hsmProvince.containsKey(key)) {
                    provinceId = 0;
                } else {
                    provinceId = hsmProvince.get(key);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        txt_children.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // here, after we introduced something in the EditText we get the string from it
                if (!s.toString().equals("")) {
                    int orderChild = 1;
                    // The typed count is capped at 3. Typing 5, for example, creates three
                    // birth-year fields. The old fields are removed and inputs is replaced, so any
                    // years already entered are discarded on every change.
                    int length = Integer.parseInt(s.toString());
                    if (length > 3)
                        length = 3;
                    inputs = new TextInputLayout[length];
                    layout_childrenBirthday.removeAllViews();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < length; i++) {
                        // The left margin is set before the first field, and a bottom margin is
                        // added on reaching the last field.
                        if (i == 0)
                            params.setMargins(Utils.DpToPx(10), 0, 0, 0);
                        if (i == length - 1)
                            params.setMargins(Utils.DpToPx(10), 0, 0, Utils.DpToPx(8));
                        EditText editText = new EditText(getContext());
                        TextInputLayout til = new TextInputLayout(getContext());
                        // The generated views get fresh ids because they are created in code
                        // rather than in the layout.
                        editText.setId(View.generateViewId());
                        til.setId(View.generateViewId());
                        // Hints are numbered from 1 upward by orderChild, for example title plus
                        // "1", "2", "3".
                        editText.setHint(getString(R.string.title_children_order) + orderChild++);
                        editText.setHintTextColor(Utils.getColor(getContext(), R.color.colorAccent));
                        editText.setTextSize(16);
                        editText.setMaxLines(1);
                        editText.setFocusableInTouchMode(true);
                        editText.setLayoutParams(paramsInput);
                        // Number-only input, since each field expects a year.
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputs[i] = til;
                        til.setHintTextAppearance(R.style.AppTheme);
                        til.setLayoutParams(params);
                        til.addView(editText);
                        layout_childrenBirthday.addView(til);
                    }
                } else {
                    // Clearing the count removes the generated fields from the screen.
                    layout_childrenBirthday.removeAllViews();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs every check without stopping early, so all errors appear together. Each field's error
     * is cleared when it passes and set when it fails. Any failure makes the result false.
     */
    private boolean checkInputsValid() {
        String username = txt_username.getText().toString().trim();
        boolean isValidForm = true;
        // The top message is hidden first. In this method only a password mismatch shows it again.
        error.setVisibility(View.GONE);

        // Each generated child field must hold a value accepted by Utils.isValidYear.
        if (inputs != null)
            for (TextInputLayout til : inputs) {
                String childrenBirthDay = til.getEditText().getText().toString();
                if (!Utils.isValidYear(childrenBirthDay)) {
                    til.setError(getString(R.string.error_enter_year_child));
                    isValidForm = false;
                } else
                    til.setError(null);
            }
        // Check username
        if (username.equals("") || username.length() <= 4) {
            til_username.setError(getResources().getString(R.string.error_username_4_characters));
            isValidForm = false;
        } else {
            til_username.setError(null);
        }
        // Check fullname
        if (txt_fullname.getText().toString().trim().equals("")) {
            // A single-space error puts the field into its error state without showing message
            // text. The household fields below use the same approach.
            til_fullname.setError(" ");
            isValidForm = false;
        } else {
            til_fullname.setError(null);
        }
        // Check that the password is typed the same twice
        if (!txt_password.getText().toString().equals(txt_passwordConfirm.getText().toString())) {
            setError(getString(R.string.message_pass_not_match));
            isValidForm = false;
        }
        // Check gender
        if (grp_gender.getCheckedRadioButtonId() == -1) {
            setError(error_gender, getString(R.string.error_select_gender));
            isValidForm = false;
        } else {
            error_gender.setVisibility(View.GONE);
        }
        // Check birthday
        String birthday = txt_birthday.getText().toString().trim();
        // The birthday must be non-empty and accepted by Utils.isValidDateLocalDate. submit parses
        // it again.
        if (birthday.equals("") || !Utils.isValidDateLocalDate(birthday)) {
            til_birthday.setError(getString(R.string.error_birthday));
            isValidForm = false;
        } else {
            til_birthday.setError(null);
        }
        // Check marriedStatus
        if (grp_marriedStatus.getCheckedRadioButtonId() == -1) {
            setError(error_married_status, getString(R.string.error_married_status));
            isValidForm = false;
        } else {
            error_married_status.setVisibility(View.GONE);
        }
        // Check province
        if (spr_province.getSelectedItemPosition() == 0) {
            spr_province.setError(getString(R.string.error_info_province));
            isValidForm = false;
        } else {
            spr_province.setError(null);
        }

        // Check address
        if (txt_address.getText().toString().trim().equals("")) {
            til_address.setError(getString(R.string.error_address));
            isValidForm = false;
        } else {
            til_address.setError(null);
        }

        // check home model
        if (spr_homeModel.getSelectedItemPosition() == 0) {
            // This MaterialSpinner setError overload takes a string resource id rather than text.
            spr_homeModel.setError(R.string.error_info_home_model);
            isValidForm = false;
        } else {
            spr_homeModel.setError(null);
        }
        // check position
        if (spr_position.getSelectedItemPosition() == 0) {
            spr_position.setError(R.string.error_info_position);
            isValidForm = false;
        } else {
            spr_position.setError(null);
        }

        // check study level
        if (spr_studyLevel.getSelectedItemPosition() == 0) {
            spr_studyLevel.setError(getString(R.string.error_info_study_level));
            isValidForm = false;
        } else {
            spr_studyLevel.setError(null);
        }
        // check career
        if (spr_career.getSelectedItemPosition() == 0) {
            spr_career.setError(getString(R.string.error_info_career));
            isValidForm = false;
        } else {
            spr_career.setError(null);
        }
        // check occupation
        if (spr_occupation.getSelectedItemPosition() == 0) {
            spr_occupation.setError(R.string.error_info_occupation);
            isValidForm = false;
        } else {
            spr_occupation.setError(null);
        }

        // check spouse
        if (txt_spouse.getText().toString().trim().equals("")) {
            til_spouse.setError(" ");
            isValidForm = false;
        } else {
            til_spouse.setError(null);
        }
        // check parents
        if (txt_parents.getText().toString().trim().equals("")) {
            til_parents.setError(" ");
            isValidForm = false;
        } else {
            til_parents.setError(null);
        }
        // check grandparents
        if (txt_grandparents.getText().toString().trim().equals("")) {
            til_grandparents.setError(" ");
            isValidForm = false;
        } else {
            til_grandparents.setError(null);
        }
        // check children
        if (txt_children.getText().toString().trim().equals("")) {
            til_children.setError(" ");
            isValidForm = false;
        } else {
            til_children.setError(null);
        }
        // check grandsons
        if (txt_grandsons.getText().toString().trim().equals("")) {
            til_grandsons.setError(" ");
            isValidForm = false;
        } else {
            til_grandsons.setError(null);
        }
        // check other
        if (txt_other.getText().toString().trim().equals("")) {
            til_other.setError(" ");
            isValidForm = false;
        } else {
            til_other.setError(null);
        }
        // check individualIncome
        if (spr_individualIncome.getSelectedItemPosition() == 0) {
            spr_individualIncome.setError(getString(R.string.error_info_individual_income));
            isValidForm = false;
        } else {
            spr_individualIncome.setError(null);
        }
        // check family income
        if (spr_familyIncome.getSelectedItemPosition() == 0) {
            spr_familyIncome.setError(getString(R.string.error_info_family_income));
            isValidForm = false;
        } else {
            spr_familyIncome.setError(null);
        }
        return isValidForm;
    }

    /**
     * Shows a general message in the top error view and scrolls to the top so it is visible. It is
     * used for password mismatch, birthday parse failure and server or network errors.
     */
    private void setError(String message) {
        error.setText(message);
        error.setVisibility(View.VISIBLE);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Shows a message in an inline error view next to its radio group.
     */
    private void setError(TextView view, String message) {
        view.setText(message);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the form parameters from the widgets and posts them. It relies on checkInputsValid
     * having passed, because each required spinner's label is looked up in its map to get the id
     * that is sent.
     */
    private void submit() {
        String birthday = txt_birthday.getText().toString();
        Date date = null;
        try {
            // If the birthday cannot be parsed, the exception goes to Crashlytics, the top error
            // is shown, and no request is sent.
            date = Utils.StringToDate(birthday, null);
        } catch (ParseException e) {
            e.printStackTrace();

            /**
             * Crashlytics
             */
            FirebaseCrashlytics.getInstance().recordException(e);

            setError(getString(R.string.error_birthday));
            return;
        }
        calendar.setTime(date);
        // Position, home model and study level are sent as their label text. Career, province,
        // incomes and occupation are sent as ids from the maps.
        String duty = spr_position.getSelectedItem().toString();
        // The checked radio id is the marital status id assigned in setupRadioGroup.
        String marriedStatus = String.valueOf(grp_marriedStatus.getCheckedRadioButtonId());
        String career = hsmCareer.get(spr_career.getSelectedItem().toString()).toString();
        String province = hsmProvince.get(spr_province.getSelectedItem().toString()).toString();
        String familyIncome = hsmFamilyIncome.get(spr_familyIncome.getSelectedItem().toString()).toString();
        String individualIncome = hsmIndividualIncome.get(spr_individualIncome.getSelectedItem().toString()).toString();
        String occupation = hsmOccupation.get(spr_occupation.getSelectedItem().toString()).toString();
        String homeModel = spr_homeModel.getSelectedItem().toString();
        final String usernames = txt_username.getText().toString().trim();
        String fullnames = txt_fullname.getText().toString().trim();
        String phoneNumber = txt_phonenumber.getText().toString();
        String password = txt_password.getText().toString();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, hence +1. For example, a 5 March birthday gives MONTH 2
        // and sends "3".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String detailAddresses = txt_address.getText().toString().trim();
        String studyLevel = spr_studyLevel.getSelectedItem().toString();
        String spouse = txt_spouse.getText().toString();
        String fatherOrMother = txt_parents.getText().toString();
        String grandparents = txt_grandparents.getText().toString();
        String children = txt_children.getText().toString();
        String grandsons = txt_grandsons.getText().toString();
        String other = txt_other.getText().toString();
        String numberCar = txt_numberCar.getText().toString();
        String numberMotor = txt_numberMotor.getText().toString();
        String numberComputer = txt_numberComputer.getText().toString();
        String timeUseInternet = String.valueOf(spr_timeUseInternet.getSelectedItem());
        // The selected indices are passed with each list's ids array to
        // InformationHelper.getRealValueOfCheckboxes. The result is joined with "|" by
        // Utils.implode. An empty joined string leaves the parameter out further down.
        String newsPaperTypes = Utils.implode(InformationHelper.getRealValueOfCheckboxes(gdNewsPaper.ids, selectedNewsPaper), "|");
        String eNewsPaperTypes = Utils.implode(InformationHelper.getRealValueOfCheckboxes(gdENewsPaper.ids, selectedENewsPaper), "|");
        String socialNetworks = Utils.implode(InformationHelper.getRealValueOfCheckboxes(gdSocialNetworks.ids, selectedSocialNetworks), "|");

        String gender = null;
        // Female maps to "0" and male to "1". Validation ensures one of the group's buttons is
        // checked.
        switch (grp_gender.getCheckedRadioButtonId()) {
            case R.id.gender_female:
                gender = "0";
                break;
            case R.id.gender_male:
                gender = "1";
                break;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("duty", duty);
        params.put("gender", gender);
        params.put("married", marriedStatus);
        params.put("career", career);
        params.put("province", province);
        params.put("incomeOfFamily", familyIncome);
        params.put("ownIncome", individualIncome);
        params.put("usernames", usernames);
        params.put("Fullnames", fullnames);
        // The phone number and password are optional and are omitted when empty.
        if (!phoneNumber.isEmpty())
            params.put("PhoneNumber", phoneNumber);
        if (!password.isEmpty())
            params.put("password", password);
        params.put("year", year);
        params.put("month", month);
        params.put("day", day);
        params.put("detailAddress", detailAddresses);
        params.put("studyLevel", studyLevel);
        params.put("occupation", occupation);
        params.put("homeModel", homeModel);
        params.put("spouse", spouse);
        params.put("father_mother", fatherOrMother);
        params.put("grandparent", grandparents);
        params.put("children", children);
        params.put("grandson", grandsons);
        params.put("other_person", other);
        // Birth years are keyed by zero-based position: childBirthDay_0, childBirthDay_1 and so
        // on, in the order of the generated fields.
        if (inputs != null)
            for (int i = 0; i < inputs.length; i++) {
                String childrenBirthday = inputs[i].getEditText().getText().toString();
                params.put("childBirthDay_" + i, childrenBirthday);
            }

        // Internet time is optional and is sent only when something other than position 0 is
        // selected.
        if (spr_timeUseInternet.getSelectedItemPosition() != 0)
            params.put("timeUseInternet", timeUseInternet);
        if (!numberCar.equals(""))
            params.put("numberCar", numberCar);
        if (!numberMotor.equals(""))
            params.put("numberMotor", numberMotor);
        if (!numberComputer.equals(""))
            params.put("numberComputer", numberComputer);

        // Sent with the fixed value "2" on every request.
        params.put("cellPhoneType", "2");
        if (!newsPaperTypes.equals("")) {
            params.put("newspaperType", newsPaperTypes);
        }
        if (!eNewsPaperTypes.equals("")) {
            params.put("eNewspaperType", eNewsPaperTypes);
        }
        if (!socialNetworks.equals("")) {
            params.put("socialNetwork", socialNetworks);
        }
        params.put("app", "true");


        // The reply arrives through JsonRequestCallback. onSuccess handles a parsed JSON body and
        // onError handles Volley failures.
        Requestor.post("https://survey.example/public/api/user/finish-register", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Success requires a "success" key whose value is true. Only then is the
                    // analytics event sent, the username stored, the fragment popped off the back
                    // stack and a confirmation snackbar shown.
                    if (Utils.contains(result, "success") && result.getBoolean("success")) {

                        /**
                         * GA
                         */
                        if (FinishRegisterFragment.this.mFirebaseAnalytics == null)
                            FinishRegisterFragment.this.mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
                        Utils.GATracker(mFirebaseAnalytics, "Signup", "Finish Register");

                        Utils.setUserName(usernames);
                        getActivity().getSupportFragmentManager().popBackStack();
                        Utils.createSnackBar(getView(), R.string.success_finish_register).show();
                    } else {
                        // Without success, a top error is shown only when the body has an "error"
                        // key, using the messages from its "message" array. Otherwise nothing is
                        // shown.
                        if (Utils.contains(result, "error")) {
                            setError(Utils.getErrorMessageFromServer(result.getJSONArray("message")));
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and reported to Crashlytics, and no message is
                    // shown to the user.
                    e.printStackTrace();

                    /**
                     * Crashlytics
                     */
                    FirebaseCrashlytics.getInstance().recordException(e);

                }
            }

            @Override
            public void onError(VolleyError error) {
                // Any network or Volley failure shows the generic unexpected-error message at the
                // top.
                setError(getString(R.string.error_unexpected));
            }
        });
    }
}
