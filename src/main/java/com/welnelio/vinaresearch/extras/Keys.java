/*
 * Holds the string keys, table and column names, numeric codes, date patterns, path patterns and
 * preset arrays that other code shares by name, plus a few static builders that make fresh
 * collections on each call. PRICE_CARD and PRICE_NGANLUONG each take an optional discount and pass
 * one of the two point arrays through generateLinkedHsm, which builds an ordered map from point
 * amount to a display label. HSM_Q_SURVEY_ID and FB_PERMISSION build their collections from
 * scratch on every call, so callers may change the result without touching later calls. There is
 * no instance state.
 */
package com.welnelio.vinaresearch.extras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Every member is static and nothing here holds per-object data, so callers reach all values
 * through the class name; no field depends on another being set first.
 */
public class Keys {

    //////////////////////           SURVEY FOR ADAPTER TABLE             //////////////////////
    /////////////////// TABLE_FIRST_SURVEY /////////////
    public static final String COLUMN_ID = "id";
    /**
     * The first-survey column keys below are case-sensitive strings and several repeat values used
     * elsewhere, for example FIRST_SURVEY_ID and COLUMN_ID are both "id", so a lookup by either
     * constant hits the same column.
     */
    public static final String TABLE_FIRST_SURVEY = "FIRST_SURVEY";
    public static final String FIRST_SURVEY_ID = "id";
    public static final String FIRST_SURVEY_COUNTY = "county";
    public static final String FIRST_SURVEY_PROVINCE = "province";
    public static final String FIRST_SURVEY_WARD = "ward";
    public static final String FIRST_SURVEY_DETAIL_ADDRESS = "detailAddress";
    public static final String FIRST_SURVEY_HOME_MODEL = "homeModel";
    public static final String FIRST_SURVEY_POSITION = "duty";
    public static final String FIRST_SURVEY_CAREER = "career";
    public static final String FIRST_SURVEY_OCCUPATION = "occupation";
    public static final String FIRST_SURVEY_MARRIED_STATUS = "married";
    public static final String FIRST_SURVEY_NUMBER_FAMILY = "memberOfFamily";
    /**
     * The value "isChild" is the same string as KEY_IS_CHILD, while KEY_NUMBER_CHILD is
     * "children", so the two child-count constants are not interchangeable.
     */
    public static final String FIRST_SURVEY_NUMBER_CHILD = "isChild";
    public static final String FIRST_SURVEY_INDIVIDUAL_INCOME = "ownIncome";
    public static final String FIRST_SURVEY_FAMILY_INCOME = "incomeOfFamily";
    public static final String FIRST_SURVEY_STUDY_LEVEL = "studyLevel";
    public static final String FIRST_SURVEY_PHONE_TYPE = "smartPhone";
    public static final String FIRST_SURVEY_USE_INTERNET = "timeUseInternet";
    public static final String FIRST_SURVEY_NUMBER_COMPUTER = "numberComputer";
    public static final String FIRST_SURVEY_NUMBER_MOTOR = "numberBike";
    public static final String FIRST_SURVEY_NUMBER_CAR = "numberCar";
    /**
     * "Fullnames" and "usernames" differ in case and plural from KEY_FULL_NAME ("FullName") and
     * KEY_USERNAME ("UserName"); string keys match only when every character is equal, so the
     * pairs cannot stand in for each other.
     */
    public static final String FIRST_SURVEY_FULLNAME = "Fullnames";
    public static final String FIRST_SURVEY_USERNAME = "usernames";
    public static final String FIRST_SURVEY_PHONENUMBER = "cellPhoneNumber";
    public static final String FIRST_SURVEY_PASSWORD = "password";
    public static final String FIRST_SURVEY_GENDER = "gender";
    public static final String FIRST_SURVEY_BIRTHDATE = "birthday";
    /**
     * Both child keys end in an underscore and hold exactly the same text as KEY_CHILDREN_BIRTHDAY
     * and KEY_CHILDREN_GENDER further down.
     */
    public static final String FIRST_SURVEY_CHILD_BIRTHDAY = "childBirthday_";
    public static final String FIRST_SURVEY_CHILD_GENDER = "childGender_";

    /**
     * COLUMN_IS_FAMILY and COLUMN_IS_INDIVIDUAL sit beside the id columns and, like them, are
     * plain column names with no table attached.
     */
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_CITY_ID = "city_id";
    public static final String COLUMN_CAREER_ID = "career_id";
    public static final String COLUMN_OCCUPATION_ID = "occupation_id";
    public static final String COLUMN_PROVINCE_ID = "province_id";
    public static final String COLUMN_IS_FAMILY = "isFamily";
    public static final String COLUMN_IS_INDIVIDUAL = "isIndividual";

