package com.dorraro.appdownload;

import static com.dorraro.appdownload.TestHost.STATUSES;
import static com.dorraro.appdownload.TestHost.item;
import static com.dorraro.appdownload.TestHost.startHome;
import static com.dorraro.appdownload.TestHost.storageFile;
import static org.junit.Assert.assertEquals;

import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorraro.appdownload.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void startShowsToolbarTabsDrawerAndImagesNewestFirst() throws Exception {
        File older = storageFile(STATUSES, "older.png", 1000);
        File newer = storageFile(STATUSES, "newer.JPG", 2000);
        storageFile(STATUSES, "clip.mp4", 3000);
        HomeActivity activity = startHome();

        Toolbar toolbar = activity.findViewById(AppIds.ViewIds.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(3, ((BottomNavigationView) activity.findViewById(AppIds.ViewIds.navigation)).getMenu().size());
        assertEquals(4, ((NavigationView) activity.findViewById(AppIds.ViewIds.nav_view)).getMenu().size());
        RecyclerView grid = activity.findViewById(AppIds.ViewIds.statusRcV);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList(newer, older), activity.getStatusAdapter().getDataList());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(AppIds.ViewIds.downloadTv).getVisibility());
        assertEquals(View.GONE, item(activity, 0).findViewById(AppIds.ViewIds.playIv).getVisibility());
    }
}
