/*
 * Holds the server endpoint addresses used by the app's requests and screens, as public string
 * constants grouped by area. The areas are home and survey data, points, user account and login,
 * registration, point exchange, push subscription, and pages opened with a token. Many are
 * complete addresses used as they stand, but several are templates the caller must finish: some
 * end in a page or user-id segment to append, one carries dollar-delimited placeholders and one
 * takes two format arguments. The one helper, subString, is a plain substring test.
 */
package com.welnelio.vinaresearch.extras;

/**
 * Only static members, so callers read the constants and call the helper without an instance.
 */
public class Url {
    public static final String URL_INDEX = "https://panel-app.example/public/api/extra/home";
    public static final String URL_NEWEST_SURVEY = "https://panel-app.example/public/api/survey/newest-survey";
    public static final String URL_POPUP = "https://panel-app.example/public/api/extra/popup";
    public static final String URL_NEWS = "https://panel-app.example/public/api/news";
    public static final String URL_PUBLIC_SURVEY = "https://panel-app.example/public/api/public-survey";
    public static final String URL_PRIVATE_SURVEY = "https://panel-app.example/public/api/private-survey";
    public static final String URL_FRIEND_LIST  = "https://panel-app.example/public/api/user/friends";
    public static final String URL_QUICK_SURVEY = "https://panel-app.example/public/api/quick-survey";
    public static final String URL_REQUIRE_UPDATE = "https://panel-app.example/public/api/mobile-version/check-require-version";
    public static final String URL_CHECK_LASEST_VERSION = "https://panel-app.example/public/api/mobile-version/is-latest-version";
    public static final String URL_INFO_SURVEY = "https://panel-app.example/public/api/survey/info-survey";

    public static final String URL_POINT = "https://panel-app.example/public/api/user/point";
    /**
     * Ends with an empty page query value, so the caller appends the page number; appending 2
     * gives a query of page=2.
     */
    public static final String URL_POINT_HISTORY = "https://panel-app.example/public/api/point?page=";
    /**
     * Same page-appending pattern as the point history address, for the exchange history list.
     */
    public static final String URL_INFO_HISTORY_EXCHANGE_POINT = "https://panel-app.example/public/api/point/history-exchange?page=";
    /**
     * Its path has no api segment, unlike the request endpoints above it.
     */
    public static final String URL_REGISTER_POPUP = "https://panel-app.example/public/index/register-popup";
    public static final String URL_GET_ADS_VIDEO_POINT = "https://panel-app.example/public/api/ads-video/get-ads-video-point";
    public static final String URL_CHECK_ADS_VIDEO_AVAILABLE = "https://panel-app.example/public/api/ads-video/check-available-view";
    public  static  final String URL_DATA_PROFILE = "https://panel-app.example/public/api/extra/data-profile";
    public static final String URL_CREATE_QUICK_SURVEY = "https://panel-app.example/public/api/quick-survey/create";
    //user
    public static final String URL_AUTH_NORMAL = "https://panel-app.example/public/api/user/login";
    public static final String URL_AUTH_FB = "https://panel-app.example/public/api/user/auth-fb";
    public static final String URL_AUTH_GG = "https://panel-app.example/public/api/user/auth-gg";
    public static final String URL_AUTH_TW = "https://panel-app.example/public/api/user/auth-twitter";
    public static final String URL_AUTH_LINE = "https://panel-app.example/public/api/user/auth-line";
    public static final String URL_AUTH_APPLE = "https://panel-app.example/public/api/user/auth-apple";
    public static final String URL_CHANGE_PASS = "https://panel-app.example/public/api/user/change-password";
    public static final String URL_PHONE_CARRIER = "https://panel-app.example/public/api/user/phone-carrier";
    public static final String URL_ME = "https://panel-app.example/public/api/user/me";
    public static final String URL_CHECK_IS_BANNED = "https://panel-app.example/public/api/user/check-is-baned";
    public static final String URL_FINISH_REGISTER = "https://panel-app.example/public/api/user/finish-register";
    /**
     * ChangeEmailFragment's save action posts here with null params, so the name and the path do
     * not describe the same thing.
     */
    public static final String URL_BASIC_INFO = "https://panel-app.example/public/api/user/change-information";
    public static final String URL_CHECK_IS_REQUIRE_UPDATE_INFO = "https://panel-app.example/public/api/user/check-is-require-update-info";
    public static final String URL_CHECK_VALID_INPUT = "https://panel-app.example/public/api/user/check-valid-first-survey-input";
    public static final String URL_REVIEW_INFO = "https://panel-app.example/public/api/user/submit-review-information";
    public static final String URL_CONFIRM_NEW_PHONE = "https://panel-app.example/public/api/user/confirm-new-phone";
    /**
     * ChangeEmailFragment sends both rounds of the email change here: first to request a code,
     * then with the code added.
     */
    public static final String URL_SEND_EMAIL_OTP = "https://panel-app.example/public/api/user/send-email-otp";