    //table allTables
    public static final String TABLE_HOME_DATA = "HOME_DATA";
    public static final String TABLE_PROVINCE = "PROVINCE";
    public static final String TABLE_POSITION = "POSITION";
    public static final String TABLE_CAREER = "CAREER";
    public static final String TABLE_OCCUPATION = "OCCUPATION";
    public static final String TABLE_MARRIED_STATUS = "MARRIED_STATUS";
    public static final String TABLE_INCOME = "INCOME";
    public static final String TABLE_SOCIAL_NETWORK = "SOCIAL_NETWORK";
    public static final String TABLE_CELLPHONE_TYPE = "CELLPHONE_TYPE";
    public static final String TABLE_NEWS_PAPER = "NEWS_PAPER";
    public static final String TABLE_E_NEWS_PAPER = "E_NEWS_PAPER";
    public static final String TABLE_BANNER = "BANNER";

    /**
     * POS_ values are positions, and some share a number: POS_PHONE_TYPE and POS_SOCIAL_NETWORKS
     * are both 18, POS_E_NEWS_PAPER and POS_COMPUTER both 17, POS_NEWS_PAPER and POS_MOTOR both
     * 16. Java rejects duplicate case labels, so two of these cannot appear in one switch.
     */
    public static final int POS_PASSWORD = 22;
    public static final int POS_PHONENUMBER = 21;
    public static final int POS_NEWS_PAPER = 16;
    public static final int POS_E_NEWS_PAPER = 17;
    public static final int POS_SOCIAL_NETWORKS = 18;
    public static final int POS_PHONE_TYPE = 18;
    public static final int POS_BIRTHDATE = 24;
    public static final int POS_GENDER = 23;
    public static final int POS_HOME_MODEL = 5;

    /**
     * Taken together, the two POS_ groups cover every index from 0 through 24. POS_CAR and
     * POS_PERSONAL_ASSETS are both 15, so a position of 15 cannot tell them apart.
     */
    public static final int POS_WARD = 3;
    public static final int POS_PROVINCE = 1;
    public static final int POS_COUNTY = 2;
    public static final int POS_CAREER = 8;
    public static final int POS_OCCUPATION = 9;
    public static final int POS_MARRIED_STATUS = 0;
    public static final int POS_FAMILY_MEMBER = 10;
    public static final int POS_BUTTON_CHILDREN = 11;
    public static final int POS_STUDY_LEVEL = 7;
    public static final int POS_POSITION = 6;
    public static final int POS_INDIVIDUAL_INCOME = 12;
    public static final int POS_FAMILY_INCOME = 13;
    public static final int POS_DETAIL_ADDRESS = 4;
    public static final int POS_USE_INTERNET = 14;
    public static final int POS_COMPUTER = 17;
    public static final int POS_CAR = 15;
    public static final int POS_PERSONAL_ASSETS = 15;
    public static final int POS_MOTOR = 16;
    public static final int POS_USERNAME = 19;
    public static final int POS_FULLNAME = 20;

