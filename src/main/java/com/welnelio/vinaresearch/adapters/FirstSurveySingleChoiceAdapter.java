/*
 * Shows one single-choice survey question as a list of answer rows and highlights the stored
 * answer. On a click it checks the chosen index with FirstSurveyActivity.ValidateFirstSurveyAnswer
 * before saving it through FirstSurveySingleChoiceFragment and moving to the next question.
 * Changing a province, county or career answer first removes the answer that depends on it. For
 * the "isChild" question the clicked index is the number of children, and a dialog collects a
 * birthday and gender per child. These are stored in DBFirstSurvey as space-joined strings under
 * "childBirthday_" and "childGender_", then checked against the respondent's stored "birthday"
 * before the survey moves on. The highlighted rows and the children lists are fields shared by
 * getView, its click listeners and the dialog.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.extras.Validate;
import com.welnelio.vinaresearch.fragments.FirstSurveySingleChoiceFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class FirstSurveySingleChoiceAdapter extends BaseAdapter {
    String[] listStringData;
    private final Context context;
    TextView tvContent;
    int currentQuestionID;
    /**
     * Index of the stored answer, replaced after each accepted click. An "isChild" click returns
     * before that assignment, so for that question it keeps the value passed to the constructor.
     */
    int currentAnswerPotision;
    String currentDataColumnKey;
    FirstSurveySingleChoiceFragment firstSurveySingleChoiceFragment = new FirstSurveySingleChoiceFragment();
    DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    /**
     * newRowView stays null until the first click, and while it is null getView highlights the row
     * at currentAnswerPotision. oldRowView is the row currently highlighted, turned white again on
     * the next click.
     */
    View newRowView = null, oldRowView;
    String childBirthdayString;
    String childGenderString;
    /**
     * Per-child lists, indexed by child, rebuilt for each dialog. Gender codes are 0, 1, or -1 for
     * a child whose gender is not chosen yet.
     */
    ArrayList<String> childrenBirthday;
    ArrayList<Integer> childrenGender;

    public FirstSurveySingleChoiceAdapter(Context context, String[] listStringData, int currentAnswerPotision, String currentDataColumnKey, int currentQuestionID){
        this.context = context;
        this.listStringData = listStringData;
        this.currentQuestionID = currentQuestionID;
        this.currentAnswerPotision = currentAnswerPotision;
        this.currentDataColumnKey = currentDataColumnKey;
    }

    @Override
    public int getCount() {
        return listStringData.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the answer string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ///*Set data for list*///
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view argument is not used, so each
        // click listener is bound to this row's own position.
        final View rowView = inflater.inflate(R.layout.first_survey_answer_item, viewGroup, false);
        tvContent = rowView.findViewById(R.id.first_survey_answer_item);
        tvContent.setText(listStringData[position]);
        // Example: with currentAnswerPotision 2 the third row is drawn in translucent grey, but
        // only until the first click sets newRowView.
        if (currentAnswerPotision == position && newRowView == null){
            rowView.setBackgroundColor(Color.parseColor("#80BBBBBB"));
            oldRowView = rowView;
        }

        ///*Set visibility for button*///
        if (currentDataColumnKey.equals("isChild")){
            FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
            firstSurveyActivity.setVisibilityForButton(2, false);
        }
        ///*Set action*///
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous row is turned white before the clicked row is remembered. The
                // clicked row only turns grey after validation passes, so after a failed check no
                // row stays highlighted.
                newRowView = view;
                if (oldRowView != null){
                    oldRowView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                }
                oldRowView = newRowView;
                FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();

                // The question ID and the position as a string are validated. A non-null error
                // blocks saving and is shown with the error flag set.
                FirstSurveyActivity.ValidateFirstSurveyAnswer validateFirstSurveyAnswer = new FirstSurveyActivity.ValidateFirstSurveyAnswer(context, currentQuestionID, String.valueOf(position)).validateData();
                if(validateFirstSurveyAnswer.getError() != null){
                    firstSurveyActivity.showInformMessage(validateFirstSurveyAnswer.getError(), true);
                    firstSurveyActivity.setVisibilityForButton(2, false);
                }else {
                    newRowView.setBackgroundColor(Color.parseColor("#80BBBBBB"));

                    // Clicking the already stored answer skips the clean-up below and the children
                    // dialog, and simply saves the same index again.
                    if (position != currentAnswerPotision) {
                        // A new province drops the saved county, a new county drops the ward, and
                        // a new career drops the occupation, so no answer picked under the old
                        // value is kept.
                        switch (currentDataColumnKey) {
                            case "province":
                                firstSurveySingleChoiceFragment.removeData("county");
                                break;
                            case "county":
                                firstSurveySingleChoiceFragment.removeData("ward");
                                break;
                            case "career":
                                firstSurveySingleChoiceFragment.removeData("occupation");
                                break;
                            case "isChild":
                                // The row index is the number of children, with row 0 meaning
                                // none. Returning here leaves saving to detailChildrenBirthday.
                                detailChildrenBirthday(position);
                                return;
                        }
                    }
                    currentAnswerPotision = position;
                    firstSurveySingleChoiceFragment.saveData(position);
                    // With a warning the answer is saved and the warning is shown without the
                    // error flag, but the survey stays on this question. Only without a warning is
                    // the message hidden and the next question opened.
                    if (validateFirstSurveyAnswer.getWarning() != null){
                        firstSurveyActivity.showInformMessage(validateFirstSurveyAnswer.getWarning(), false);
                    }else {
                        firstSurveyActivity.hideInformMessage();
                        firstSurveySingleChoiceFragment.moveToNextQuestion();
                    }

                }
            }
        });

        return rowView;
    }

    public void detailChildrenBirthday(final int countChildren){
        // No children: both stored child keys are cleared, 0 is saved and the survey moves on
        // without a dialog.
        if (countChildren == 0){
            dbFirstSurveyData.removeAnswer("childBirthday_");
            dbFirstSurveyData.removeAnswer("childGender_");
            firstSurveySingleChoiceFragment.saveData(countChildren);
            firstSurveySingleChoiceFragment.moveToNextQuestion();
            return;
        }

        childrenBirthday = new ArrayList<>(countChildren);
        childrenGender = new ArrayList<>(countChildren);

        // When the count equals the stored answer, the stored strings are split on spaces to
        // prefill the dialog. Example: a stored gender string "0 1" becomes [0, 1]; otherwise both
        // lists start empty.
        if (countChildren == currentAnswerPotision){
            childBirthdayString = dbFirstSurveyData.getValueDataString("childBirthday_");
            String[] storedBirthdays = childBirthdayString.split(" ");
            childrenBirthday = new ArrayList<>(Arrays.asList(storedBirthdays));

            childGenderString = dbFirstSurveyData.getValueDataString("childGender_");
            String[] storedGenders = childGenderString.split(" ");
            childrenGender = getIntegerArray(new ArrayList<>(Arrays.asList(storedGenders)));
        }
        View contentView = View.inflate(context, R.layout.fragment_popup_children_birthday, null);
        final LinearLayout layout_children_birthday = contentView.findViewById(R.id.layout_children_birthday);

        final EditText[] inp_children_birthday = new EditText[countChildren];
        final RadioGroup[] rg_children_gender = new RadioGroup[countChildren];
        // These keep at most countChildren stored entries, so lowering the count trims the
        // children beyond it.
        ArrayList<String> birthdayArray = new ArrayList<>();
        ArrayList<Integer> genderArray = new ArrayList<>();
        for (int i = 0; i < childrenBirthday.size(); i++) {
            if (i < countChildren){
                birthdayArray.add(childrenBirthday.get(i));
            }
        }
        for (int i = 0; i < childrenGender.size(); i++) {
            if (i < countChildren){
                genderArray.add(childrenGender.get(i));
            }
        }

        LinearLayout.LayoutParams birthdayLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (countChildren == 0){
            TextView tv_notice_children_birthday = new TextView(context);
            tv_notice_children_birthday.setText(R.string.notice_no_kids);
            tv_notice_children_birthday.setTextColor(Utils.getColor(context, R.color.colorSecondaryText));
            layout_children_birthday.addView(tv_notice_children_birthday);
        }
        // Each child gets a birthday field inside a TextInputLayout followed by a gender
        // RadioGroup, added in child order to the dialog layout.
        for (int i = 0; i < countChildren; i++){
            final TextInputEditText editText = new TextInputEditText(context);

            TextInputLayout textInputLayout = new TextInputLayout(context);
            // The index is in range because birthdayArray holds the first countChildren entries of
            // childrenBirthday.
            if (childrenBirthday != null && i < childrenBirthday.size())
                birthdayArray.set(i, childrenBirthday.get(i));

            editText.setId(View.generateViewId());
            textInputLayout.setId(View.generateViewId());
            // A child with no stored birthday makes get throw, and that field is left empty.
            try {
                editText.setText(childrenBirthday.get(i));
            }catch (Exception e){
                editText.setText("");
            }

            editText.setHint(context.getString(R.string.notice_info_update_children_birthday_hint) +" " + (i+1));
            editText.setTextSize(16.0f);
            editText.setMaxLines(1);
            editText.setLayoutParams(birthdayLayoutParams);
            // The field cannot be typed into in touch mode. Its text comes from the picker that
            // Utils.birthdayBuilder builds for it when the field is clicked.
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.birthdayBuilder(context, editText, 2000, 0, 18).show();
                }
            });
            inp_children_birthday[i] = editText;
            textInputLayout.setLayoutParams(birthdayLayoutParams);
            textInputLayout.setHintAnimationEnabled(true);
            textInputLayout.addView(editText);
            layout_children_birthday.addView(textInputLayout);

            LinearLayout.LayoutParams genderButtonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RadioGroup radioGroupGender = new RadioGroup(context);
            radioGroupGender.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton radioButtonMale = new RadioButton(context);
            radioButtonMale.setLayoutParams(genderButtonLayoutParams);
            radioButtonMale.setText(R.string.gender_male);
            radioButtonMale.setId(View.generateViewId());
            RadioButton radioButtonFemale = new RadioButton(context);
            radioButtonFemale.setLayoutParams(genderButtonLayoutParams);
            radioButtonFemale.setText(R.string.gender_female);
            radioButtonFemale.setId(View.generateViewId());

            // Stays -1 when no gender is stored for this child, and then neither button is
            // checked.
            int gen = -1;
            try {
                gen = childrenGender.get(i);
            }catch (Exception e){

            }
            int idRadioGender;
            switch (gen){
                case 0:
                    idRadioGender = radioButtonMale.getId();
                    break;
                case 1:
                    idRadioGender = radioButtonFemale.getId();
                    break;
                default:
                    idRadioGender = View.NO_ID;

            }
            radioGroupGender.addView(radioButtonMale);
            radioGroupGender.addView(radioButtonFemale);
            radioGroupGender.check(radioGroupGender.getCheckedRadioButtonId());
            if (idRadioGender != View.NO_ID)
                radioGroupGender.check(idRadioGender);
            final int finalI = i;
            // Writes the chosen gender into childrenGender at this child's index, so the list
            // stays aligned with the birthday fields.
            radioGroupGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton selectedRadioButton = group.findViewById(checkedId);
                    if (null != selectedRadioButton) {
                        String selectedText = selectedRadioButton.getText().toString();

                        int gender = -1;
                        // The selected button's label is matched against two literal strings. Any
                        // other label leaves -1, which updateChildParam rejects.
                        switch (selectedText) {
                            case "Nam":
                                gender = 0;
                                break;
                            case "Nữ":
                                gender = 1;
                                break;
                        }

                        // The gender goes at its child's index; children not chosen yet hold -1.
                        while (childrenGender.size() < finalI) childrenGender.add(-1);
                        // Example: with childrenGender empty, choosing the second button for child
                        // index 2 pads the list to [-1, -1] and appends 1, giving [-1, -1, 1].
                        if (childrenGender!= null && finalI < childrenGender.size())
                            childrenGender.set(finalI, gender);
                        else
                            childrenGender.add(gender);
                    }
                }
            });
            rg_children_gender[i] = radioGroupGender;
            layout_children_birthday.addView(radioGroupGender);
        }
        childrenBirthday = birthdayArray;
        // Only the positive button stores anything, so cancelling leaves the stored children and
        // the saved answer unchanged.
        new MaterialDialog.Builder(context)
                .customView(contentView, true)
                .title(R.string.btn_children_birthday)
                .negativeText(R.string.title_cancel)
                .positiveText(R.string.title_choose)
                .negativeColor(Utils.getColor(context, R.color.colorPrimary))
                .positiveColor(Utils.getColor(context, R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Birthdays are read from the fields when the button is pressed, one per
                        // child in order; an empty field gives an empty string. Example: two
                        // children give "b1 b2" once joined.
                        ArrayList<String> childBirthdays = new ArrayList<>();
                        for (int i  = 0; i < inp_children_birthday.length; i++){
                            childBirthdays.add(inp_children_birthday[i].getText().toString());
                        }
                        DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
                        // Birthdays, genders and the count are stored before updateChildParam
                        // runs, so only moving to the next question waits for the checks to pass.
                        dbFirstSurveyData.insert("childBirthday_", TextUtils.join(" ", childBirthdays));

                        // Joined as, for example, "0 1", the form that getIntegerArray reads back.
                        dbFirstSurveyData.insert("childGender_", TextUtils.join(" ", childrenGender));
                        firstSurveySingleChoiceFragment.saveData(countChildren);

                        String respondentBirthday = dbFirstSurveyData.getValueDataString("birthday");
                        if (updateChildParam(countChildren, respondentBirthday, childBirthdays, childrenGender)){
                            firstSurveySingleChoiceFragment.moveToNextQuestion();
                        }

                    }
                })
                .show();
    }

    /**
     * Parses each token as an integer. Tokens that fail are logged and skipped, so the result can
     * be shorter than the input: "0 x 1" gives [0, 1], and an empty stored string gives an empty
     * list.
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArray) {
        ArrayList<Integer> result = new ArrayList<>();
        for (String stringValue : stringArray) {
            try {
                //Convert String to Integer, and store it into integer array list.
                result.add(Integer.parseInt(stringValue));
            } catch(NumberFormatException nfe) {
                Log.w("NumberFormat", "Parsing failed! " + stringValue + " can not be an integer");
            }
        }
        return result;
    }

    /**
     * Checks run in a fixed order and the first failure shows its message as an error and returns
     * false. First every child needs a gender, meaning the list size equals the count and holds no
     * -1. Then each birthday must be non-empty and pass compareChildrenBirthday.
     */
    private boolean updateChildParam(int countChildren, String birthdayString, ArrayList<String> arrayBirthday, ArrayList<Integer> arrayGender){
        FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
        if (countChildren == 0){
            return true;
        }
        if (arrayGender.size() != countChildren || arrayGender.contains(-1)){
            firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_gender), true);
            return false;
        }
        if (arrayGender.size() != countChildren){
            firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_birthday), true);
            return false;
        }
        for (int i = 0; i < countChildren; i++){
            // arrayBirthday has one entry per dialog field, which is countChildren entries, so
            // get(i) stays in range.
            String birthdayItem = arrayBirthday.get(i);
            Integer genderItem = arrayGender.get(i);
            if (birthdayItem.equals("")){
                firstSurveyActivity.showInformMessage(context.getString(R.string.notice_info_update_children_birthday), true);
                return false;
            }
            if (!compareChildrenBirthday(birthdayItem, birthdayString)){
                firstSurveyActivity.showInformMessage(context.getString(R.string.error_not_reasonable), true);
                return false;
            }
        }
        return true;
    }

    /**
     * The respondent's birthday must parse as dd/MM/yyyy. A ParseException is recorded to
     * Crashlytics and returns false. All three compareMinAge checks must pass for true.
     */
    public boolean compareChildrenBirthday(String childBirthdayObj, String birthdayString){
        try {
            //Lấy dữ liệu user nhập
            SimpleDateFormat toBeBirthDay = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");

            Date birthdayDate = format.parse(birthdayString);
            // Formatting the parsed date again normalises the text, for example "1/2/1990" becomes
            // "01/02/1990", before Utils.stringToDate reads it.
            String birthDay = format.format(birthdayDate);

            // Nếu birthday user nhập không cách childBirthdayObj 18 năm thì return false
            if (!Validate.compareMinAge(Utils.stringToDate(childBirthdayObj,  null) ,Utils.stringToDate(birthDay,  null), 18)){
                return false;
            }
            // Nếu birthday user nhập không cách childBirthdayObj 0 năm thì return false
            if (!Validate.compareMinAge(Utils.stringToDate(childBirthdayObj,  null) ,Utils.stringToDate(birthDay,  null), 0)){
                return false;
            }
            // Nếu ngày hiện tại không cách childBirthdayObj 0 năm thì return false
            if (!Validate.compareMinAge(new Date() ,Utils.stringToDate(childBirthdayObj,  null), 0)){
                return false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

}
