/*
 * Shows a two-row menu for choosing which profile details to edit and opens the chosen editor in
 * the outer fragment container. setupList builds the rows and gives them to the adapter. It maps a
 * tap on position 0 to BasicInfoFragment and on position 1 to ReviewChangeInformation, so the row
 * order and the click switch must stay in step. The note's label is coloured through HTML, and
 * onResume reports a screen view to Firebase Analytics.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.SelectChangeInfoAdapter;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.SelectItem;

import java.util.ArrayList;

public class ChangeInfoFragment extends Fragment{

    View view;
    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here and, if still null, again in onResume, so the tracker call there always has
        // an instance to use.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_change_info, container, false);

        String title = getString(R.string.menu_change_info);
        new CustomActionBar(view, getActivity(), title);

        setupList();

        TextView note = (TextView) view.findViewById(R.id.note_change_info);
        // Every occurrence of that exact label is wrapped in an orange font tag before
        // Html.fromHtml renders it; note text without the label is shown unchanged.
        String noteText = note.getText().toString().replaceAll("Lưu \u00fd:", "<font color='#f47b20'>Lưu \u00fd:</font>");
        note.setText(Html.fromHtml(noteText));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics,"screen_name","Profile - Change Index screen");
    }


    private void setupList(){
        ArrayList<SelectItem> list = new ArrayList<>();

        // ids run 0 and 1 only, so the default branch never runs. Raising the bound would add rows
        // that the click handler ignores.
        for(int id = 0 ;id < 2;id ++){
            SelectItem item;
            switch (id) {
                case 1:
                    item = new SelectItem(R.drawable.ic_info_red_20dp         , getString(R.string.title_review_info));
                    break;
                case 0:
                    item = new SelectItem(R.drawable.ic_account_circle_blue_20dp        , getString(R.string.title_basic_info));
                    break;
                default:
                    item = new SelectItem(R.drawable.ic_info_red_20dp     , getString(R.string.title_other_info));
            }
            list.add(item);

        }

        // get recycleview
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_select_change_profile);
        SelectChangeInfoAdapter adapter = new SelectChangeInfoAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // row animation
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // onclick
        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                Fragment fragment;
                // Enter slides in from the right and pop-exit slides out to the right, with the
                // other two slots set to 0 for no animation. addToBackStack lets Back return to
                // this menu.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(
                                R.anim.slide_fade_in_right, 0,
                                0, R.anim.slide_fade_out_right
                        )
                        .addToBackStack(null);
                switch (position) {
                    case 0:
                        fragment = new BasicInfoFragment();
                        break;
                    case 1:
                        fragment = new ReviewChangeInformation();
                        break;
                    // Any other position returns before commit, so nothing is shown and no
                    // back-stack entry is added.
                    default:
                        return;
                }

                transaction.replace(R.id.fragment_outer, fragment);
                transaction.commit();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        adapter.setData(list);
    }
}