    /**
     * KEY_ADDRESS ("AdditionAddress1") and KEY_INFO_ADDRESS ("address") are different keys. Many
     * KEY_ values below repeat FIRST_SURVEY_ values exactly, such as "ownIncome" and
     * "incomeOfFamily".
     */
    public static final String KEY_ADDRESS = "AdditionAddress1";
    public static final String KEY_INFO_ADDRESS = "address";
    public static final String KEY_CAREER = "career";
    public static final String KEY_CELLPHONE_TYPE = "cellPhoneType";
    public static final String KEY_COUNTY = "county";
    public static final String KEY_DETAIL_ADDRESS = "detailAddress";
    public static final String KEY_E_NEWS_PAPER = "eNewspaperType";
    /**
     * The *_ID keys start with a capital letter ("ENewspaperTypeID", "IncomeID"), while their name
     * keys start in lower case. A lookup must use the exact casing.
     */
    public static final String KEY_E_NEWS_PAPER_ID = "ENewspaperTypeID";
    public static final String KEY_FAMILY_INCOME = "incomeOfFamily";
    public static final String KEY_FAMILY_MEMBER = "familyMember";
    public static final String KEY_FULL_NAME = "FullName";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_HOME_MODEL = "homeModel";
    public static final String KEY_HOME_PHONE = "homePhoneNumber";
    public static final String KEY_INCOME_ID = "IncomeID";
    public static final String KEY_INDIVIDUAL_INCOME = "ownIncome";
    public static final String KEY_IS_CHILD = "isChild";
    public static final String KEY_MARRIED_STATUS = "married";
    public static final String KEY_NEWS_PAPER = "newspaperType";
    public static final String KEY_NEWS_PAPER_ID = "NewspaperTypeID";
    public static final String KEY_NUMBER_CHILD = "children";
    public static final String KEY_NUMBER_FAMILY = "memberOfFamily";
    public static final String KEY_NUMBER_BIKE = "numberBike";
    public static final String KEY_NUMBER_CAR = "numberCar";
    public static final String KEY_NUMBER_COMPUTER = "numberComputer";
    public static final String KEY_OCCUPATION = "occupation";
    public static final String KEY_PHONE_TYPE = "numberComputer";
    public static final String KEY_POSITION = "duty";
    public static final String KEY_POSITION_ID = "PositionID";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_PROVINCE_ID = "ProvinceID";
    public static final String KEY_SMARTPHONE = "smartPhone";
    public static final String KEY_SOCIAL_NETWORK = "socialNetwork";
    public static final String KEY_SOCIAL_NETWORKS_ID = "SocialNetworkID";
    public static final String KEY_STUDY_LEVEL = "studyLevel";
    public static final String KEY_TIME_USE_INTERNET = "timeUseInternet";
    public static final String KEY_WARD = "ward";
    public static final String KEY_USERNAME = "UserName";
    public static final String KEY_PASSWORD = "password";
    /**
     * KEY_TEL is "CellPhoneNumber" with a capital C, while FIRST_SURVEY_PHONENUMBER is
     * "cellPhoneNumber". Because the two differ only in case, swapping them breaks any
     * case-sensitive lookup.
     */
    public static final String KEY_TEL = "CellPhoneNumber";
    public static final String KEY_EMAIL = "Email";
    /**
     * The registration parameter names all carry the "rg_" prefix, unlike PARAM_COUNTRY_CODE and
     * PARAM_PHONENUMBER just below.
     */
    public static final String PARAM_TEL = "rg_PhoneNumber";
    public static final String PARAM_PASS = "rg_Password";
    public static final String PARAM_EMAIL = "rg_Email";
    public static final String PARAM_COUNTRY_CODE = "countryCode";
    public static final String PARAM_PHONENUMBER = "phoneNumber";
    public static final String KEY_BIRTHDAY = "Birthday";
    public static final String KEY_CHILDREN_GENDER = "childGender_";
    public static final String KEY_CHILDREN_BIRTHDAY = "childBirthday_";
    /**
     * COUNTRY_CODE is an int, so string concatenation prints its digits with no leading plus sign
     * or padding.
     */
    public static final int COUNTRY_CODE = 84;

    /**
     * INFO_ codes run from 1 to 5 without gaps. The payment-type codes that follow (KEY_CARD 1,
     * KEY_NGAN_LUONG 2, KEY_E_VOUCHER 3) reuse the same small numbers, so the two sets must not be
     * compared with each other.
     */
    public static final int INFO_NEWS_PAPER = 1;
    public static final int INFO_E_NEWS_PAPER = 2;
    public static final int INFO_SOCIAL_NETWORKS = 3;
    public static final int INFO_SMARTPHONE_TYPE = 4;
    public static final int INFO_CELLPHONE_TYPE = 5;
    public static final int KEY_NGAN_LUONG = 2;
    public static final int KEY_CARD = 1;
    public static final int KEY_E_VOUCHER = 3;

    // table Banner
    public static final String BANNER_NAME = "name";
    /**
     * BANNER_ID is "id" and BANNER_IMAGE is "image", the same strings as COLUMN_ID and NEWS_IMAGE,
     * so reading a row by these names does not show which table it came from.
     */
    public static final String BANNER_ID = "id";
    public static final String BANNER_IMAGE = "image";
    public static final String BANNER_LINK = "link";
    public static final String CREATED_DATE = "created_date";

    //////////////////                      NEWS  TABLE                    ////////////////////

    public static final String NEWS_ID = "NewsID";
    /**
     * The news keys mix casing: "NewsID", "Type" and "NewsTitle" are capitalised, while "image"
     * and "url" are not. NEWS_LINK holds the same string as KEY_URL.
     */
    public static final String NEWS_TYPE = "Type";
    public static final String NEWS_TITLE = "NewsTitle";
    public static final String NEWS_DATE = "NewsTimeCreate";
    public static final String NEWS_IMAGE = "image";
    public static final String NEWS_LINK = "url";


