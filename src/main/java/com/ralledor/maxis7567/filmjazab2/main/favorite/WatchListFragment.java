package com.ralledor.maxis7567.filmjazab2.main.favorite;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ralledor.maxis7567.filmjazab2.R;
import com.ralledor.maxis7567.filmjazab2.main.MainActivity;
import com.ralledor.maxis7567.filmjazab2.tools.DisplayMetricsUtils;

/**
 * Hosts the watch-list tabs in a ViewPager2 with a TabLayout.
 */
public class WatchListFragment extends Fragment {

    private View view;
    private FragmentActivity activity;
    private Context context;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Starts true and is never cleared here, so setUpView runs on every view creation.
     */
    private boolean firstTime = true;


    public WatchListFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WatchListFragment.
     */
    public static WatchListFragment newInstance() {
        WatchListFragment fragment = new WatchListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = getActivity();
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_watch_list, container, false);
        // Assumes the inflated root already has margin layout params; the cast fails otherwise.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Bottom margin of 80 dp plus MainActivity.navsize keeps the content clear of whatever
        // sits at the bottom of the activity.
        marginLayoutParams.setMargins(0, 0, 0, new DisplayMetricsUtils(context).convertDIPToPixels(80) + MainActivity.navsize);
        view.setLayoutParams(marginLayoutParams);

        if (firstTime) {
            setUpView();
        }

        return view;
    }

    private void setUpView() {

        // The adapter is bound to this fragment, so the tab fragments live in its child manager and
        // go with it when the watch list is replaced.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);

        ViewPager2 viewPager2 = view.findViewById(R.id.frag_watch_viewpager);
        // MainActivity adds this same fragment again; a saved pager state would name tab fragments
        // of the child manager that went with the last view, so the pager keeps none.
        viewPager2.setSaveEnabled(false);
        viewPager2.setAdapter(adapter);

        TabLayout tabLayout = view.findViewById(R.id.frag_watch_tablayout);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                // Titles for positions 0, 1 and 2 must match the order of
                // ViewPagerAdapter.createFragment: all, series, movies.
                switch (position) {
                    case 0:
                        tab.setText("همه");
                        break;
                    case 1:
                        tab.setText("سریال ها");
                        break;
                    case 2:
                        tab.setText("فیلم ها");
                        break;
                }
            }
        });
        // Tabs are created and synced with the pager only once attach is called.
        tabLayoutMediator.attach();
    }
}
