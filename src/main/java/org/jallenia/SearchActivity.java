package org.jallenia;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.jallenia.akipressad.AdItem;
import org.jallenia.model.Item;
import org.jallenia.utils.AppInterface;
import org.jallenia.utils.Constants;

public class SearchActivity extends AppCompatActivity implements AppInterface.OnListItemClickListener {

    private String query, tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent( Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Handles the click on the home button of the action bar
     *
     * @param item Selected menu item
     * @return true if the click was handled
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Close the activity using application animation resources
                AkiApp.getInstance().finishWithAnimation(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // If user used Back button then We use our app animation resources
        AkiApp.getInstance().finishWithAnimation(this);
    }

    /**
     * Handle intent in search activity.
     *
     * @param intent The intent
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // search flow
            query = intent.getStringExtra(SearchManager.QUERY);

            // A null or single-character query closes the activity instead of searching.
            if (query == null || query.length() <= 1) {
                Toast.makeText(this, getResources().getString(R.string.search_query_is_too_short), Toast.LENGTH_LONG).show();
                AkiApp.getInstance().finishWithAnimation(this);
            } else {
                // send analytics event about using search function
                AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.search_en), query);
                // set search query as title
                setToolbarTitle(query);
            }
        } else if (intent.getExtras() != null
                && intent.hasExtra("tag")){

            // tag flow; a query kept from an earlier search intent would win over the tag
            query = null;
            tag = intent.getExtras().getString("tag");

            // send analytics event about using tag function
            AkiApp.getInstance().sendAnalyticsEvent(getString(R.string.news_en), getString(R.string.tag_en), tag);
            // set tag as title
            setToolbarTitle(tag);
        }

        // handle the search or a tag by creating the search fragment
        if ((query != null && query.length() > 1) || tag != null) {
            ViewPager2 viewPager = findViewById(R.id.view_pager);
            viewPager.setAdapter(new SearchPagerAdapter(this));
        }
    }

    /**
     * Set toolbar's title and make home button available
     *
     * @param title String with title to set
     */
    private void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        } catch (NullPointerException | ExceptionInInitializerError  e){
            // setTitle is retried with a string resource when setting the plain title failed
            // during class initialization.
            if (e instanceof ExceptionInInitializerError) actionBar.setTitle(R.string.search);
            e.printStackTrace();
        }
    }

    /**
     * This adapter contains list of fragments for displaying results of search and tag sources
     */
    private class SearchPagerAdapter extends FragmentStateAdapter {

        public SearchPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        public SearchPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        public SearchPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Create instance of search fragment and put there query
            SearchFragment fragment = new SearchFragment();
            Bundle args = new Bundle();
            // When both are present the query wins over the tag, using the same length rule as
            // handleIntent.
            if (query != null && query.length() > 1)
                args.putString("query", query);
            else if (tag != null)
                args.putString("tag", tag);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // One page only; the pager is used to host a single results fragment.
            return 1;
        }
    }

    @Override
    public void onListItemClick(Item item, int position, String caller, AdItem adItem) {
        // Items with a non-empty redirect URL open that URL instead of the detail screen.
        if (item != null && item.redirectUrl != null && !item.redirectUrl.matches("")) {
            Constants.launchUrl(this, item.redirectUrl, null);
            return;
        }
        if (item == null) return;
        Intent intent = new Intent(this, DetailViewActivity.class);
        Bundle b = new Bundle();
        b.putString("id", item.id);
        b.putInt(DetailViewActivity.DETAIL_NEWS_ITEM_POS, position);
        b.putString(DetailViewActivity.DETAIL_ITEM_ACCESS_POINT, caller);
        // The item is stored in the app under its id so DetailViewActivity can look it up from the
        // id passed in the extras.
        AkiApp.getInstance().setDetailNewsItem(item.id,item);
        intent.putExtras(b);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