    /**
     * SRC_FROM_APPLE is capitalised ("Apple") unlike the other lower-case source tags, so
     * comparing with equals rather than equalsIgnoreCase treats "apple" as a different source.
     */
    public static final String SRC_FROM_FB = "fb";
    public static final String SRC_FROM_GG = "gg";
    public static final String SRC_FROM_LINE = "line";
    public static final String SRC_FROM_APPLE = "Apple";
    /**
     * Both separators carry surrounding spaces. Joining "a" and "b" with COMMA gives "a, b", and
     * with GLUE gives "a | b".
     */
    public static final String COMMA = ", ";
    public static final String GLUE = " | ";
    /**
     * TYPE_4_COLUMN, TYPE_OCCUPATION and TYPE_LIVING_CITY are Strings "1" to "3", while the
     * input-type codes go on as ints 4 to 7. A String never equals an Integer, so a check must use
     * the matching type.
     */
    public static final String TYPE_4_COLUMN = "1";
    public static final String TYPE_OCCUPATION = "2";
    public static final String TYPE_LIVING_CITY = "3";
    public static final int TYPE_INPUT_TEXT = 4;
    public static final int TYPE_SINGLE_CHOICE = 5;
    public static final int TYPE_MULTI_CHOICE = 6;
    public static final int TYPE_CUSTOM_VIEW = 7;
    /**
     * ID_SURVEY, ID_OTHER and ID_SINGLE_SURVEY are the distinct values 0, 1 and 2.
     */
    public static final int ID_SURVEY = 0;
    public static final int ID_OTHER = 1;
    public static final int ID_SINGLE_SURVEY = 2;
    /**
     * These are SimpleDateFormat-style patterns: dd is day, MM is month, yyyy is year, HH is hour
     * 0 to 23, mm is minutes and ss is seconds. The two date-only patterns differ in field order
     * and separator, so text written with one does not parse with the other.
     */
    public static final String DATE_FORMAT_CLIENT = "dd/MM/yyyy";
    public static final String DATE_FORMAT_SERVER = "yyyy-MM-dd";
    public static final String DATE_TIME_FORTMAT_SERVER = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_TIME_FORTMAT_CLIENT = "yyyy-MM-dd HH:mm:ss";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    //////////////////////////////////FROM API //////////////////////////////////
    public static final String KEY_USER_ID = "userid";
    /**
     * KEY_LOGIN and KEY_SIGNUP are plain key names with no shared prefix with KEY_USER_ID, so each
     * is looked up on its own.
     */
    public static final String KEY_LOGIN = "logined";
    public static final String KEY_SIGNUP = "signup";

    /**
     * TOKEN_ID_ON_SERVER is "id", the same text as COLUMN_ID and FBM_ID; it is also listed in
     * ARRAY_SECRET_PREFERENCES, which therefore contains the bare key "id".
     */
    public static final String TOKEN_ID_ON_SERVER = "id";
    public static final String KEY_CONFIRM_TOKEN = "confirmToken";
    public static final String KEY_CONFIRM_PHONE_LINK = "confirmPhoneLink";
    public static final String KEY_TOKEN = "Token";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_ID_NUMBER = "id_number";
    public static final String KEY_STATUS = "status";
    public static final String KEY_ISMEMBERSHIP = "isMembership";
    public static final String KEY_ISVALIDATEDEMAIL = "isValidatedEmail";
    public static final String KEY_IS_CHANGE_REQUEST_SUCCESS = "isChangeRequestSuccess";
    public static final String KEY_REQUEST_TIMESTAMP = "requestTimeStamp";

    /**
     * KEY_IS_SPEED_SURVEY and KEY_POINT are capitalised ("IsSpeedSurvey", "Point"), while
     * KEY_POINT_HISTORY further down is lower-case "point", so they name different fields.
     */
    public static final String KEY_IS_SPEED_SURVEY = "IsSpeedSurvey";
    public static final String KEY_POINT = "Point";
    public static final String KEY_DATA = "data";
    public static final String KEY_ERROR_MESSAGE = "message";
    public static final String KEY_ERROR = "error";
    public static final String KEY_ERROR_PHONE_BLOCK = "phoneblock";
    public static final String KEY_WARNING = "warning";
    public static final String KEY_INFO = "info";
    public static final String KEY_REQUEST_OTP = "requestOTP";
    public static final String KEY_REQUEST_INFO = "requestInfo";
    public static final String KEY_REQUEST_DATE = "requestDate";

    public static final String KEY_IS_PHONE_EXISTED = "phoneNumberExisted";
    public static final String KEY_NO_PHONE_LIMITED = "noTelSurveyLimited";
    public static final String KEY_PHONE_REQUIRED = "phoneNumberRequiredSurvey";

    /**
     * KEY_POINT_HISTORY, KEY_POINT_PENDING_POINT and KEY_POINT_EXCHANGE_POINT all hold "point".
     * The three title keys all hold "title".
     */
    public static final String KEY_POINT_HISTORY = "point";
    public static final String KEY_CURRENT_POINT = "currentPoint";
    public static final String KEY_CURRENT_MONTH_POINT_EARNED = "currentMonthPointEarned";
    public static final String KEY_DATE_REQ_UPDATE_INFO = "DateReqUpdateInfo";
    public static final String KEY_POINT_DATE = "date";
    public static final String KEY_SURVEY_STATUS = "StatusSurvey";
    public static final String KEY_SURVEYID = "SurveyID";
    public static final String KEY_SUCCESS = "success";

