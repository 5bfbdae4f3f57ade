/*
 * Wraps an inflated app bar layout, wiring its back and save views to fragment navigation and
 * callbacks. Each constructor looks up the back, save, wrapper and title views inside the given
 * view. Constructors given a SaveCallback also attach the save listener, and those given a title
 * write it into the title view. Back clicks pop the activity's support fragment back stack, or
 * remove the fragment in the outer container, and then notify the static backCallback.
 */
package com.welnelio.vinaresearch.extras;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.welnelio.vinaresearch.R;

public class CustomActionBar {

    View view;
    TextView btnSave;
    ImageView back;
    FragmentManager fragmentManager;
    FragmentActivity activity;
    String title = "";
    SaveCallback callback;
    /**
     * Static, so a single value is shared by every action bar instance.
     */
    public static DoneCallback doneCallback;
    /**
     * Static and read at click time, so one callback serves every instance and may be set or
     * replaced after a bar is built.
     */
    public static BackCallback backCallback;
    RelativeLayout appbar;


    public CustomActionBar(View view, FragmentActivity fragmentActivity) {
        this.view = view;
        this.activity = fragmentActivity;
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        back = view.findViewById(R.id.appbar_back);
        btnSave = view.findViewById(R.id.appbar_save);
        appbar = view.findViewById(R.id.appbar_wrapper);
        addClickForBackButton();
    }

    public CustomActionBar(View view, FragmentActivity fragmentActivity, SaveCallback callback) {
        this.callback = callback;
        this.view = view;
        this.activity = fragmentActivity;
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        back = view.findViewById(R.id.appbar_back);
        btnSave = view.findViewById(R.id.appbar_save);
        TextView textTitle = view.findViewById(R.id.appbar_title);
        appbar = view.findViewById(R.id.appbar_wrapper);
        // this.title still holds the empty default here, so any title text set in the layout is
        // cleared.
        textTitle.setText(this.title);
        addClickForBackButton();
        addClickForSaveButton();
    }

    public CustomActionBar(View view, FragmentActivity fragmentActivity, String title) {
        this.title = title;
        this.view = view;
        this.activity = fragmentActivity;
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        back = view.findViewById(R.id.appbar_back);
        btnSave = view.findViewById(R.id.appbar_save);
        appbar = view.findViewById(R.id.appbar_wrapper);
        TextView textTitle = view.findViewById(R.id.appbar_title);
        textTitle.setText(this.title);

        addClickForBackButton();
    }

    public CustomActionBar(View view, FragmentActivity fragmentActivity, String title, SaveCallback callback) {
        this.title = title;
        this.view = view;
        this.callback = callback;
        this.activity = fragmentActivity;
        fragmentManager = fragmentActivity.getSupportFragmentManager();
        back = view.findViewById(R.id.appbar_back);
        btnSave = view.findViewById(R.id.appbar_save);
        appbar = view.findViewById(R.id.appbar_wrapper);
        TextView textTitle = view.findViewById(R.id.appbar_title);
        textTitle.setText(this.title);
        addClickForBackButton();
        addClickForSaveButton();
    }

    /**
     * The listener reads callback on each click, so setOnClickSaveButton can swap or null it later
     * without registering a new listener.
     */
    private void addClickForSaveButton() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.click();
                }
            }
        });
    }

    /**
     * Public, but every constructor already calls it; calling it again only replaces the listener
     * on the back view.
     */
    public void addClickForBackButton() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty back stack, whatever fragment sits in R.id.fragment_outer is
                // removed; if none is there, nothing is.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    // nothing to pop: remove the fragment shown in the outer container
                    if (fragmentManager.findFragmentById(R.id.fragment_outer) != null)
                        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(R.id.fragment_outer)).commit();

                } else {
                    // popBackStack is asynchronous, so the pop is queued and carried out after
                    // this click handler returns.
                    fragmentManager.popBackStack();
                }
                // Runs after either branch, including when there was nothing to remove.
                if (backCallback != null)
                    backCallback.click();
            }
        });
    }

    /**
     * Looks up the title view again instead of keeping a field, so it works whichever constructor
     * built the bar.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) view.findViewById(R.id.appbar_title)).setText(this.title);
    }

    public void hideSaveButton() {
        btnSave.setVisibility(View.GONE);
    }

    public void showSaveButton() {
        btnSave.setVisibility(View.VISIBLE);
    }

    public void setBtnSaveTitle(String title) {
        btnSave.setText(title);
    }

    public void setBackIcon(int id) {
        back.setImageResource(id);
    }

    /**
     * If the layout has no appbar_wrapper, findViewById gave null and the colour change is
     * skipped.
     */
    public void setBackgroundColor(int color) {
        if (appbar != null)
            appbar.setBackgroundColor(color);
    }


    /**
     * Only the field changes. The listener that reads it is attached only by the constructors
     * taking a SaveCallback, so with the other two constructors this has no effect on clicks.
     */
    public void setOnClickSaveButton(SaveCallback callback) {
        this.callback = callback;
    }

    public interface SaveCallback {
        void click();
    }

    public interface BackCallback {
        void click();
    }

    public interface DoneCallback {
        void click();
    }
}
