package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.fragments.NewsMoreFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The news home: banners, categories and news; one category's news; the cache without network. */
public class NewsTest extends AppTest {

    private MainActivity newsHome() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return showNews(home);
    }

    private static MainActivity showNews(MainActivity home) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_home));
        waitFor(() -> home.findViewById(R.id.recycler_news) != null);
        return home;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) collect(holder.itemView, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    /** Taps the row at this position, as a finger would. */
    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Fragment outer(MainActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
    }

    @Test
    public void theHomeListShowsCategoriesAndNewsAndOpensAnArticle() throws Exception {
        MainActivity home = newsHome();
        RecyclerView list = home.findViewById(R.id.recycler_news);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        List<String> texts = texts(list);
        assertTrue(texts.contains("Tin tức khảo sát"));
        assertTrue(texts.contains("Mẹo tích điểm"));
        assertTrue(texts.contains("Khảo sát về bữa sáng"));
        assertTrue("only the 3 newest of a category", !texts.contains("Kết quả khảo sát thói quen mua sắm"));
        int article = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && article < 0; i++)
            if (list.getAdapter().getItemViewType(i) == 2) article = i;
        tap(list, article);
        waitFor(() -> outer(home) instanceof WebViewFragment);
        assertEquals("Khảo sát về bữa sáng", ((TextView) outer(home).getView().findViewById(R.id.appbar_title)).getText().toString());
    }

    @Test
    public void aCategoryHeaderOpensAllItsNews() throws Exception {
        MainActivity home = newsHome();
        RecyclerView list = home.findViewById(R.id.recycler_news);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        int header = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && header < 0; i++)
            if (list.getAdapter().getItemViewType(i) == 1) header = i;
        tap(list, header);
        waitFor(() -> outer(home) instanceof NewsMoreFragment);
        RecyclerView more = outer(home).getView().findViewById(R.id.recycler_news);
        waitFor(() -> texts(more).contains("Kết quả khảo sát thói quen mua sắm"));
    }

    @Test
    public void withoutNetworkTheCachedNewsShow() throws Exception {
        MainActivity first = newsHome();
        RecyclerView list = first.findViewById(R.id.recycler_news);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = showNews(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView cached = again.findViewById(R.id.recycler_news);
        assertTrue(texts(cached).contains("Khảo sát về bữa sáng"));
    }
}