    /**
     * Each "new-" key pairs with a plain key of the same suffix (new-private and private, and so
     * on); KEY_NEW_INFO has no plain partner in this group.
     */
    public static final String KEY_NEW_PRIVATE = "new-private";
    public static final String KEY_NEW_PUBLIC = "new-public";
    public static final String KEY_NEW_QUICK = "new-quick";
    public static final String KEY_NEW_INFO = "new-info";
    public static final String KEY_PRIVATE = "private";
    public static final String KEY_PUBLIC = "public";
    public static final String KEY_QUICK = "quick";

    /**
     * KEY_POINT_ID is "id", like several other keys in this class. The pending and exchange keys
     * share "point" and "title", so only the surrounding JSON object tells them apart.
     */
    public static final String KEY_POINT_ID = "id";
    public static final String KEY_POINT_TITLE = "title";
    public static final String KEY_POINT_FROM_SURVEY = "fromSurvey";
    public static final String KEY_POINT_FROM_GAME = "fromGame";
    public static final String KEY_POINT_FROM_PENDING = "fromPending";
    public static final String KEY_POINT_PENDING_POINT = "point";
    public static final String KEY_POINT_PENDING_TITLE = "title";
    public static final String KEY_POINT_PENDING_CREATED_AT = "created_at";
    public static final String KEY_POINT_PENDING_TIME_OVER = "time_over";
    public static final String KEY_POINT_EXCHANGE_POINT = "point";
    public static final String KEY_POINT_EXCHANGE_TITLE = "title";
    public static final String KEY_POINT_EXCHANGE_CARD_NUMBER = "CardNumber";
    public static final String KEY_POINT_EXCHANGE_SERIAL_NUMBER = "SerialNumber";
    public static final String KEY_POINT_EXCHANGE_STATUS = "status";
    public static final String KEY_POINT_EXCHANGE_CHANGE_TIME = "ChangeTime";
    public static final String KEY_POINT_EXCHANGE_FROM_CARD = "fromCard";
    public static final String KEY_TOTAL_ANSWER = "totalAnswer";
    public static final String KEY_IS_HAVE_PHONENUMBER = "isHavePhoneNumber";
    public static final String KEY_IS_LIGHT_USER = "isLightUser";
    public static final String KEY_IS_HAVE_PASSWORD = "isHavePassword";
    public static final String KEY_IS_INITIAL_USER = "isInitialUser";
    public static final String KEY_IS_OK_USER = "isOKUser";

    public static final String KEY_IS_REQUEST_IDCARD = "isRequestIDCard";
    public static final String KEY_EMAIL_EXISTED = "emailExisted";
    public static final String KEY_REF_EMAIL = "refEmail";
    public static final String KEY_IS_APP = "isApp";
    /**
     * Page ids run from 1 to 4. THONG_KE_NEWS_TYPE is 7, a separate code that is not part of that
     * sequence.
     */
    public static final int KEY_PAGE_ID_SURVEY = 1;
    public static final int KEY_PAGE_ID_PROFILE = 2;
    public static final int KEY_PAGE_ID_NEWS = 3;
    public static final int KEY_PAGE_ID_POINT = 4;
    public static final int THONG_KE_NEWS_TYPE = 7;

    //cookie tracking
    public static final String KEY_TRACKING = "tracking";
    /**
     * KEY_CURRENT_TIME_ZONE and KEY_NEXT_TIME_ZONE share the "Timezone" ending, while
     * KEY_RANGE_TIME_TOTAL uses a different naming form; all are exact-match keys.
     */
    public static final String KEY_STATUS_COOKIE_TRACKING = "statusMacromillCookieTracking";
    public static final String KEY_CURRENT_TIME_ZONE = "currentTimezone";
    public static final String KEY_NEXT_TIME_ZONE = "nextTimezone";
    public static final String KEY_RANGE_TIME_TOTAL = "rangeTimeTotal";
    //end cookie tracking

    //popup
    public static final String KEY_REMAINING = "remaining";
    /**
     * KEY_REMAINING and KEY_AVAILABLE_TO_WATCH are camel-case key names read as a pair by the
     * popup group.
     */
    public static final String KEY_AVAILABLE_TO_WATCH = "availableToWatch";

    //Appsflyer Af
    public static final String KEY_AF_CUID = "afCUID";
    /**
     * The three *_done values use snake_case while the other keys in this group use camelCase, so
     * the two styles must not be mixed when matching.
     */
    public static final String KEY_AF_INIT_REGISTER_EVENT = "init_registration_done";
    public static final String KEY_AF_INIT_REGISTER_SNS = "appsflyerInitRegister";
    public static final String KEY_AF_DONE_ID_CARD_SUBMIT_EVENT = "id_card_submission_done";
    public static final String KEY_AF_DONE_PROFILE_EVENT = "profile_registration_done";
    public static final String KEY_CURRENT_AF_CUID = "currentAfCUID";
    public static final String KEY_CATEID = "cateID";
    public static final String KEY_PERCENT = "percent";
    public static final String KEY_IS_RATING = "isRating";
    public static final String KEY_IS_QUICKSURVEY = "isQuick";

