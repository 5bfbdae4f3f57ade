/*
 * Builds the signed-in member's home screen: a toolbar with a drawer toggle, a drawer menu with
 * icons, and then routing for the launching intent. handleIntent chooses the base page by checking
 * a drawer item and passing it to onNavigationItemSelected, which swaps the page in
 * R.id.container. A deep link, if there is one, is stacked on top in fragment_outer. Later drawer
 * taps swap the container page the same way. Logout clears the stored preferences and starts the
 * login screen in a fresh task. Back closes an open drawer before any fragment is popped.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.pkmmte.view.CircularImageView;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.DrawerHelper;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.FinishRegisterFragment;
import com.welnelio.vinaresearch.fragments.InviteIndexFragment;
import com.welnelio.vinaresearch.fragments.MacromillFragment;
import com.welnelio.vinaresearch.fragments.NewsFragment;
import com.welnelio.vinaresearch.fragments.PointIndexTabFragment;
import com.welnelio.vinaresearch.fragments.ProfileFragment;
import com.welnelio.vinaresearch.fragments.SurveyFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.LoadImage;

import org.json.JSONObject;

/**
 * Home of a signed-in member: toolbar, drawer, the page in R.id.container (the survey list unless
 * the intent asks for another), and the overlay containers fragment_outer, popup and rating.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Used by onNavigationItemSelected and onBackPressed; onCreate assigns it before handleIntent
     * runs, so that order has to stay.
     */
    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Must be assigned before handleIntent, which reads it to check and look up menu items.
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        int[] icons = DrawerHelper.getDrawerIcons();
        // The loop stops at the shorter of the two, so a size mismatch never throws. For example,
        // with 5 icons and 7 menu items, items 5 and 6 keep the icons from their XML.
        for (int i = 0; i < icons.length && i < menu.size(); i++) menu.getItem(i).setIcon(icons[i]);

        // The bundle is null only on a fresh start. On recreation the fragment manager restores
        // the pages, and routing again would replace them.
        if (savedInstanceState == null) handleIntent(getIntent());
        // A member whom the server asks for more information (requestInfo) finishes registering here.
        if (savedInstanceState == null && MyApplication.readFromPreferences(Keys.KEY_REQUEST_INFO, false))
            getSupportFragmentManager().beginTransaction().addToBackStack(null)
                    .replace(R.id.fragment_outer, FinishRegisterFragment.newInstance()).commit();
        Utils.startRegistrationService(this);
        // The member's points decide the survey list's rating prompt; the answer also brings the avatar.
        MyApplication.checkGetUserPoint(this, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt stores 0 when the response has no "Point" field.
                MyApplication.saveToPreferences(Keys.KEY_CURRENT_POINT, response.optInt("Point"));
                String avatar = Utils.getAvatarFromLocal();
                // The avatar is loaded only when the locally stored value is non-empty; otherwise
                // the layout's own image stays.
                if (!avatar.isEmpty()) LoadImage.load(avatar, (CircularImageView) findViewById(R.id.avatar), R.drawable.no_image);
            }

            // Failures are ignored, so the previously stored point value stays in place.
            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity goes through the same routing and replaces the
        // current base page.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // pageID 0 opens home. Any other value, and a missing extra (which defaults to 1), opens
        // the survey list.
        int item = intent.getIntExtra("pageID", 1) == 0 ? R.id.drawer_home : R.id.drawer_survey_list;
        navigationView.setCheckedItem(item);
        // setCheckedItem only marks the item, so the listener is called directly to actually swap
        // the page.
        onNavigationItemSelected(navigationView.getMenu().findItem(item));
        String url = intent.getStringExtra("deepLinksData");
        // The deepLinksData extra takes priority over the intent's data URI.
        if (url == null && intent.getData() != null) url = intent.getData().toString();
        String type = intent.getStringExtra("handlerType");
        // Both a URL and a handlerType are required. A URI without a handlerType shows only the
        // base page.
        if (url == null || type == null) return;
        // For the MACROMILL type the URL itself is not passed on.
        Fragment fragment = Keys.MACROMILL.equals(type) ? MacromillFragment.newInstance() : WebViewFragment.newInstance(url);
        // Added to the back stack so that Back removes the overlay and returns to the base page.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_outer, fragment).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        // The default branch covers drawer_survey_list and any id not listed here.
        switch (item.getItemId()) {
            case R.id.drawer_home:
                fragment = NewsFragment.newInstance();
                break;
            case R.id.drawer_account:
                fragment = ProfileFragment.newInstance();
                break;
            case R.id.drawer_exchange_point:
                fragment = PointIndexTabFragment.newInstance();
                break;
            case R.id.drawer_invite_friend:
                fragment = InviteIndexFragment.newInstance();
                break;
            case R.id.drawer_game:
                fragment = WebViewFragment.newInstance(Url.URL_GAME_MODULE, item.getTitle().toString());
                break;
            case R.id.drawer_help:
                fragment = WebViewFragment.newInstance(Url.URL_CONTACT, item.getTitle().toString());
                break;
            case R.id.drawer_logout:
                // Returns without setting the title or closing the drawer, because logout replaces
                // the whole task.
                logout(this);
                return true;
            default:
                fragment = SurveyFragment.newInstance();
        }
        setTitle(item.getTitle());
        // Not added to the back stack, so drawer pages replace each other instead of piling up.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }

    /**
     * Ends the session from any context (null included): clears the stored session and opens the
     * login screen in a new task.
     */
    public static void logout(Context context) {
        // Falls back to the application context when none is given. Starting an activity from a
        // non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is set below.
        Context ctx = context != null ? context : MyApplication.getAppContext();
        MyApplication.clearFromPreferences();
        Intent intent = new Intent(ctx, LoginActivity.class);
        // CLEAR_TASK removes the activities already in the task, so Back from the login screen
        // cannot return to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }
}
