/*
 * The tests drive the home news page, whose list mixes category headers (view type 1) and articles
 * (view type 2). The tests search for the first of each type to tap. Banner data is changed on the
 * server, reloaded through HomeTest's pull, and read back from the local banner table. Removing
 * the categories shows a failed first load. Dropping the network after a first load checks that
 * news comes from the cache.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.database.DBBanner;
import com.welnelio.vinaresearch.fragments.NewsMoreFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The news home: banners, categories and news; one category's news; the cache without network. */
public class NewsTest extends AppTest {

    private static MainActivity newsHome() throws Exception {
        MainActivity home = home("thanhmai", R.id.drawer_home);
        // A count above two is taken as the news having arrived. A lower count could be the list
        // before its data.
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.recycler_news)).getAdapter().getItemCount() > 2);
        return home;
    }

    @Test
    public void theHomeListShowsCategoriesAndNewsAndOpensAnArticle() throws Exception {
        MainActivity home = newsHome();
        RecyclerView list = home.findViewById(R.id.recycler_news);
        List<String> texts = texts(list);
        assertTrue(texts.contains("Tin tức khảo sát"));
        assertTrue(texts.contains("Mẹo tích điểm"));
        assertTrue(texts.contains("Khảo sát về bữa sáng"));
        // Each category shows only its three newest items on the home list, so an older article
        // appears only in the category's full list, as the next test checks.
        assertTrue("only the 3 newest of a category", !texts.contains("Kết quả khảo sát thói quen mua sắm"));
        // -1 means not found. The loop stops at the first row of view type 2. If there is none,
        // tap gets -1 and its wait times out.
        int article = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && article < 0; i++)
            if (list.getAdapter().getItemViewType(i) == 2) article = i;
        // Tapping an article opens a web view whose bar title is the article's name.
        tap(list, article);
        waitFor(() -> outer(home) instanceof WebViewFragment);
        assertEquals("Khảo sát về bữa sáng", ((TextView) outer(home).getView().findViewById(R.id.appbar_title)).getText().toString());
    }

    @Test
    public void aCategoryHeaderOpensAllItsNews() throws Exception {
        MainActivity home = newsHome();
        RecyclerView list = home.findViewById(R.id.recycler_news);
        // This is the same search, for view type 1, a category header.
        int header = -1;
        for (int i = 0; i < list.getAdapter().getItemCount() && header < 0; i++)
            if (list.getAdapter().getItemViewType(i) == 1) header = i;
        tap(list, header);
        waitFor(() -> outer(home) instanceof NewsMoreFragment);
        RecyclerView more = outer(home).getView().findViewById(R.id.recycler_news);
        // The older article left off the home list must show in the category's full list.
        waitFor(() -> texts(more).contains("Kết quả khảo sát thói quen mua sắm"));
    }

    @Test
    public void theBannerSliderComesBackToTheFirst() throws Exception {
        ViewPager slider = newsHome().findViewById(R.id.home_image_slider);
        // The slider moves on to the second banner by itself. Five more seconds of looper time
        // must bring it back to index 0.
        waitFor(() -> slider.getCurrentItem() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, slider.getCurrentItem());
    }

    @Test
    public void bannersLoadedAgainReplaceTheSavedOnes() throws Exception {
        MainActivity home = newsHome();
        server.data().getJSONObject("news").getJSONArray("banners").getJSONObject(0).put("name", "Tuần lễ điểm thưởng");
        // The pull reloads the banners. The wait reads the local table, so the new name there
        // shows that the saved rows were replaced.
        HomeTest.pull(home.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> "Tuần lễ điểm thưởng".equals(new DBBanner().getData(-1, 0).get(0).getName()));
    }

    @Test
    public void aFailedFirstLoadStopsTheSpinner() throws Exception {
        // Without categories in the news data the first load fails, yet the spinner must hide and
        // the list must stay visible.
        server.data().getJSONObject("news").remove("categories");
        MainActivity home = home("thanhmai", R.id.drawer_home);
        View page = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitFor(() -> page.findViewById(R.id.quick_spinner).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.recycler_news).getVisibility());
    }

    @Test
    public void withoutNetworkTheCachedNewsShow() throws Exception {
        // This first load fills the cache that the offline screen reads.
        newsHome();
        server.stop();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline, and with the server stopped too,
        // the news can only come from the cache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity again = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.drawer_home);
        RecyclerView cached = again.findViewById(R.id.recycler_news);
        assertTrue(texts(cached).contains("Khảo sát về bữa sáng"));
    }
}
