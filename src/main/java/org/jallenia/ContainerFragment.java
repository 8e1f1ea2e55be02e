/*
 * Hosts a ViewPager2 with one page per tab from AkiApp.getTabItems. Each page is a PageFragment
 * that receives its TabItem as the "tab_item" argument. After the adapter is set, the pager
 * together with the tab keys and titles in page order is handed to the host activity through
 * TabLayoutSetupCallback. onAttach must store that callback before onCreateView runs setupPager,
 * and any host other than MainActivity is rejected at attach time.
 */
package org.jallenia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jallenia.model.TabItem;
import org.jallenia.utils.AppInterface;

public class ContainerFragment extends Fragment {

    private ViewPager2 mViewPager;

    /* The {@link TabLayoutSetupCallback} used to make calls on TabLayout on {@link MainActivity} */
    private AppInterface.TabLayoutSetupCallback mTabLayoutSetupCallback;

    /**
     * Called when a fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Should implement TabLayoutSetupCallback
        if (context instanceof MainActivity)
            // Set the TabLayoutSetupCallback on the MainActivity.
            mTabLayoutSetupCallback = ((AppInterface.TabLayoutSetupCallback) context);
        else
            throw new ClassCastException(context.toString() + " must implement TabLayoutSetupCallback");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_container, container, false);

        mViewPager = rootView.findViewById(R.id.view_pager);
        // The pager's inner RecyclerView and its private touch slop are reached by reflection, and
        // the slop is multiplied by 7, so a slop of 8 px becomes 56 px. If any lookup fails, the
        // error is logged and the default slop stays.
        try {
            // Raise the pager's touch slop to make horizontal swipes less sensitive
            Field mRecyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            mRecyclerViewField.setAccessible(true);
            RecyclerView mRecyclerView = (RecyclerView) mRecyclerViewField.get(mViewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(mRecyclerView);
            touchSlopField.set(mRecyclerView, touchSlop * 7);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupPager();

        return rootView;
    }

    private void setupPager() {
        try {
            ItemsPagerAdapter adapter = new ItemsPagerAdapter(getChildFragmentManager(), getLifecycle(),
                    AkiApp.getInstance().getTabItems());
            mViewPager.setUserInputEnabled(true);
            mViewPager.setAdapter(adapter);
            mTabLayoutSetupCallback.setupTabLayout(mViewPager, adapter.getTabKeys(), adapter.getTabTitles());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys and titles are built once in tab order, so index i of each list describes page i,
     * which is what setupTabLayout relies on.
     */
    private static final class ItemsPagerAdapter extends FragmentStateAdapter {
        private final List<TabItem> mTabs;
        private final List<String> tabKeys;
        private final List<String> tabTitles;

        public ItemsPagerAdapter(@NonNull FragmentManager fm, Lifecycle lifecycle, List<TabItem> tabs) {
            super(fm, lifecycle);
            tabKeys = new ArrayList<>();
            tabTitles = new ArrayList<>();
            for (TabItem tab : tabs) {
                tabKeys.add(tab.getKey());
                tabTitles.add(tab.getDisplayName());
            }
            mTabs = tabs;
        }

        /**
         * @param position the position to create the fragment for.
         * @return a new page fragment for the tab at that position.
         */
        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // A fresh fragment is created whenever the adapter needs page position. It finds its
            // tab only through the "tab_item" argument, which is restored with the fragment's
            // state.
            Fragment fragment = PageFragment.newInstance();
            Bundle args = new Bundle();
            args.putParcelable("tab_item", mTabs.get(position));
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemCount() {
            // The page count follows the size of the list passed in.
            return mTabs.size();
        }

        void notifyAllFragments() {
        }

        List<String> getTabKeys() {
            return tabKeys;
        }

        List<String> getTabTitles() {
            return tabTitles;
        }
    }
}
