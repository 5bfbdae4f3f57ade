// Stand-in for ElasticDownloadView: a horizontal progress bar with its percentage, in the OptionView colours.
package it.michelelacorte.elasticprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ElasticDownloadView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private int doneColor; // 0 while in progress, else the success or fail colour resource

    public ElasticDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Resets progress and colour without the library's intro animation.
     */
    public void startIntro() {
        progress = 0;
        doneColor = 0;
        invalidate();
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Only recolours the bar, with no animation.
     */
    public void success() {
        doneColor = OptionView.colorSuccess;
        invalidate();
    }

    public void fail() {
        doneColor = OptionView.colorFail;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a flat bar and percentage text instead of the library's animated elastic bar.
        float w = getWidth(), h = getHeight(), bar = Math.max(4, h / 6), top = h - bar;
        if (!OptionView.noBackground) canvas.drawColor(color(OptionView.colorCloud));
        paint.setColor(color(OptionView.colorProgressBar));
        canvas.drawRect(0, top, w, h, paint);
        paint.setColor(color(doneColor != 0 ? doneColor : OptionView.colorProgressBarInProgress));
        canvas.drawRect(0, top, w * progress / 100, h, paint);
        paint.setColor(color(OptionView.colorProgressBarText));
        paint.setTextSize(Math.max(10, top * 0.6f));
        canvas.drawText(Math.round(progress) + "%", w / 2, top * 0.8f, paint);
    }

    private int color(int res) {
        return getResources().getColor(res, getContext().getTheme());
    }
}
