// Stand-in for ElasticDownloadView's OptionView: colour resources (and background switch) of every ElasticDownloadView.
package it.michelelacorte.elasticprogressbar;

public class OptionView {
    public static boolean noBackground;
    static int colorCloud = android.R.color.white;
    static int colorProgressBar = android.R.color.darker_gray;
    static int colorProgressBarInProgress = android.R.color.holo_blue_dark;
    static int colorSuccess = android.R.color.holo_green_dark;
    static int colorFail = android.R.color.holo_red_dark;
    static int colorProgressBarText = android.R.color.black;

    public static void setColorCloud(int colorRes) {
        colorCloud = colorRes;
    }

    public static void setColorProgressBar(int colorRes) {
        colorProgressBar = colorRes;
    }

    public static void setColorProgressBarInProgress(int colorRes) {
        colorProgressBarInProgress = colorRes;
    }

    public static void setColorSuccess(int colorRes) {
        colorSuccess = colorRes;
    }

    public static void setColorFail(int colorRes) {
        colorFail = colorRes;
    }

    public static void setColorProgressBarText(int colorRes) {
        colorProgressBarText = colorRes;
    }
}
