package com.dorraro.appdownload;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorraro.appdownload.home.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: files in storage, HomeActivity started as Android starts it, tabs, waits. */
final class TestHost {
    static final String STATUSES = "WhatsApp/Media/.Statuses";

    /** Writes storage/FOLDER/NAME holding its own name, last modified at the given second. */
    static File storageFile(String folder, String name, long second) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        file.setLastModified(second * 1000);
        return file;
    }

    /** HomeActivity with the storage permission held, once its first load is done. */
    static HomeActivity startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        awaitLoaded(activity);
        return activity;
    }

    /** Waits until no loading overlay is on screen, then lets the grid lay out. */
    static void awaitLoaded(HomeActivity activity) {
        await(() -> activity.findViewById(R.id.progressIv) == null);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Picks a bottom tab as a tap would. */
    static void selectTab(HomeActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
    }

    /** The view of the grid's item at the given position. */
    static View item(HomeActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.statusRcV);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private TestHost() {
    }
}
