/*
 * Swaps a RecyclerView with a CircularProgressView: loading hides the list and shows and starts
 * the spinner, loaded shows the list again and hides the spinner. Each call sets both views, so
 * they can be called in any order.
 */
package com.welnelio.vinaresearch.extras;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

public class LoadingSpinner {
    RecyclerView recyclerView;
    CircularProgressView circularProgressBar;

    public LoadingSpinner(RecyclerView recyclerView, CircularProgressView circularProgressBar) {
        this.recyclerView = recyclerView;
        this.circularProgressBar = circularProgressBar;
    }

    public void loading(){
        recyclerView.setVisibility(View.GONE);
        circularProgressBar.setVisibility(View.VISIBLE);
        circularProgressBar.startAnimation();
    }
    public void loaded(){
        recyclerView.setVisibility(View.VISIBLE);
        circularProgressBar.setVisibility(View.GONE);
    }
}
