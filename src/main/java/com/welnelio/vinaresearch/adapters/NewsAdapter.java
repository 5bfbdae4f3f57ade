/*
 * Builds the news screen list: an auto-scrolling banner slider at position 0, then for each news
 * category a header row followed by its news rows, or by one no-data row when the category is
 * empty. setData clears all state, stores the banners, categories and news, and redraws.
 * getItemCount then derives header and no-data positions from each category's size,
 * getItemViewType reads those positions, and onBindViewHolder turns an item position into an index
 * in the flat news list. The slider advances every 5 seconds through a Handler loop that starts
 * when its holder is created and stops through stopSliding.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.GroupHeaderHolder;
import com.welnelio.vinaresearch.extras.NoDataHolder;
import com.welnelio.vinaresearch.pojo.Banner;
import com.welnelio.vinaresearch.pojo.News;
import com.welnelio.vinaresearch.pojo.NewsCategory;
import com.welnelio.vinaresearch.requestors.LoadImage;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Delay in milliseconds between slider steps.
     */
    private final long ANIM_VIEWPAGER_DELAY = 5000;
    private final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
    /**
     * These values serve as view types, and TYPE_TOP also serves as the slider's position 0.
     */
    public static final int TYPE_TOP = 0, TYPE_GROUP_HEADER = 1, TYPE_ITEM = 2, TYPE_NO_DATA = 3;

    Context context;
    FragmentManager fragmentManager;


    /**
     * Flat news list in category order; item rows index into it.
     */
    public ArrayList<News> data = new ArrayList<>();
    /**
     * Maps a bound item position to its index in data; it fills only as rows are bound and is
     * replaced by reset.
     */
    public HashMap<Integer, Integer> mapItems = new HashMap<>();

    ArrayList<Banner> banners = new ArrayList<>();
    ArrayList<News> newses = new ArrayList<>();
    ArrayList<NewsCategory> newsCategories = new ArrayList<>();
    ArrayList<News> reports = new ArrayList<>();

    String[] arrGroupHeader;
    ViewPager mViewPager;
    ImageSliderAdapter mSliderAdapter;
    private Handler handler;
    private Runnable animateViewPager;
    /**
     * Only the first icon is used, for every header.
     */
    int[] arrGroupIcon = {R.drawable.ic_news, R.drawable.ic_report};
    /**
     * Header positions, rebuilt by getItemCount from the category sizes.
     */
    public ArrayList<Integer> groupPosition;
    ArrayList<Integer> noDataPos;
    LayoutInflater inflater;
    /**
     * Once this is true, the slider loop stops rescheduling itself; setting it back to false does
     * not restart the loop.
     */
    public boolean stopSliding = false;

    private boolean isOnClick;

    public NewsAdapter(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        arrGroupHeader = context.getResources().getStringArray(R.array.news);
        mSliderAdapter = new ImageSliderAdapter(context, this.fragmentManager);
        inflater = LayoutInflater.from(context);

    }

    public void setData(final ArrayList<Banner> imageSources, ArrayList<News> items, ArrayList<NewsCategory> newsCategories) {
        // reset replaces all lists and the position map, so no position keeps an index from the
        // previous data set.
        reset();

        // newses is the caller's list itself, while data is a new list filled with the same items;
        // newses sets the row count and data supplies the bound items.
        this.newses = items;
        this.newsCategories = newsCategories;
        this.banners = imageSources;
        // The adapter is recreated only if it is missing, so the same slider adapter normally
        // receives each new banner list.
        if (mSliderAdapter == null)
            mSliderAdapter = new ImageSliderAdapter(context, fragmentManager);

        mSliderAdapter.setImage(imageSources);

        data.addAll(items);
        notifyDataSetChanged();

    }

    /**
     * Each list is replaced with a new empty one rather than cleared, so lists passed in earlier
     * are not emptied.
     */
    private void reset() {
        banners = new ArrayList<>();
        newses = new ArrayList<>();
        newsCategories = new ArrayList<>();
        data = new ArrayList<>();
        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();
        mapItems = new HashMap<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_TOP:
                View top = inflater.inflate(R.layout.item_news_slider, viewGroup, false);
                return new SliderHolder(top);
            case TYPE_GROUP_HEADER:
                View header_view = inflater.inflate(R.layout.item_group_header_see_more, viewGroup, false);
                return new GroupHeaderHolder(header_view);

            case TYPE_ITEM:
                View item_view = inflater.inflate(R.layout.item_news, viewGroup, false);
                return new ItemHolder(item_view);

            case TYPE_NO_DATA:
                View nodata = inflater.inflate(R.layout.item_no_data, viewGroup, false);
                return new NoDataHolder(nodata);
            default:
                // Unknown view types give null.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_TOP:
                // The slider is set up when its holder is created, so binding has nothing to do.
                break;
            case TYPE_GROUP_HEADER: {
                // With no categories, the single header at position 1 stays as inflated.
                if (newsCategories.size() == 0) return;
                GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder) viewHolder;
                // The nth header position maps to the nth category; with category sizes 2, 0, 3,
                // position 4 is header index 1.
                int index = groupPosition.indexOf(position);
                groupHeaderHolder.title.setText(newsCategories.get(index).getName());
                groupHeaderHolder.icon.setVisibility(View.VISIBLE);
                groupHeaderHolder.icon.setImageResource(arrGroupIcon[0]);
                break;
            }
            case TYPE_ITEM: {
                News item;
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                // A position's data index is the position less the slider and the header and
                // no-data rows above it, whatever the order rows are bound in. mapItems records it
                // for the news list's clicks.
                int index = position - 1;
                for (int row : groupPosition) if (row < position) index--;
                for (int row : noDataPos) if (row < position) index--;
                // With category sizes 2, 0, 3, position 7 starts at index 6, loses 3 for headers
                // 1, 4 and 6 and 1 more for no-data row 5, giving index 2, which is the first item
                // of the third category.
                item = data.get(index);
                mapItems.put(position, index);

                itemHolder.title.setText(item.getTitle());
                // Dates are shown as day/month/year.
                itemHolder.date.setText(item.getDateString("dd/MM/yyyy"));
                LoadImage.load(item.getImage(), itemHolder.image, R.drawable.ic_vinaresearch);

                break;
            }
            case TYPE_NO_DATA:
                NoDataHolder noDataHolder = (NoDataHolder) viewHolder;
                noDataHolder.message.setText(context.getString(R.string.message_no_data));
                break;
        }

    }

    @Override
    public int getItemCount() {
        groupPosition = new ArrayList<>();
        noDataPos = new ArrayList<>();

        // The first header always sits at position 1, right after the slider.
        groupPosition.add(1);
        int pos = 1;
        // pos tracks the last row used so far: an empty category takes one no-data row, others
        // take one row per item, and every category except the last is followed by the next
        // header. The count adds newses.size() rather than the sizes, so rows line up only when
        // the news list holds exactly the sum of the category sizes, in category order.
        for (int i = 0; i < newsCategories.size(); i++) {
            int size = newsCategories.get(i).getSize();
            if (size == 0) {
                pos++;
                noDataPos.add(pos);
            } else {
                pos += size;
            }
            // For category sizes 2, 0, 3, headers land at 1, 4 and 6 and the no-data row at 5, so
            // with 5 news items the count is 1 + 3 + 1 + 5 = 10.
            if (i < newsCategories.size() - 1) {
                pos++;
                groupPosition.add(pos);
            }
        }
        // slider + headers + no-data rows + news items
        return 1 + (groupPosition.size() + noDataPos.size() + newses.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Compares the position with TYPE_TOP's value of 0, so only the first row is the slider.
        if (position == TYPE_TOP) {
            return TYPE_TOP;
        }
        // Reads the lists that getItemCount last built, without rebuilding them.
        if (noDataPos.contains(position)) {
            return TYPE_NO_DATA;
        }
        if (groupPosition.contains(position)) {
            return TYPE_GROUP_HEADER;
        }
        return TYPE_ITEM;
    }

    /**
     * Creating the holder starts the slider, so each new slider holder sets up the pager and its
     * timer again.
     */
    class SliderHolder extends RecyclerView.ViewHolder {
        public SliderHolder(View view) {
            super(view);
            setupSlider(view);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView title, date;
        ImageView image;

        public ItemHolder(View view) {
            super(view);
            title = view.findViewById(R.id.news_title);
            date = view.findViewById(R.id.news_date);
            image = view.findViewById(R.id.news_image);
        }
    }

    /**
     * Does nothing when the inflated view has no pager.
     */
    private void setupSlider(View view) {
        mViewPager = view.findViewById(R.id.home_image_slider);

        if (mViewPager != null) {
            // Keeps up to two pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setAdapter(mSliderAdapter);

            // runnable must run before the post below, because it creates both the handler and the
            // step that is posted.
            runnable();
            handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

        }
    }

    private void runnable() {
        // Handler() binds to the looper of the thread creating the holder, so each step runs on
        // that thread.
        handler = new Handler();
        animateViewPager = new Runnable() {
            @Override
            public void run() {
                if (!stopSliding) {
                    // On the last banner of the latest setData, which may come after the slider is
                    // set up, moves back to the first without animation; every other step animates
                    // forward by one.
                    if (mViewPager.getCurrentItem() >= banners.size() - 1) {
                        // With 3 banners the pages run 0, 1, 2, 0 and so on; with no banners the
                        // bound is -1, so every step sets page 0.
                        mViewPager.setCurrentItem(0);
                    } else {
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                    }
                    // Reschedules itself every 5 seconds until stopSliding becomes true (the news
                    // screen is destroyed), and after that no further steps are posted.
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
                }
            }
        };
    }
}
