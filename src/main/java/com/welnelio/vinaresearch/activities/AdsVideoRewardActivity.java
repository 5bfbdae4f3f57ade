/*
 * Shows the points earned from a rewarded video and when the next time window begins. It reads
 * both from the "point" extra (0 if absent) and the "beginNextTimeZone" extra that
 * getAdsVideoPoint supplies. The close button and back both simply finish.
 */
package com.welnelio.vinaresearch.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnelio.vinaresearch.R;

public class AdsVideoRewardActivity extends AppCompatActivity {
    private static TextView lblPointPlus;
    private static TextView btnClose;
    private static TextView lblNextTimeZone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_video_reward);
        setCloseBtn();
        int point = getIntent().getIntExtra("point", 0);
        lblPointPlus = findViewById(R.id.point_plus);
        String beginNextTimeZone = getIntent().getStringExtra("beginNextTimeZone");
        lblNextTimeZone = findViewById(R.id.next_begin_time);
        lblPointPlus.setText(point + " " +getString(R.string.title_pointNumber));
        // Shows only the first five characters, so the string must be at least five long. For
        // example, "08:30:00" would display as "08:30".
        lblNextTimeZone.setText(beginNextTimeZone.substring(0,5));
    }

    private void setCloseBtn() {
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