    /**
     * CHANNEL_ANDROID is the String "1", not an int, so it fits a text parameter value as it
     * stands.
     */
    public static final String CONFIRM_CHANNEL = "confirmChannel";
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_ANDROID = "1";

    /**
     * Answer and question keys use short lower-case names ("aid", "qid", "acontent", "qcontent");
     * KEY_Q_TITLE holds "qcontent", not "title".
     */
    public static final String KEY_ANSWER_ID = "aid";
    public static final String KEY_ANSWER_CONTENT = "acontent";
    public static final String KEY_ANSWER_VOTED = "voted";

    public static final String KEY_Q_LIMITED_NOTE = "limitedNote";
    public static final String KEY_Q_LIMITED_NOTE_TYPE = "limitedNoteType";
    public static final String KEY_Q_ID = "qid";
    public static final String KEY_Q_TITLE = "qcontent";
    public static final String KEY_IS_ANSWERED = "isAnswered";
    public static final String KEY_Q_CAN_ANSWER = "canAnswer";
    public static final String KEY_Q_ERROR_MESSAGE = "errorMessage";

    /**
     * The four request codes 1 to 4 are all distinct, so any handler that switches on them can
     * tell each request apart.
     */
    public static final int KEY_INPUT_IMAGE_REQUEST_CODE = 1;
    public static final int KEY_LOCATION_REQUEST_CODE = 2;

    public static final int KEY_LOCATION_REQUEST_CODE_FIRST = 3;
    public static final int KEY_POST_NOTIFICATIONS_REQUEST_CODE = 4;


    //////////////////////           CATEGORY TABLE             //////////////////////
    public static final String TABLE_CATEGORY = "CATEGORY";
    /**
     * Category columns are capitalised ("CategoryID"), unlike the lower-case first-survey columns.
     */
    public static final String CATEGORY_ID = "CategoryID";
    public static final String CATEGORY_SIZE = "CategorySize";
    public static final String CATEGORY_NAME = "CategoryName";

    //////////////////////           LOGIN SOCIAL           //////////////////////
    public static final String CURRENT_VERSION_APP = "current_version_app";
    /**
     * The stored key text "is_first_lauch_after_initial" is spelled as written; reading it back
     * needs this exact string, whatever the constant's name suggests.
     */
    public static final String IS_FIRST_LAUNCH_AFTER_INITAL = "is_first_lauch_after_initial";
    public static final String KEY_AVATAR = "Avatar";

    /**
     * SIZE_TEXT_PRIMARY is a float 16f; its unit depends on the call that receives it.
     */
    public static final float SIZE_TEXT_PRIMARY = 16f;
    public static final String AGREE_POLICY_AT = "first_time_open_app";

    //////SURVEY CHECK TAG CODE
    public static final String HISTORY_BONUS = "\\/public\\/user\\/historybonus";
    /**
     * These path patterns are Java string literals of regular expressions. "\\/" becomes the regex
     * \/, which matches a slash, "\\w+" matches one or more word characters, "\\d+" one or more
     * digits, and "\\=" a literal equals sign.
     */
    public static final String MACROMILL = "\\/public\\/cookie-tracking\\/opt-in";
    public static final String DO_SURVEY = "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
    public static final String LOGIN_DO_SURVEY = "\\/public\\/\\?redirect\\=";
    public static final String PUBLIC_SURVEY = "\\/public\\/index\\/public-survey";
    public static final String INFO_SURVEY = "\\/public\\/index\\/info-survey";
    public static final String PRIVATE_SURVEY = "\\/public\\/index\\/private-survey";
    public static final String QUICK_SURVEY = "\\/public\\/index\\/resultqquestion";
    /**
     * DO_PARTNER_SURVEY needs a hyphen right after "accept-rental-survey" followed by letters,
     * commas or hyphens. "/public/survey/accept-rental-survey-ab/code/x1" therefore matches it but
     * not DO_RENTAL_SURVEY, while ".../accept-rental-survey/code/x1" matches only
     * DO_RENTAL_SURVEY.
     */
    public static final String DO_PARTNER_SURVEY = "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+";
    public static final String DO_RENTAL_SURVEY = "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+";
    public static final String DO_INFO_SURVEY = "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+";
    /**
     * The UserID segment accepts digits only, while ActiveCode accepts any word characters.
     * "/public/register/active/UserID/12/ActiveCode/ab3" matches, but a letter in place of 12 does
     * not.
     */
    public static final String ACTIVE_ACCOUNT = "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+";
    /**
     * SURVEY_REPORT and ANNOUNCEMENT are int codes 1 and 2; NEWS_REPORT and NEWS_ANNOUNCEMENT
     * further down hold the String forms "report" and "news".
     */
    public static final int SURVEY_REPORT = 1;
    public static final int ANNOUNCEMENT = 2;
    /**
     * Survey statuses run from 0 to 5. Only OK (0), SMARTPHONE (4) and ALLDEVICES (5) are listed
     * in SURVEY_CANDO_STATUS, so FINISH, NOT_SATISFY and DONE (1 to 3) are absent from it.
     */
    public static final int SURVEY_STATUS_OK = 0;
    public static final int SURVEY_STATUS_FINISH = 1;
    public static final int SURVEY_STATUS_NOT_SATISFY = 2;
    public static final int SURVEY_STATUS_DONE = 3;
    public static final int SURVEY_STATUS_SMARTPHONE = 4;
    public static final int SURVEY_STATUS_ALLDEVICES = 5;
    /**
     * The array is final but its elements are not, so code that writes into it changes the set for
     * every reader. A status is in this group only if it equals one of the three listed values.
     */
    public static final int[] SURVEY_CANDO_STATUS = new int[]{
            SURVEY_STATUS_OK,
            SURVEY_STATUS_SMARTPHONE,
            SURVEY_STATUS_ALLDEVICES
    };

