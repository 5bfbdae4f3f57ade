/*
 * Collects six family-member counts for one survey question, checks them as the user types and
 * again on submit, and stores them in DBFirstSurvey as one space-separated string. newInstance
 * puts the question id and text into static fields that onCreateView reads, so it must run before
 * the fragment's view is created. A single text watcher keeps one error flag per field, and
 * checkInputValid combines those flags with emptiness checks. A nonzero children count also needs
 * a dialog of per-child birthdays and genders to be filled and confirmed. Only when every check
 * passes is the row saved and the activity asked for the next question.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The six til_ and txt_ pairs share one watcher, and each field's state is held in its matching
 * error_ flag.
 */
public class FirstSurveyFamilyMember extends Fragment {
    TextView tvQuestion;
    TextView submit;
    TextInputLayout tilAnswer;
    EditText txtAnswer;

    /**
     * Messages, button visibility, the progress dialog and the move to the next question all go
     * through this instance.
     */
    private final FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    /**
     * Static, so every instance of this fragment reads and writes through the same DBFirstSurvey
     * object.
     */
    private static final DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();

    View view;

    FirstSurveySingleChoiceFragment firstSurveySingleChoiceFragment = new FirstSurveySingleChoiceFragment();

    /**
     * Static question state is set by newInstance and shared by all instances, so a later
     * newInstance call overwrites it for views created afterwards.
     */
    private static int currentQuestionID;
    private static String question;
    /**
     * Set only when currentQuestionID is 10. For any other id it keeps whatever value an earlier
     * view set, or stays null.
     */
    private static String dataColumnKey;
    int currentAnswerPotision = -1;

    TextInputLayout til_spouse;
    TextInputLayout til_parents;
    TextInputLayout til_grandparents;
    TextInputLayout til_children;
    TextInputLayout til_grandsons;
    TextInputLayout til_other;

    EditText txt_spouse;
    EditText txt_parents;
    EditText txt_grandparents;
    EditText txt_children;
    EditText txt_grandsons;
    EditText txt_other;

    /**
     * True once the children's details are accepted for the current count. While true,
     * detailChildrenBirthday skips the dialog, and accepting a new count in the watcher clears it.
     */
    boolean confirmChildData = false;
    String childBirthdayString;
    String childGenderString;

    /**
     * Holds per-child birthday strings and gender codes (0, 1, or -1 for unset). They are parsed
     * from the stored space-separated values and then truncated to the current count.
     */
    ArrayList<String> childrenBirthday;
    ArrayList<Integer> childrenGender;

    /**
     * Flags start true, so a spouse, parents, grandparents or children field that is never edited
     * fails submission. Loading a saved answer in setContentData clears all six.
     */
    boolean error_spouse = true;
    boolean error_parents = true;
    boolean error_grandparents = true;
    boolean error_children = true;
    boolean error_grandsons = true;
    boolean error_other = true;

