/*
 * Maps each lookup-table key to the path of its JSON file under profileData in the app's assets.
 * The package-visible key constants are the strings that JsonDataParser subclasses pass, such as
 * "county" or "cellphone-type". getFilePath switches on them to return the matching private path.
 */
package com.welnelio.vinaresearch.database;

public class DBJsonMapping {

    /**
     * Paths are relative to the assets root, the form that County.getByProvinceId passes to
     * AssetManager.open.
     */
    private static final String FILE_PROVINCE = "profileData/province.json";
    private static final String FILE_COUNTY = "profileData/county.json";
    private static final String FILE_WARD = "profileData/ward.json";
    private static final String FILE_CAREER = "profileData/career.json";
    private static final String FILE_POSITION = "profileData/position.json";
    private static final String FILE_OCCUPATION = "profileData/occupation.json";
    private static final String FILE_STUDY_LEVEL = "profileData/studyLevel.json";
    private static final String FILE_CELLPHONE = "profileData/cellphoneType.json";
    private static final String FILE_GENDER = "profileData/gender.json";
    private static final String FILE_MARITAL_STATUS = "profileData/maritalStatus.json";
    private static final String FILE_HOME_MODEL = "profileData/homeModel.json";
    private static final String FILE_INCOME = "profileData/individualIncome.json";
    private static final String FILE_FAMILY_INCOME = "profileData/familyIncome.json";
    private static final String FILE_FAMILY_POSITION = "profileData/familyPosition.json";
    private static final String FILE_NEWS_PAPER = "profileData/newsPaper.json";
    private static final String FILE_E_NEWS_PAPER = "profileData/eNewsPaper.json";
    private static final String FILE_SOCIAL_NETWORKS = "profileData/socialNetwork.json";

    /**
     * Keys are lower-case hyphenated words while the file names are camel case, so "study-level"
     * maps to studyLevel.json; adding a table needs both a key constant and a case in getFilePath.
     */
    static final String PROVINCE = "province";
    static final String COUNTY = "county";
    static final String WARD = "ward";
    static final String CAREER = "career";
    static final String POSITION = "position";
    static final String OCCUPATION = "occupation";
    static final String STUDY_LEVEL = "study-level";
    static final String CELLPHONE = "cellphone-type";
    static final String GENDER = "gender";
    static final String MARITAL_STATUS = "marital-status";
    static final String HOME_MODEL = "home-model";
    static final String INCOME = "individual-income";
    static final String FAMILY_INCOME = "family-income";
    static final String FAMILY_POSITION = "family-position";
    static final String NEWS_PAPER = "news-paper";
    static final String E_NEWS_PAPER = "e-news-paper";
    static final String SOCIAL_NETWORKS = "social-network";

    /**
     * Returns the asset path for a key, or null for any key not listed. Matching is exact and
     * case-sensitive, so "County" gives null, and a null tableName makes the string switch throw
     * NullPointerException.
     */
    static String getFilePath(String tableName) {
        switch (tableName) {
            case PROVINCE:
                return FILE_PROVINCE;
            case COUNTY:
                return FILE_COUNTY;
            case WARD:
                return FILE_WARD;
            case CAREER:
                return FILE_CAREER;
            case POSITION:
                return FILE_POSITION;
            case OCCUPATION:
                return FILE_OCCUPATION;
            case STUDY_LEVEL:
                return FILE_STUDY_LEVEL;
            case CELLPHONE:
                return FILE_CELLPHONE;
            case GENDER:
                return FILE_GENDER;
            case MARITAL_STATUS:
                return FILE_MARITAL_STATUS;
            case HOME_MODEL:
                return FILE_HOME_MODEL;
            case INCOME:
                return FILE_INCOME;
            case FAMILY_INCOME:
                return FILE_FAMILY_INCOME;
            case FAMILY_POSITION:
                return FILE_FAMILY_POSITION;
            case NEWS_PAPER:
                return FILE_NEWS_PAPER;
            case E_NEWS_PAPER:
                return FILE_E_NEWS_PAPER;
            case SOCIAL_NETWORKS:
                return FILE_SOCIAL_NETWORKS;
        }
        return null;
    }
}