    public static final String NUMBER_SURVEY = "numberOfNewSurvey";
    public static final String BANNER = "banner";
    /**
     * This is the word appended after the discounted number in every label that generateLinkedHsm
     * builds.
     */
    public static final String POINT_SYMBOL = "điểm";

    // notification surveys
    public static final String NEWS_REPORT = "report";
    public static final String NEWS_ANNOUNCEMENT = "news";

    // send server notifications
    public static final String CURRENT_NOTI_MESSAGE = "currentNotiMessage";
    public static final String IS_RESPONE_NOTI = "isRespondedNoti";
    public static final String NOTI_ID = "notiId";

    // appsflyer & gtm state
    public static final String KEY_CHILD_DOB = "childDOB";
    public static final String KEY_NUMBER_MOBILE = "numberMobile";

    // gtm
    public static final String DEVICE_ID = "device_id";
    public static final String NOMAL_WEB_VIEW = "nomal_web_view";
    public static final String KEY_NEWS = "news";
    public static final String KEY_PERIOD = "Period";
    public static final String KEY_START_TIME = "TimeStart";
    public static final String KEY_END_TIME = "TimeEnd";
    public static final String KEY_URL = "url";
    public static final int KEY_RATING_POINT = 100;
    public static final String KEY_OTHERS = "others";

    /**
     * Builds a new mutable ArrayList on every call with two permission names in fixed order,
     * "public_profile" then "email". Adding to the returned list does not affect later calls.
     */
    public static List<String> FB_PERMISSION() {
        List<String> permission = new ArrayList<>();
        permission.add("public_profile");
        permission.add("email");
        return permission;
    }
    ////////  CAC GIA TRI KHOAN NGAN LUONG, CARD //// POINT ///
    public static final int[] POINT_CARD = {500, 1000, 2000, 5000};

    /**
     * POINT_CARD, just above, has four amounts. POINT_NGANLUONG has ten, from 500 to 5000 in steps
     * of 500. Both arrays are ascending, and generateLinkedHsm keeps that order in its map.
     */
    public static final int[] POINT_NGANLUONG = {500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000};

    //price card dynamic
    public static LinkedHashMap<Integer, String> PRICE_CARD(int... discount) {
        // Only the first vararg counts as a percentage; further values are ignored, and calling
        // with no argument means no discount. The value is passed on as a single-element vararg.
        int disc = 0;
        if (discount.length > 0) disc = discount[0];
        return generateLinkedHsm(POINT_CARD, disc);
    }

    //price nganluog dynamic
    public static LinkedHashMap<Integer, String> PRICE_NGANLUONG(int... discount) {
        // Works like PRICE_CARD but over POINT_NGANLUONG. For example, PRICE_NGANLUONG() gives ten
        // entries, each with its discounted figure equal to the point amount.
        int disc = 0;
        if (discount.length > 0) disc = discount[0];
        return generateLinkedHsm(POINT_NGANLUONG, disc);
    }