    /**
     * The returned fragment carries no arguments of its own, because the id and question live in
     * static fields instead.
     */
    public static FirstSurveyFamilyMember newInstance(int id, String ques) {
        currentQuestionID = id;
        question = ques;
        return new FirstSurveyFamilyMember();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setContentData must run before setEventForInput, so the saved counts are written into
        // the fields before the watcher is attached and loading them runs no validation.
        view = inflater.inflate(R.layout.first_survey_family_member, container, false);
        setContentData();
        setEventForInput();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputValid saves the answer as a side effect when it succeeds. While the
                // children dialog is being shown it returns false, so the question does not
                // advance.
                if (checkInputValid())
                    firstSurveyActivity.moveToNextQuestion();
            }
        });

        return view;
    }

    private void setEventForInput() {
        // One watcher serves all six fields and tells them apart inside onTextChanged.
        txt_spouse.addTextChangedListener(generalTextWatcher);
        txt_parents.addTextChangedListener(generalTextWatcher);
        txt_grandparents.addTextChangedListener(generalTextWatcher);
        txt_children.addTextChangedListener(generalTextWatcher);
        txt_grandsons.addTextChangedListener(generalTextWatcher);
        txt_other.addTextChangedListener(generalTextWatcher);

    }

    /**
     * Only onTextChanged does work here: it updates the family-size message and then the flag and
     * error mark of the field that changed.
     */
    private final TextWatcher generalTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Any edit hides button 2 in the activity. It is shown again only by setContentData
            // when a saved answer exists.
            firstSurveyActivity.setVisibilityForButton(2, false);
            // Empty fields count as 0 in totalMemberInFamily. For example, counts 1, 2, 4, 3, 0
            // and 0 total 10 and hide the message, while a total of 31 or more shows
            // error_total_family_member.
            if (totalMemberInFamily() > 30) {
                firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_total_family_member), false);
            } else {
                firstSurveyActivity.hideInformMessage();
            }
            // An empty field is treated as a count of 0.
            int number = 0;
            if (!s.toString().isEmpty()) {
                number = Integer.parseInt(s.toString());
            } else {
                number = 0;
            }
            // The changed field is identified by comparing the hash of its editable text
            if (s.hashCode() == txt_spouse.getText().hashCode()) {
                // With a stored married value of "0", "3" or "4", any nonzero spouse count is
                // flagged, so only 0 is accepted. For other married values the count is passed to
                // Validate.isValidMax with a limit of 1.
                String marriedValue = dbFirstSurveyData.getValueDataString("married");
                if (Arrays.asList("0", "3", "4").contains(marriedValue)) {
                    if (number != 0) {
                        firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable), true);
                        // A single space as the error text marks the layout as in error without
                        // showing visible text.
                        til_spouse.setError(" ");
                        error_spouse = true;
                    } else {
                        firstSurveyActivity.hideInformMessage();
                        til_spouse.setError(null);
                        error_spouse = false;
                    }
                } else if (!Validate.isValidMax(number, 1)) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable), true);
                    til_spouse.setError(" ");
                    error_spouse = true;
                } else {
                    firstSurveyActivity.hideInformMessage();
                    til_spouse.setError(null);
                    error_spouse = false;
                }
            } else if (s.hashCode() == txt_parents.getText().hashCode()) {
                // Parents are checked with a limit of 4 and grandparents with a limit of 8, using
                // the same error handling as the spouse field.
                if (!Validate.isValidMax(number, 4)) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable), true);
                    til_parents.setError(" ");
                    error_parents = true;
                } else {
                    firstSurveyActivity.hideInformMessage();
                    til_parents.setError(null);
                    error_parents = false;
                }
            } else if (s.hashCode() == txt_grandparents.getText().hashCode()) {
                if (!Validate.isValidMax(number, 8)) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable), true);
                    til_grandparents.setError(" ");
                    error_grandparents = true;
                } else {
                    firstSurveyActivity.hideInformMessage();
                    til_grandparents.setError(null);
                    error_grandparents = false;
                }
            }
            else if (s.hashCode() == txt_children.getText().hashCode()) {
                // Editing the children field always clears its flag, so on submit only emptiness
                // decides whether this field passes. A value rejected with the limit of 20 shows a
                // message and clears the layout error.
                error_children = false;
                if (!Validate.isValidMax(number, 20)) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable_total_children), false);

                    til_children.setError(null);
                    // Inside this rejected branch, a count above 5 rewrites the field to "5",
                    // which runs this watcher again for the new text. A count of 0 or less
                    // switches the submit label to its done text and marks the details as
                    // confirmed. Any other count switches the label to the update-children text.
                    if(Integer.parseInt(s.toString())>5)
                    {
                        txt_children.setText("5");
                    }
                    if (Integer.parseInt(s.toString())<= 0) {
                        txt_children.setText("0");
                        confirmChildData = true;
                        submit.setText("Xong");
                    } else {
                        confirmChildData = false;
                        submit.setText("Cập nhật thông tin con");
                    }
                } else {
                    firstSurveyActivity.hideInformMessage();
                    til_children.setError(null);
                    // A new count needs its child details confirmed again.
                    confirmChildData = false;
                }
                Integer number_of_children = 0;
                if (!s.toString().isEmpty() && Integer.parseInt(s.toString()) > 0) {
                    number_of_children = Integer.parseInt(s.toString());
                } else {
                    number_of_children = 0;
                }
            } else if (s.hashCode() == txt_grandsons.getText().hashCode()) {
                // Grandsons and other are only checked for being empty, both here and in
                // checkInputValid.
                if (!s.toString().isEmpty()) {
                    error_grandsons = false;
                    til_grandsons.setError(null);
                } else {
                    error_grandsons = true;
                    til_grandsons.setError(" ");
                }
            } else if (s.hashCode() == txt_other.getText().hashCode()) {
                if (!s.toString().isEmpty()) {
                    error_other = false;
                    til_other.setError(null);
                } else {
                    error_other = true;
                    til_other.setError(" ");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns true when submission may continue, which happens with zero children or with details
     * already confirmed for this count. Otherwise it loads the stored details, builds a dialog
     * with one birthday field and one gender group per child, shows it and returns false.
     * Confirming valid data sets confirmChildData, so the next submit passes.
     */
    public boolean detailChildrenBirthday(int numberOfChildren) {
        if (numberOfChildren == 0) {
            // With zero children any stored birthdays and genders are dropped.
            dbFirstSurveyData.removeAnswer("childBirthday_");
            dbFirstSurveyData.removeAnswer("childGender_");
            return true;
        } else {
            // When the details are already accepted for this count, the dialog is not shown again.
            if (confirmChildData)
                return true;

            childrenBirthday = new ArrayList<>(numberOfChildren);
            childrenGender = new ArrayList<>(numberOfChildren);

            // Stored values are single strings with one token per child separated by spaces. A
            // missing key leaves the list empty.
            childBirthdayString = dbFirstSurveyData.getValueDataString("childBirthday_");
            childrenBirthday = new ArrayList<>();
            if (childBirthdayString != null) {
                childrenBirthday = new ArrayList<String>(Arrays.asList(childBirthdayString.split(" ")));
            }
            childGenderString = dbFirstSurveyData.getValueDataString("childGender_");
            childrenGender = new ArrayList<>();
            if (childGenderString != null) {
                childrenGender = getIntegerArray(new ArrayList<String>(Arrays.asList(childGenderString.split(" "))));
            }
        }

        // The dialog content is built in code inside layout_children_birthday. Each child gets a
        // birthday field wrapped in a TextInputLayout, followed by a horizontal RadioGroup with
        // male and female buttons.
        View contentView = View.inflate(getContext(), R.layout.fragment_popup_children_birthday, null);
        LinearLayout layout_children_birthday = (LinearLayout) contentView.findViewById(R.id.layout_children_birthday);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Both arrays are indexed by child position. The birthday fields are read back when the
        // dialog is confirmed.
        final EditText[] birthdayInputs = new EditText[numberOfChildren];
        RadioGroup[] genderInputs = new RadioGroup[numberOfChildren];
        ArrayList<String> temp_children_birthday = new ArrayList<>();
        ArrayList<Integer> temp_children_gender = new ArrayList<>();

        // The copies keep only the first numberOfChildren entries. For example, with three stored
        // birthdays and a count of 2, only the first two remain.
        for (int i = 0; i < childrenBirthday.size(); i++) {
            if (i < numberOfChildren)
                temp_children_birthday.add(childrenBirthday.get(i));
        }
        for (int i = 0; i < childrenGender.size(); i++) {
            if (i < numberOfChildren) {
                temp_children_gender.add(childrenGender.get(i));
            }
        }

        if (numberOfChildren == 0) {
            TextView textView = new TextView(getContext());
            textView.setText(R.string.notice_no_kids);
            textView.setTextColor(Utils.getColor(getContext(), R.color.colorSecondaryText));
            layout_children_birthday.addView(textView);
        }

        for (int i = 0; i < numberOfChildren; i++) {
            TextInputLayout textInputLayout = new TextInputLayout(getContext());
            final EditText editText = new TextInputEditText(getContext());

            if (childrenBirthday != null && i < childrenBirthday.size()) {
                temp_children_birthday.set(i, childrenBirthday.get(i));
            }
            // Each runtime view gets a generated id, so the views stay distinct within the dialog.
            int birthday_id = View.generateViewId();
            editText.setId(birthday_id);
            textInputLayout.setId(View.generateViewId());

            // When fewer birthdays are stored than there are children, get throws
            // IndexOutOfBoundsException and the field starts empty.
            try {
                editText.setText(childrenBirthday.get(i));
            } catch (Exception e) {
                editText.setText("");
            }
            editText.setHint(getContext().getString(R.string.notice_info_update_children_birthday_hint) + " " + (i + 1));
            editText.setTextSize(16);
            editText.setMaxLines(1);
            editText.setLayoutParams(layoutParams);
            // Because the field is not focusable by touch, a tap reaches the click listener and
            // opens the picker built by Utils.birthdayBuilder instead of the keyboard.
            editText.setFocusableInTouchMode(false);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.birthdayBuilder(getContext(), editText, 2000, 0, 18).show();
                }
            });
            birthdayInputs[i] = editText;


            textInputLayout.setLayoutParams(layoutParams);
            textInputLayout.setHintAnimationEnabled(true);
            textInputLayout.addView(editText);

            layout_children_birthday.addView(textInputLayout);

            LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RadioGroup radioGroup = new RadioGroup(getContext());
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);

            RadioButton radio_male = new RadioButton(getContext());
            radio_male.setLayoutParams(radioButtonParams);
            radio_male.setText(R.string.gender_male);
            radio_male.setId(View.generateViewId());

            RadioButton radio_female = new RadioButton(getContext());
            radio_female.setLayoutParams(radioButtonParams);
            radio_female.setText(R.string.gender_female);
            radio_female.setId(View.generateViewId());

            int genderWaitingChecked;
            int defaultValue = -1;
            int gender = defaultValue;
            // A missing stored gender leaves -1, so neither button is checked. A stored 0 checks
            // male and a stored 1 checks female.
            try {
                gender = childrenGender.get(i);
            } catch (Exception e) {
            }

            switch (gender) {
                case 0:
                    genderWaitingChecked = radio_male.getId();
                    break;
                case 1:
                    genderWaitingChecked = radio_female.getId();
                    break;
                case -1:
                default:
                    genderWaitingChecked = defaultValue;
            }

            radioGroup.addView(radio_male);
            radioGroup.addView(radio_female);
            radioGroup.check(radioGroup.getCheckedRadioButtonId());
            if (genderWaitingChecked != defaultValue) {
                radioGroup.check(genderWaitingChecked);
            }

            final int finalI = i;
            // finalI fixes this group's child position for the listener, which runs later while
            // the dialog is open.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
                    if (radioButton != null) {
                        String selectedText = radioButton.getText().toString();
                        int genderId;
                        // The button label is matched against literal texts, so these must equal
                        // the strings behind gender_male and gender_female. Any other label gives
                        // -1, which updateChildParam rejects.
                        switch (selectedText) {
                            case "Nam":
                                genderId = 0;
                                break;
                            case "Nữ":
                                genderId = 1;
                                break;
                            default:
                                genderId = -1;
                                break;
                        }
                        // Earlier children without a gender yet are held at -1, so the gender
                        // lands at this child's position; updateChildParam rejects a -1.
                        while (childrenGender.size() < finalI) childrenGender.add(-1);
                        // For example, choosing for the third child (finalI 2) with an empty list
                        // pads it to [-1, -1] and then appends, giving [-1, -1, g]. An existing
                        // entry is replaced in place.
                        if (childrenGender != null && finalI < childrenGender.size()) {
                            childrenGender.set(finalI, genderId);
                        } else {
                            childrenGender.add(genderId);
                        }
                    }
                }
            });
            genderInputs[i] = radioGroup;
            layout_children_birthday.addView(radioGroup);
        }
        // From here on childrenBirthday and childrenGender hold at most numberOfChildren entries.
        childrenBirthday = temp_children_birthday;
        childrenGender = temp_children_gender;

        // Only the positive button saves. Cancelling or dismissing keeps confirmChildData false,
        // so the next submit shows the dialog again.
        new MaterialDialog.Builder(getContext())
                .customView(contentView, true)
                .title(R.string.btn_children_birthday)
                .negativeText(R.string.title_cancel)
                .positiveText(R.string.title_choose)
                .negativeColor(Utils.getColor(getContext(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getContext(), R.color.colorPrimary))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Birthdays are read from the fields at confirmation time, so the list
                        // always has numberOfChildren entries, empty ones included. Both lists are
                        // stored before validation, so rejected details still reappear in the next
                        // dialog.
                        ArrayList<String> children_birthday = new ArrayList<>();
                        for (int i = 0; i < birthdayInputs.length; i++) {
                            children_birthday.add(birthdayInputs[i].getText().toString());
                        }
                        DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
                        dbFirstSurveyData.insert("childBirthday_", TextUtils.join(" ", children_birthday));
                        dbFirstSurveyData.insert("childGender_", TextUtils.join(" ", childrenGender));

                        // The respondent's own stored birthday is the reference that each child's
                        // birthday is compared against.
                        String ref_birthday = dbFirstSurveyData.getValueDataString("birthday");
                        // On success only the submit label changes. The question advances on the
                        // next submit click, which passes through the confirmChildData check.
                        if (updateChildParam(numberOfChildren, ref_birthday, children_birthday, childrenGender)) {
                            confirmChildData = true;
                            confirmChildData = true;
                            submit.setText("Xong");
                        }
                    }
                })
                .show();
        // Returning false keeps checkInputValid from saving and moving on while the dialog is
        // showing.
        return false;
    }

    /**
     * Tokens that are not integers are dropped, which shifts later genders to earlier positions.
     * For example, "0 x 1" gives [0, 1].
     */
    private ArrayList<Integer> getIntegerArray(ArrayList<String> stringArray) {
        ArrayList<Integer> result = new ArrayList<>();
        for (String stringValue : stringArray) {
            try {
                //Convert String to Integer, and store it into integer array list.
                result.add(Integer.parseInt(stringValue));
            } catch (NumberFormatException nfe) {
            }
        }
        return result;
    }

    /**
     * Returns true when the gender list has exactly one entry per child with no -1 and every
     * birthday passes compareChildrenBirthday. On the first failure it shows a matching message
     * and returns false. For example, genders [0, -1] for two children fail with
     * notice_info_update_children_gender.
     */
    private boolean updateChildParam(int number_of_children, String ref_birthday, ArrayList<String> children_birthday, ArrayList<Integer> children_gender) {
        FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
        if (number_of_children == 0) {
            return true;
        } else if (children_gender.size() != number_of_children || children_gender.contains(-1)) {
            firstSurveyActivity.showInformMessage(getContext().getString(R.string.notice_info_update_children_gender), true);
            return false;
        } else if (children_gender.size() != number_of_children) {
            firstSurveyActivity.showInformMessage(getContext().getString(R.string.notice_info_update_children_birthday), true);
            return false;
        } else {
            for (int i = 0; i < number_of_children; i++) {
                String birthday = children_birthday.get(i);
                Integer gender_id = children_gender.get(i);

                // An empty birthday is reported before any date comparison is attempted.
                if (birthday.equals("")) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.notice_info_update_children_birthday), true);
                    return false;
                } else if (!compareChildrenBirthday(birthday, ref_birthday)) {
                    firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_not_reasonable), true);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns false on any failed check or parse error. All dates go through Utils.stringToDate
     * and Validate.compareMinAge. The child's birthday is compared with the reference using 18 and
     * then 0, and finally today's date is compared with the child's birthday using 0.
     */
    public boolean compareChildrenBirthday(String children_birthday, String ref_birthday) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // Parsing and re-formatting with dd/MM/yyyy normalises the reference birthday. Text
            // that does not parse throws ParseException, which is printed, reported to Crashlytics
            // and yields false.
            ref_birthday = format.format(format.parse(ref_birthday));
            if (!Validate.compareMinAge(Utils.stringToDate(children_birthday, null), Utils.stringToDate(ref_birthday, null), 18)) {
                return false;
            } else if (!Validate.compareMinAge(Utils.stringToDate(children_birthday, null), Utils.stringToDate(ref_birthday, null), 0)) {
                return false;
            } else {
                return Validate.compareMinAge(new Date(), Utils.stringToDate(children_birthday, null), 0);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Empty fields count as 0. For example, "1", "", "4", "3", "0" and "2" sum to 10.
     */
    public int totalMemberInFamily() {
        int total = 0;
        total += txt_spouse.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_spouse.getText().toString());
        total += txt_parents.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_parents.getText().toString());
        total += txt_grandparents.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_grandparents.getText().toString());
        total += txt_children.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_children.getText().toString());
        total += txt_grandsons.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_grandsons.getText().toString());
        total += txt_other.getText().toString().isEmpty() ? 0 : Integer.parseInt(txt_other.getText().toString());

        return total;
    }

    /**
     * These view references are read by every other method, so they must be looked up first.
     */
    private void setContentData() {
        til_spouse = (TextInputLayout) view.findViewById(R.id.til_spouse);
        til_parents = (TextInputLayout) view.findViewById(R.id.til_parents);
        til_grandparents = (TextInputLayout) view.findViewById(R.id.til_grandparents);
        til_children = (TextInputLayout) view.findViewById(R.id.til_children);
        til_grandsons = (TextInputLayout) view.findViewById(R.id.til_grandsons);
        til_other = (TextInputLayout) view.findViewById(R.id.til_other);

        txt_spouse = (EditText) view.findViewById(R.id.info_spouse);
        txt_parents = (EditText) view.findViewById(R.id.info_parents);
        txt_grandparents = (EditText) view.findViewById(R.id.info_grandparents);
        txt_children = (EditText) view.findViewById(R.id.info_children);
        txt_grandsons = (EditText) view.findViewById(R.id.info_grandsons);
        txt_other = (EditText) view.findViewById(R.id.info_other);

        submit = (TextView) view.findViewById(R.id.submit);

        tvQuestion = (TextView) view.findViewById(R.id.first_survey_family_member_question);

        tvQuestion.setText(question);

        // Only question 10 maps to a storage key here.
        if (currentQuestionID == 10) {
            dataColumnKey = "memberOfFamily";
        }

        try {
            // The saved value holds six space-separated counts in field order, such as "1 2 4 3 0
            // 0 ". String.split drops the trailing empty token, leaving six entries. A value with
            // fewer tokens throws ArrayIndexOutOfBoundsException, which the catch below prints and
            // reports.
            String family_member = dbFirstSurveyData.getValueDataString(dataColumnKey);
            if (family_member != null && !family_member.equals("")) {
                // A saved answer counts as valid, so all flags are cleared before the fields are
                // filled.
                error_spouse = false;
                error_parents = false;
                error_grandparents = false;
                error_children = false;
                error_grandsons = false;
                error_other = false;
                String[] family_members = family_member.split(" ");
                txt_spouse.setText(family_members[0]);
                txt_parents.setText(family_members[1]);
                txt_grandparents.setText(family_members[2]);
                txt_children.setText(family_members[3]);
                txt_grandsons.setText(family_members[4]);
                txt_other.setText(family_members[5]);

                Integer number_of_children = 0;
                if (!family_members[3].isEmpty() && Integer.parseInt(family_members[3]) > 0) {
                    number_of_children = Integer.parseInt(family_members[3]);
                }
                if (number_of_children > 5) {
                    number_of_children = 5;
                }

                for (int i = 0; i < number_of_children; i++) {
                }

                for (int i = number_of_children; i < 3; i++) {
                }
                // Button 2 is shown only when a saved answer exists, and any later edit hides it
                // again through the watcher.
                firstSurveyActivity.setVisibilityForButton(2, true);
            } else {
                firstSurveyActivity.setVisibilityForButton(2, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Every field is checked even after an earlier one fails, so each invalid field gets its blank
     * error mark at once. Returns true only after handleSaveData has stored the answer.
     */
    private boolean checkInputValid() {
        boolean result = true;
        // The activity's progress dialog stays up during the checks and is hidden before the
        // message or the save.
        showDialog();
        if (!txt_spouse.getText().toString().trim().equals("") && !error_spouse) {
            til_spouse.setError(null);
        } else {
            til_spouse.setError(" ");
            result = false;
        }

        if (!txt_parents.getText().toString().trim().equals("") && !error_parents) {
            til_parents.setError(null);
        } else {
            til_parents.setError(" ");
            result = false;
        }

        if (!txt_grandparents.getText().toString().trim().equals("") && !error_grandparents) {
            til_grandparents.setError(null);
        } else {
            til_grandparents.setError(" ");
            result = false;
        }

        // Grandsons and other pass with any non-empty text, and their error flags are not
        // consulted.
        if (txt_grandsons.getText().toString().trim().equals("")) {
            til_grandsons.setError(" ");
            result = false;
        } else {
            til_grandsons.setError(null);
        }

        if (txt_other.getText().toString().trim().equals("")) {
            til_other.setError(" ");
            result = false;
        } else {
            til_other.setError(null);
        }

        // A children count that is empty or still flagged fails. Otherwise its value decides
        // whether the details dialog is needed.
        if (!txt_children.getText().toString().trim().equals("") && !error_children) {
            til_children.setError(null);
            // Errors marked on the other fields stop submission before the children's details
            // are asked for.
            result = result && detailChildrenBirthday(Integer.parseInt(txt_children.getText().toString()));
        } else {
            til_children.setError(" ");
            result = false;
        }

        hideDialog();

        // Any false result, including one caused by the details dialog being shown, displays
        // error_family_infomation.
        if (!result) {
            firstSurveyActivity.showInformMessage(getContext().getString(R.string.error_family_infomation), true);
            return false;
        } else {
            handleSaveData();
            return true;
        }
    }

    public void handleSaveData() {
        // For example, counts 1, 2, 4, 3, 0 and 0 are stored as "1 2 4 3 0 0 " with a trailing
        // space. setContentData reads this format back by splitting on spaces.
        String inputValue = txt_spouse.getText().toString() + " " +
                txt_parents.getText().toString() + " " +
                txt_grandparents.getText().toString() + " " +
                txt_children.getText().toString() + " " +
                txt_grandsons.getText().toString() + " " +
                txt_other.getText().toString() + " ";
        saveData(inputValue + "");
    }

    public void setError(String errorMessage) {
        tilAnswer.setError(errorMessage);
    }

    private void showDialog() {
        // showDialog and hideDialog both delegate to the activity instance held in
        // firstSurveyActivity.
        firstSurveyActivity.showDialog(getActivity());
    }

    private void hideDialog() {
        firstSurveyActivity.hideDialog();
    }

    /**
     * Writes under dataColumnKey, which setContentData sets only for question 10.
     */
    public void saveData(String inputValue) {
        dbFirstSurveyData.insert(dataColumnKey, inputValue);
    }
}
