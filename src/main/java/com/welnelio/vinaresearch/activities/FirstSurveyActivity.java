/*
 * Runs a one-time profile questionnaire as a series of fragments, one per question, shown in the
 * order of LIST_QUESTION. onCreate closes the screen unless the isInitialUser preference is set.
 * Otherwise it maps the views, reads the last reached position from DBFirstSurvey, and shows
 * either that question or the finish fragment. The Next, Prev and Back controls move a shared
 * position and progress counter, swap the fragment with slide animations and update the elastic
 * progress bar. The view and state fields are static, so the nested ValidateFirstSurveyAnswer
 * reads and edits the same dbFirstSurveyData when it checks one answer against earlier ones.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.database.Career;
import com.welnelio.vinaresearch.database.County;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.database.DBUtils;
import com.welnelio.vinaresearch.database.FamilyIncome;
import com.welnelio.vinaresearch.database.HomeModel;
import com.welnelio.vinaresearch.database.IndividualIncome;
import com.welnelio.vinaresearch.database.IndividualPosition;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.database.Occupation;
import com.welnelio.vinaresearch.database.Province;
import com.welnelio.vinaresearch.database.StudyLevel;
import com.welnelio.vinaresearch.database.Ward;
import com.welnelio.vinaresearch.extras.FirstSurveyQuestionIcon;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.extras.Validate;
import com.welnelio.vinaresearch.fragments.FirstSurveyEditTextFragment;
import com.welnelio.vinaresearch.fragments.FirstSurveyFamilyMember;
import com.welnelio.vinaresearch.fragments.FirstSurveyFinishFragment;
import com.welnelio.vinaresearch.fragments.FirstSurveySingleChoiceFragment;

import it.michelelacorte.elasticprogressbar.ElasticDownloadView;
import it.michelelacorte.elasticprogressbar.OptionView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FirstSurveyActivity extends AppCompatActivity {
    /**
     * Static, so every instance and the static nested validator share these views and this state;
     * onCreate replaces fragmentManager with its own support manager.
     */
    private static FragmentManager fragmentManager;
    private static ImageButton btnPrev, btnNext;
    private static ImageView imgQuestionIcon;
    private static LinearLayout informValidateLayout;
    private static TextView validateResult;

    /**
     * Each array sorts question category IDs by the kind of fragment that asks them;
     * showQuestionContent looks a category up here to pick the fragment.
     */
    final int[] INPUT_TEXT = {19, 20, 21, 22, 24, 4, 15, 16, 17};
    final int[] INPUT_SINGLE_CHOICE = {23, 0, 6, 7, 8,
            9, 1, 2, 3, 5, 11, 12, 13, 14, 18
    };
    final int[] INPUT_FAMILY_MEMBER = {10};
    /**
     * Display order of the questions by category ID; currentQuestionPosition indexes this array,
     * and its length of 24 is also maxProgress.
     */
    final Integer[] LIST_QUESTION = { 19, 20, 21, 22, 23, 24, 0, 6, 7, 8, 9, 1, 2,
            3,
            4, 5, 10, 12, 13, 14, 15, 16, 17,
            18
            };



    /**
     * Question texts indexed by category ID, not by position, so arrQuestion[19] is the text for
     * the first question shown.
     */
    private static String[] arrQuestion;
    private static int currentQuestionPosition;
    private static int currentProgress;
    private static DBFirstSurvey dbFirstSurveyData;
    private static ElasticDownloadView numberProgressBar;
    private static int maxProgress;
    private static RelativeLayout directionalMenuLayout;
    /**
     * Records the direction of the last move: "next" or "back" after a button press, and "none"
     * until then.
     */
    public static String action = "none";

    /**
     * Stores fm in the static field and builds a plain activity object that Android has not
     * started, so it has no views of its own.
     */
    public static FirstSurveyActivity newInstance(FragmentManager fm) {
        fragmentManager = fm;
        return new FirstSurveyActivity();
    }


    private static MaterialDialog dialog;

    /**
     * Turns the index of a selected option into that option's id. Answers are stored as list
     * indexes, so dependent lists first turn each parent index into an id before filtering.
     * Example: a stored province 3 becomes Province data[3].getId(), the counties of that province
     * are loaded, and `position` picks one. A cateID with no case leaves the list empty, so
     * get(position) throws IndexOutOfBoundsException.
     */
    public Integer getDataValue(int cateID, int position, Context context) {
        ArrayList<JsonKeyValue> lstData = new ArrayList<>();
        switch (cateID) {
            case 1:
                lstData = new Province(context).getData();
                break;
            case 2:

                County county = new County(context);
                // The stored province answer is an index into the full province list, which the
                // next line turns into an id.
                int provinceId = dbFirstSurveyData.getValueDataInt("province");
                provinceId = new Province(context).getData().get(provinceId).getId();
                lstData = county.getByProvinceId( provinceId );
                break;

            case 3:
                Ward ward = new Ward(context);
                int provinceIdInWard = dbFirstSurveyData.getValueDataInt("province");
                int countyId = dbFirstSurveyData.getValueDataInt("county");
                Province province = new Province(context);
                // Chains province index to province id, to that province's county list, to the
                // county at the stored index; provinceIdInWard ends up holding the county's id.
                provinceIdInWard = new County(context).getByProvinceId(province.getData().get(provinceIdInWard).getId()).get(countyId).getId();
                lstData = ward.getByCountyId( provinceIdInWard );
                break;

            case 5:
                lstData = new HomeModel(context).getData();
                break;
            case 6:
                lstData = new IndividualPosition(context).getData();
                break;
            case 7:
                lstData = new StudyLevel(context).getData();
                break;
            case 8:
                lstData = new Career(context).getData();
                break;
            case 9:
                Occupation occupation = new Occupation(context);
                int parentId = dbFirstSurveyData.getValueDataInt("career");
                // The stored career answer is an index; it is turned into the career's id before
                // loading that career's occupations.
                parentId = new Career(context).getData().get(parentId).getId();
                lstData = occupation.getByCareerId( parentId );
                break;
            case 12:
                lstData = new IndividualIncome(context).getData();
                break;
            case 13:
                lstData = new FamilyIncome(context).getData();
                break;

        }
        return lstData.get(position).getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // A missing preference reads as false, so the screen closes before any view or survey data
        // is set up.
        boolean initialUser = MyApplication.readFromPreferences("isInitialUser", false);

        if (!initialUser) {
            finish();
            return;
        }


        // Created fresh on each onCreate and kept in a static field, so the nested validator reads
        // this same object.
        dbFirstSurveyData = new DBFirstSurvey();
        // Library-wide static options for the progress view, set before setContentView inflates
        // the layout that holds it.
        OptionView.noBackground = true;
        OptionView.setColorCloud(R.color.color_net);
        OptionView.setColorProgressBar(R.color.colorControlNormal);
        OptionView.setColorProgressBarInProgress(R.color.color_net);
        OptionView.setColorSuccess(R.color.colorPrimaryText);
        OptionView.setColorFail(R.color.colorPrimaryText);
        OptionView.setColorProgressBarText(R.color.colorPrimaryText);
        setContentView(R.layout.activity_firsrt_survey);

        // Must run before setEventForView and progressInit, because both use the static view
        // fields that loadView fills.
        loadView(); // mapping view
        maxProgress = LIST_QUESTION.length;
        setEventForView(); // set event for button
        arrQuestion = this.getResources().getStringArray(R.array.changeinfo_long_question);
        fragmentManager = getSupportFragmentManager(); // used for transactions between fragments
        // The wait dialog stays up only while the saved position is read and the first fragment
        // transaction is queued, all inside this call.
        showDialog(this);
        // -1 means every question has been answered, so the thank page is shown with a full bar,
        // at the position past the last question as when reached by Next.
        // Any other value is a position in LIST_QUESTION to resume from.
        currentQuestionPosition = dbFirstSurveyData.getLastQuestion();
        if (currentQuestionPosition == -1) {
            currentQuestionPosition = LIST_QUESTION.length;
            currentProgress = LIST_QUESTION.length;
            progressInit();
            showThankPage();
        } else {
            // On resume the progress equals the position; for example, position 6 gives 6 / 24 *
            // 100 = 25 percent on the bar.
            currentProgress = currentQuestionPosition;
            progressInit(); // init progress
            showQuestionContent(LIST_QUESTION[currentQuestionPosition],true);
        }
        hideDialog();

    }



    /**
     * Plays the bar's intro, then sets the percent from the shared counters; currentProgress equal
     * to maxProgress gives 100.
     */
    private void progressInit() {
        numberProgressBar.startIntro();
        numberProgressBar.setProgress((float)currentProgress / (float)maxProgress * 100);
    }

    private void setEventForView() {
        btnNext.setOnClickListener((view)-> moveToNextQuestion());
        btnPrev.setOnClickListener((view) -> moveToPrevQuestion());
    }


    /**
     * Takes a category ID, not a position. It sets the icon and the Prev button, builds the
     * fragment kind for that ID with its question text, and swaps it into the container.
     * animationBack true slides in from the right; onCreate and moveToPrevQuestion pass true,
     * moveToNextQuestion passes false.
     */
    private void showQuestionContent(int cateID, boolean animationBack) {
        imgQuestionIcon.setImageResource(FirstSurveyQuestionIcon.getIconByCateID(cateID));
        // in first question, disable/hidden previous button
        setVisibilityForButton(1, Arrays.asList(LIST_QUESTION).indexOf(cateID) > 0);
        Fragment frm = null;
        int firstAnimation = R.anim.slide_fade_in_left;
        int lastAnimation = R.anim.slide_fade_out_left;
        if (animationBack) {
            firstAnimation = R.anim.slide_fade_in_right;
            lastAnimation = R.anim.slide_fade_out_right;
        }


        // Each check overwrites frm, so if an ID were in several arrays the last match would win.
        if (Utils.contains(INPUT_SINGLE_CHOICE, cateID)) {
            frm = FirstSurveySingleChoiceFragment.newInstance(cateID, arrQuestion[cateID]);
        }
        if (Utils.contains(INPUT_TEXT, cateID)) {
            frm = FirstSurveyEditTextFragment.newInstance(cateID, arrQuestion[cateID]);
        }
        if (Utils.contains(INPUT_FAMILY_MEMBER, cateID)) {
            frm = FirstSurveyFamilyMember.newInstance(cateID, arrQuestion[cateID]);
        }

        // frm stays null for an ID in none of the arrays, and the current fragment then stays in
        // place. commitAllowingStateLoss lets the replace run even after the activity has saved
        // its state.
        if (frm != null)
            fragmentManager.beginTransaction().setCustomAnimations(firstAnimation, 0, 0, lastAnimation).replace(R.id.first_survey_container, frm).commitAllowingStateLoss();
    }

    /**
     * super is not called, so Back never closes this screen directly: at progress 0 it opens the
     * home page, otherwise it steps back one question.
     */
    @Override
    public void onBackPressed() {
        if (currentProgress == 0) {
            Utils.startHomePage(this);
        }
        else {
            moveToPrevQuestion();
        }

    }

    /**
     * Plays the bar's fail animation.
     */
    public void onProgressFail() {
        numberProgressBar.fail();
    }

    /**
     * Plays the bar's success animation; updateProgress calls this once the position reaches the
     * end of LIST_QUESTION.
     */
    public void onProgressDone() {
        numberProgressBar.success();
    }

    /**
     * Checks one answer against rules and earlier stored answers. error and warning start null;
     * validateData sets at most one of them and returns this, so a call can be chained to the
     * getters. Some cases edit stored answers instead of reporting.
     */
    public static class ValidateFirstSurveyAnswer {
        Context context;
        /**
         * The switch in validateData compares this against the same numbers used as category IDs,
         * for example 24 for the birthday check.
         */
        int posQuestion;
        private String error;
        private String warning;
        String value;

        public ValidateFirstSurveyAnswer(Context context, int question, String value) {
            this.context = context;
            this.posQuestion = question;
            this.value = value;
            this.error = null;
            this.warning = null;
        }

        public String getError() {
            return this.error;
        }

        public String getWarning() {
            return this.warning;
        }

        /**
         * Only the listed cases are checked; any other number returns with both error and warning
         * null.
         */
        public ValidateFirstSurveyAnswer validateData() {
            switch (posQuestion) {
                case 13: {
                    ArrayList<JsonKeyValue> individualIncomeList = new IndividualIncome(context).getData();
                    ArrayList<JsonKeyValue> familyIncomeList = new FamilyIncome(context).getData();
                    // ownIncome is stored as an index string, and option ids are compared rather
                    // than indexes. Example: an own-income id of 3 against a family-income id of 2
                    // sets the error. A missing ownIncome makes parseInt throw
                    // NumberFormatException.
                    int indexIndividual = individualIncomeList.get(Integer.parseInt(dbFirstSurveyData.getValueDataString("ownIncome"))).getId();
                    int indexFamily = familyIncomeList.get(Integer.parseInt(value)).getId();
                    if (indexIndividual > indexFamily) {
                        error = context.getResources().getString(R.string.error_not_reasonable);
                    }
                    break;
                }
                case 12: {
                    ArrayList<JsonKeyValue> individualIncomeList = new IndividualIncome(context).getData();
                    ArrayList<JsonKeyValue> familyIncomeList = new FamilyIncome(context).getData();
                    // When a family income was already stored and its id is lower than the new
                    // individual income's id, the stored family answer is removed rather than
                    // reporting an error.
                    String incomeValue = dbFirstSurveyData.getValueDataString("incomeOfFamily");
                    if (incomeValue != null) {
                        int indexFamily = familyIncomeList.get(Integer.parseInt(incomeValue)).getId();
                        int indexIndividual = individualIncomeList.get(Integer.parseInt(value)).getId();
                        if (indexFamily < indexIndividual)
                            dbFirstSurveyData.removeAnswer("incomeOfFamily");
                    }
                    break;
                }
                case 7: {
                    // value is replaced by the label text of the chosen study level. The error is
                    // set only when that label is one of the three named levels and the stored
                    // duty label is one of the three named positions. A missing duty makes
                    // parseInt throw.
                    value = DBUtils.STUDY_LEVEL().get(Integer.parseInt(value)).getValue();
                    List<String> listStudyLevel = Arrays.asList(new String[]{"Tiểu học", "Trung học cơ sở", "Trung học phổ thông"});
                    if (listStudyLevel.contains(value)) {
                        IndividualPosition individualPositions = new IndividualPosition(context);
                        String posValueIndex = dbFirstSurveyData.getValueDataString("duty");
                        String[] arr = {"Có bằng Luật sư / kế toán trưởng",
                                "Giáo viên / Giảng viên / Giáo sư",
                                "Bác sỹ / Y tá / Dược sỹ"};
                        String posValue = String.valueOf(individualPositions.getData().get(Integer.parseInt(posValueIndex)).getValue());
                        if (Arrays.asList(arr).contains(posValue)) {
                            error = context.getResources().getString(R.string.error_not_reasonable);
                        }
                    }
                    break;
                }
                case 6:
                {
                    // value becomes the chosen position's label. When it is one of the three named
                    // positions, the stored studyLevel is removed, the reverse side of the case 7
                    // check. Then the age from the stored birthday is checked against the limits
                    // 23, 40 and 50 for the named positions, and only the first failing check sets
                    // the warning. A ParseException is logged and leaves the warning null.
                    IndividualPosition individualPositions = new IndividualPosition(context);
                    value =  String.valueOf(individualPositions.getData().get(Integer.parseInt(value)).getValue());
                    String ageValue = dbFirstSurveyData.getValueDataString("birthday");
                    List<String> list = Arrays.asList(new String[]{"Có bằng Luật sư / kế toán trưởng",
                            "Giáo viên / Giảng viên / Giáo sư",
                            "Bác sỹ / Y tá / Dược sỹ"});
                    if (list.contains(value)) {
                        dbFirstSurveyData.removeAnswer("studyLevel");
                    }
                    try {
                        int age = Utils.getYearBetweenDate(new Date(), Utils.StringToDate( ageValue,null));
                        if (!Validate.isMaxValueNotInStringArray(age,value,23,new String[] {"Giám đốc / Quản lý công ty"}))
                            warning = context.getResources().getString(R.string.error_not_reasonable_age_career);
                        else if (!Validate.isMaxValueNotInStringArray(age,value,40,new String[] {"Đã nghỉ hưu"}))
                            warning = context.getResources().getString(R.string.error_not_reasonable_age_career);
                        else if (!Validate.isMinValueNotInStringArray(age,value,50,new String[] {"Học sinh / Sinh viên"}))
                            warning = context.getResources().getString(R.string.error_not_reasonable_age_career);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    break;
                }
            // The second check runs only if the date passes isValidBirthday; each check parses
            // value again, and a ParseException is logged with error left null.
            case 24:
                    try {
                        if (!Validate.isValidBirthday(Utils.stringToDate(value, null))) {
                            error = context.getResources().getString(R.string.error_birthday_invalid);
                        } else if (!Validate.compareMinAge(new Date(), Utils.stringToDate(value, null), 16)) {
                            error = context.getResources().getString(R.string.error_birthday_old_invalid);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    break;
                case 21: {
                    if (!Validate.isValidPhoneNumber(value)) {
                        error = context.getResources().getString(R.string.error_invalid_phonenumber);
                    }
                    break;
                }

                // Cases 15 to 17 accept an empty answer. A non-empty one is compared with the
                // limit 10 and only gives a warning; non-numeric text makes parseInt throw
                // NumberFormatException.
                case 15: {
                    if (!value.isEmpty()) {
                        if (!Validate.isValidMax(Integer.parseInt(value),10)) {
                            warning = context.getResources().getString(R.string.error_car);
                        }
                    }
                    break;
                }
                case 16: {
                    if (!value.isEmpty()) {
                        if (!Validate.isValidMax(Integer.parseInt(value),10)) {
                            warning = context.getResources().getString(R.string.error_motor);
                        }
                    }
                    break;
                }
                case 17: {
                    if (!value.isEmpty()) {
                        if (!Validate.isValidMax(Integer.parseInt(value),10)) {
                            warning = context.getResources().getString(R.string.error_computer);
                        }
                    }
                }

                break;
                // A value that fails Validate.isValue gives error_username; any other value is
                // then checked against the length limits 16 and 4.
                case 19: {
                    if (!Validate.isValue(value)) {
                        error = context.getResources().getString(R.string.error_username);
                    } else {
                        if (!Validate.isValidMaxLenght(value, 16) || !Validate.isValidMinLenght(value, 4)) {

                            error = context.getResources().getString(R.string.error_username_4_characters);
                        }
                    }

                    break;
                }


            }
            return this;
        }
    }




    /**
     * Example: position 12 of 24 gives 50 percent. The float cast comes first, so integer division
     * cannot truncate the result to 0.
     */
    public void updateProgress(int position) {
        float percent = (float) position / maxProgress * 100;
        // clamp to the 0..100 range
        if (!(percent < 100))
            percent = 100;
        if (!(percent > 0))
            percent = 0;
        numberProgressBar.setProgress(percent);
        // Plays the success animation only at exactly the end position, which moveToNextQuestion
        // reaches as it shows the thank page.
        if (position == LIST_QUESTION.length) {
            onProgressDone();
        }
    }

    /**
     * An error also hides Next, while a warning leaves it visible; the null check skips everything
     * if the views are not mapped yet.
     */
    public void showInformMessage(String message, boolean isError) {
        if (informValidateLayout != null) {
            informValidateLayout.setVisibility(View.VISIBLE);
            validateResult.setText(message);
            if (isError) {
                validateResult.setTextColor(Color.parseColor("#FFFF0000")); // red
                setVisibilityForButton(2,false); // preventing user move to next question if entering wrong anwer
            } else {
                validateResult.setTextColor(Color.parseColor("#FFA500")); // orange
            }
        }
    }


    /**
     * Runs before each move so a message from one question does not stay on the next; it does not
     * change the Next button.
     */
    public void hideInformMessage() {
        if (informValidateLayout != null)
            informValidateLayout.setVisibility(View.GONE);
        if (validateResult != null)
            validateResult.setText(""); // reset text

    }


    /**
     * Both counters are decremented and then clamped at 0. Example: from the thank page at
     * position 24, this goes to 23 and shows the last question, sliding in from the right.
     */
    public void moveToPrevQuestion() {
        action = "back";
        currentQuestionPosition--;
        currentProgress = Math.max(--currentProgress, 0);
        currentQuestionPosition = Math.max(currentQuestionPosition, 0);
        // Back from the thank page shows the buttons that it hid.
        directionalMenuLayout.setVisibility(View.VISIBLE);
        hideInformMessage();
        updateProgress(currentProgress);
        showQuestionContent(LIST_QUESTION[currentQuestionPosition],true );
    }


    /**
     * No upper clamp: reaching LIST_QUESTION.length shows the thank page. updateProgress runs
     * first, so the bar hits 100 and plays its success animation as the finish fragment appears.
     */
    public  void moveToNextQuestion() {
        action = "next";
        currentQuestionPosition++;
        currentProgress++;
        hideInformMessage();

        updateProgress(currentProgress);
        if (currentQuestionPosition >= LIST_QUESTION.length) {
            showThankPage();
        } else {
            showQuestionContent(LIST_QUESTION[currentQuestionPosition],false );
        }
    }


    /**
     * Hides the whole directional menu, so both buttons are gone; unlike question changes, this
     * uses commit(), which does not allow state loss.
     */
    private void showThankPage() {
        directionalMenuLayout.setVisibility(View.GONE);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_fade_in_right,0,0, R.anim.slide_fade_out_right).replace(R.id.first_survey_container, new FirstSurveyFinishFragment()).commit();
    }


    /**
     * type 1 means the Prev button, and any other value means Next; visibility false uses GONE, so
     * the button also gives up its layout space.
     */
    public void setVisibilityForButton(int type, boolean visibility) {
        // visibility = false, hide button
        ImageButton btn;
        if (type == 1) {
            btn = btnPrev;
        } else {
            btn = btnNext;
        }
        if (!visibility) {
            btn.setVisibility(View.GONE);
        } else
            btn.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the static view fields from the current layout; it must run after setContentView.
     */
    private void loadView() {
        btnPrev = findViewById(R.id.btnPrev);
        btnNext = findViewById(R.id.btnNext);
        imgQuestionIcon = findViewById(R.id.question_icon);
        numberProgressBar = findViewById(R.id.elastic_download_view);
        directionalMenuLayout = findViewById(R.id.directional_menu_layout);
        informValidateLayout = findViewById(R.id.inform_validate);
        validateResult = findViewById(R.id.validateResult);
    }






    /**
     * Dismisses the shared dialog if one exists; calling it with no dialog does nothing.
     */
    public void hideDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Dismisses any earlier dialog first, so only one exists at a time, then shows a
     * non-cancelable indeterminate progress dialog.
     */
    public void showDialog(Context context) {
        if (dialog != null)
            dialog.dismiss();
        dialog = new MaterialDialog.Builder(context)
                .title(R.string.checking_infomation)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }


}