    /**
     * Builds the label for each point amount and keys it by that amount, in array order. A
     * repeated amount would overwrite the earlier entry, but neither source array repeats one.
     */
    private static LinkedHashMap<Integer, String> generateLinkedHsm(int[] pointPrice, int... discount) {
        double disc = 0;
        // Dividing by 100d makes this floating-point division, so 15 becomes 0.15 rather than the
        // 0 that int division would give. A missing argument leaves disc at 0.
        if (discount.length > 0) disc = discount[0] / 100d;

        LinkedHashMap<Integer, String> pricePoint = new LinkedHashMap<>();
        String msg;
        for (int point : pointPrice) {
            // Casting to int drops the fraction instead of rounding. With discount 50 and point
            // 500, (int)(500 * 0.5) is 250, so the label ends in "- 250 " plus POINT_SYMBOL. A
            // discount above 100 gives a negative figure, and a negative discount gives a figure
            // above the point amount.
            msg = Utils.pointToCash(point) + ".000 VNĐ"
                    + " - "
                    + (int) (point * (1 - disc)) + " "
                    + POINT_SYMBOL;
            // The key is the undiscounted point amount, so lookups by POINT_CARD or
            // POINT_NGANLUONG values work at any discount.
            pricePoint.put(point, msg);
        }
        return pricePoint;
    }

    // positions 0-11 map to themselves, 12-15 map to shifted ids
    public static HashMap<Integer, Integer> HSM_Q_SURVEY_ID() {
        // Builds a new map on every call. Keys 0 through 15 are all present, so the map has 16
        // entries, and get on any other key returns null.
        HashMap<Integer, Integer> surveyIds = new HashMap<>();
        for (int position = 0; position <= 11; position++) {
            surveyIds.put(position, position);
        }
        // From 12 upward the ids shift: 12 maps to 13, 13 to 14, 14 to 15, and 15 jumps to 18. The
        // values 12, 16 and 17 never appear, so the map cannot be reversed to get back 12.
        surveyIds.put(12, 13);
        surveyIds.put(13, 14);
        surveyIds.put(14, 15);
        surveyIds.put(15, 18);
        return surveyIds;
    }

    //url login
    public static String[] ARRAY_REGISTER_URLS_WEBVIEW = {
            "https://panel.example/public/index/register-popup",
            "https://panel.example/public/register/confirm-phone/csrf/$token$/refUserName/$refUserName$",
            "https://panel.example/public/user/confirm-account"};

    /**
     * Like ARRAY_REGISTER_URLS_WEBVIEW above, this is a static array that is not final. In the
     * register array, the markers $token$ and $refUserName$ stay in the text as written, and
     * nothing in this class replaces them.
     */
    public static String[] ARRAY_POLICY_URLS_WEBVIEW = {
            "https://panel.example/public/news/index/secure-policy",
            "https://panel.example/public/register/acceptrule"};

    /**
     * KEY_RECIPIENT holds the plural "recipients", while the constant name is singular.
     */
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_RECIPIENT = "recipients";
    public static final String KEY_EMAIL_CONTENT = "content";
    public static final String KEY_POPUP_ID = "popup_id";
    public static final String KEY_POPUP_SHOW_AT = "popup_show_at";
    //
    public static final String FBM_ID = "id";

    //////////checkInternalServerError
    public static final String JSON_CHECK_FINISH_REGISTER = "check-finish-register";
    /**
     * JSON_CHECK_GET_USER_POINT and JSON_CHECK_ME_INFO also appear in ARRAY_SECRET_PREFERENCES
     * below, next to account keys such as KEY_TOKEN and KEY_USER_ID, so renaming either value
     * changes that list too.
     */
    public static final String JSON_CHECK_REQUIRE_UPDATE_INFO = "check-require-update-info";
    public static final String JSON_CHECK_AVAILABLE_VIEW = "check-available-view";
    public static final String JSON_CHECK_ME_INFO = "check-me-info";
    public static final String JSON_CHECK_GET_USER_POINT = "check-get-user-point";

    //
    public static String[] ARRAY_SECRET_PREFERENCES = {
            KEY_TOKEN, KEY_EMAIL, KEY_FULL_NAME, KEY_USERNAME,
            JSON_CHECK_GET_USER_POINT,
            KEY_USER_ID,
            JSON_CHECK_ME_INFO,
            KEY_AF_CUID,
            KEY_CURRENT_AF_CUID,
            TOKEN_ID_ON_SERVER
    };

    //uid
    public static final String KEY_CARRIER = "carrier";

    /////
    public static final String KEY_CELLPHONE_ID = "CellPhoneID";
    ////
    //confirm adid
    public static final String KEY_ADID_UPDATED_DATE = "adidUpdatedDate";
    /**
     * Both adid keys are plain camel-case names; KEY_NUMBER_ASSETS below instead uses snake_case
     * ("number_assets").
     */
    public static final String KEY_ADID_NEXT_TIME_REQUEST_UPDATE = "adidNextTimeRequestUpdate";

    //
    public static final String KEY_NUMBER_ASSETS = "number_assets";
}