    //Normal Register
    public static final String URL_NORMAL_REGISTER = "https://panel-app.example/public/api/register";
    public static final String URL_CHECK_PHONE = "https://panel-app.example/public/api/register/check-existed-phone";
    public static final String URL_CHECK_PHONE_EMAIL = "https://panel-app.example/public/api/register/check-existed-email-phone";
    public static final String URL_CONFIRM_PHONE = "https://panel-app.example/public/api/register/confirm-phone";
    public static final String URL_REPORT_NOT_GET_SMS = "https://panel-app.example/public/api/register/not-get-sms";

    //exchange
    public static final String URL_EXCHANGE = "https://panel-app.example/public/api/point/exchange";
    public static final String URL_EXCHANGE_CONFIRM = "https://panel-app.example/public/api/point/confirm-account";
    /**
     * Holds the same address as URL_BONUS_POLICY, but the two are separate constants, so editing
     * one does not change the other.
     */
    public static final String URL_EXCHANGE_POLICY =  "https://panel-app.example/public/news/index/bonus";
    /**
     * Also takes the page number appended after the trailing query key.
     */
    public static final String URL_POINT_PENDING_HISTORY = "https://panel-app.example/public/api/point/pending?page=";
    public static final String URL_CHECK_ID_CARD = "https://panel-app.example/public/api/point/check-id-card";
    public static final String URL_UPLOAD_ID_CARD = "https://panel-app.example/public/api/point/confirm-idcard";


    //Gcm
    public static final String URL_SUBSCRIBE = "https://panel-app.example/public/api/gcm";
    public static final String URL_UNSUBSCRIBE = "https://panel-app.example/public/api/gcm/delete";
    public static final String URL_CONFIRM_SHOWING_NOTIFICATION = "https://panel-app.example/public/api/gcm/confirm-showing-notification";


    //activity need token
    public static final String URL_REGISTER_CONFIRM_ACCOUNT = "https://panel-app.example/public/user/confirm-account";
    public static final String URL_ACCEPT_RULE = "https://panel-app.example/public/register/acceptrule";
    public static final String URL_FORGOT_PASSWORD = "https://panel-app.example/public/register/forgetpassword";
    public static final String URL_AVATAR = "https://panel-app.example/public/user/ajax-media";


    /**
     * $token$ and $refUserName$ are literal markers that a caller must replace with real values
     * before use; if left in place, they go out as literal text.
     */
    public static final String URL_REGISTER_SNS    = "https://panel-app.example/public/register/confirm-phone/csrf/$token$/refUserName/$refUserName$";
    public static  final  String URL_BONUS_POLICY = "https://panel-app.example/public/news/index/bonus";
    public static  final  String URL_SECURE_POLICY = "https://panel-app.example/public/news/index/secure-policy";
    /**
     * Same address as URL_SECURE_POLICY, kept as a separate constant.
     */
    public static  final  String URL_DETAILS_POLICY = "https://panel-app.example/public/news/index/secure-policy";
    public static  final  String URL_CONTACT = "https://panel-app.example/public/news/index/contact";
    public static final String URL_INVITE_EMAIL = "https://panel-app.example/public/api/recommend/sendmail";
    /**
     * The signed-in member's Utils.getUserName() is appended where the link is used.
     */
    public static final String URL_INVITE_FRIEND = "https://panel-app.example/public/register/register/refUserName/";
    /**
     * Ends in a UserID segment, so the user id is appended; the string is identical to
     * URL_THANKS_REGISTER.
     */
    public static final String URL_FINISH_REGISTER_WEB = "https://panel-app.example/public/register/thanks/UserID/";

    public static  final String URL_RATING = "https://panel-app.example/public/api/extra/rating-feedback";
    /**
     * Filled with String.format: the first %s becomes the value after UserID and the second the
     * value after ActiveCode, in that order.
     */
    public static final String URL_ACTIVE_ACCOUNT = "https://panel-app.example/public/api/register/active/UserID/%s/ActiveCode/%s";
    /**
     * Identical string to URL_FINISH_REGISTER_WEB; the user id is appended after the trailing
     * slash.
     */
    public static final String URL_THANKS_REGISTER = "https://panel-app.example/public/register/thanks/UserID/";
    public static final String URL_VALIDATE_EMAIL = "https://panel-app.example/public/api/user/verify-email";
    public static final String URL_ERROR = "https://panel-app.example/public/error/notfound.html";
    /**
     * Points at a separate host with no path, unlike every other constant here.
     */
    public static final String URL_GAME_MODULE = "http://game.panel-app.example";
    public static final String URL_OPT_IN =  "https://panel-app.example/public/cookie-tracking/opt-in";
    public static final String URL_UPDATE_ADS_ID = "https://panel-app.example/public/cookie-tracking/update-ads-id";
    public static final String URL_GET_ADID_STATUS = "https://panel-app.example/public/cookie-tracking/get-status";
    public static final String URL_GET_SURVEY_INFO = "https://panel-app.example/public/api/survey/get-survey-info";
    /**
     * Plain String.contains on text, so a null text throws NullPointerException.
     */
    public static boolean subString(String text, String subString) {
        return text.contains(subString);
    }
}
