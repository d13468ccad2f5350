/*
 * Main screen that lists status media files in a two-column grid, with a bottom bar switching
 * between images, videos and saved files. Each switch, the first start and a granted storage
 * permission launch a background task that fills a list through loadFiles, hands it to the adapter
 * and wraps the work in a loading dialog, opening help when nothing is found. A side drawer offers
 * rating, sharing, about and help. On API 23 and later write access to external storage is
 * requested, and a refusal leads to a blocking dialog that sends the user to settings or closes
 * the screen.
 */
package com.dorraro.appdownload.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.dorraro.appdownload.R;
import com.dorraro.appdownload.dialogs.LoadingDialog;
import com.dorraro.appdownload.dialogs.MyAlertDialog;
import com.dorraro.appdownload.dialogs.StatusFileFilter;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdShowListener {
    @Deprecated
    public static final StatusLoader loader;
    private InterstitialAd interstitialAd;
    private LoadingDialog progressDialog;
    private StatusAdapter statusAdapter;
    /**
     * Created lazily by findCachedView; maps view ids to views from the content view.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Asks only when access is currently denied; the answer arrives asynchronously in
     * onRequestPermissionsResult. Activity.requestPermissions exists from API 23, which is why
     * every caller checks the SDK level first.
     */
    private final void requestStoragePermission() {
        // Request write access to external storage.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if ((permissionCheck == PackageManager.PERMISSION_DENIED)) {
            requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                    343);
        }
    }

    private final void showHelpDialog() {
        MyAlertDialog.factory.create(this).setTitle(getString(R.string.help)).setMessage(getString(R.string.help_message)).setOkButton("Close", null);
    }

    private final void showAboutDialog() {
        // The version is the fixed text 2.2 formatted into the version resource, shown on a line
        // under the app name.
        String message = getString(R.string.app_name) + " \n " + getString(R.string.version, "2.2");
        MyAlertDialog.factory.create(this).setTitle(getString(R.string.about)).setMessage(message).setOkButton("Close", null);
    }

    /**
     * Puts the store link inside the formatted share text and lets the system pick the receiving
     * app.
     */
    private final void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text, "https://play.google.com/store/apps/details?id=com.dorraro.appdownload"));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    @SuppressLint("InlinedApi")
    private final void rateApp() {
        // The market scheme opens an installed store app; if no app handles it, the catch opens
        // the same listing over http instead.
        final Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of this task's back stack once left, and MULTIPLE_TASK
        // with NEW_DOCUMENT opens it as its own task; the lint suppression covers NEW_DOCUMENT,
        // which dates from API 21.
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // Tab types: 12 videos, 13 images, 15 saved files.
    public final ArrayList<File> loadFiles(Integer tabType) {

        // Tabs 12 and 13 read the same folder and differ only in the filter below; tab 15 swaps in
        // the folder of saved files.
        File targetDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses");

        if (tabType != null && tabType == 15)
            targetDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/statusSaver");


        // listFiles returns null for a missing or unreadable folder, which yields an empty list
        // rather than an error.
        File[] files = targetDirectory.listFiles();
        ArrayList<File> list = new ArrayList<>();
        if (files != null) {
            // Newest first by last-modified time.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                // Each check requires its own tab, so a file is added at most once: with an image
                // file a and a video file b, tab 12 gives [b], tab 13 gives [a], tab 15 gives both
                // unfiltered, and a null tab gives nothing.
                if (StatusFileFilter.FilterCompanion.isImage(this, file.getPath()) && (tabType != null && tabType == 13))
                    list.add(file);
                if (StatusFileFilter.FilterCompanion.isVideo(this, file.getPath()) && (tabType != null && tabType == 12))
                    list.add(file);
                if (tabType != null && tabType == 15)
                    list.add(file);
            }
        }
        return list;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_rate:
                rateApp();
                break;
            case R.id.nav_share:
                shareApp();
                break;
            case R.id.nav_about:
                showAboutDialog();
                break;
            case R.id.nav_help:
                showHelpDialog();
                break;
        }
        ((DrawerLayout) findCachedView(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    /**
     * A null lookup is stored too but reads back as absent, so a missing view is searched again on
     * the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) viewCache = new HashMap<>();
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void showAd() {
        // Does nothing when no ad is ready. After showing, the next ad starts loading at once so a
        // later call can find one loaded.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        if (((DrawerLayout) findCachedView(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            ((DrawerLayout) findCachedView(R.id.drawer_layout)).closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public final boolean onNavigationItemSelected(MenuItem item) {
            // The permission prompt is requested, not awaited, so loading starts at once and may
            // find nothing until access is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ensureStoragePermission();
            }
            switch (item.getItemId()) {
                case R.id.navigation_images:
                    new StatusLoader.LoadFilesTask(HomeActivity.this).execute(new Integer[]{13});
                    break;
                case R.id.navigation_video:
                    new StatusLoader.LoadFilesTask(HomeActivity.this).execute(new Integer[]{12});
                    break;
                case R.id.navigation_saved:
                    new StatusLoader.LoadFilesTask(HomeActivity.this).execute(new Integer[]{15});
                    break;
                default:
                    // Returning false leaves an unknown item unselected.
                    return false;
            }
            return true;
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findCachedView call, since the lookups need this layout in place.
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        com.b.a.b.a(this);
        com.b.a.b.b(this);

        AdRequest adRequest = new AdRequest.Builder().build();
        ((AdView) findCachedView(R.id.adView)).loadAd(adRequest);

// Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));
        // The first interstitial is requested here so that showAd can later find one loaded.
        interstitialAd.loadAd(new AdRequest.Builder().build());


        progressDialog = new LoadingDialog(this);

        // Create an ActionBarDrawerToggle to the toolbar
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, (DrawerLayout) findCachedView(R.id.drawer_layout), (Toolbar) findCachedView(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        ((DrawerLayout) findCachedView(R.id.drawer_layout)).addDrawerListener(toggle);
        // Called after the listener is attached so the toolbar icon matches the drawer's current
        // state.
        toggle.syncState();

        ((NavigationView) findCachedView(R.id.nav_view)).setNavigationItemSelectedListener(this);
        ((BottomNavigationView) findCachedView(R.id.navigation)).setOnNavigationItemSelectedListener(navListener);

        statusAdapter = new StatusAdapter(this);
        ((RecyclerView) findCachedView(R.id.statusRcV)).setLayoutManager(new GridLayoutManager(this, 2));
        statusAdapter.setOnClickDownloadListener(this);
        ((RecyclerView) findCachedView(R.id.statusRcV)).setAdapter(statusAdapter);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission();
        }
        // Loads the images tab for the first screen before any permission answer arrives; a later
        // grant reloads it in onRequestPermissionsResult.
        new StatusLoader.LoadFilesTask(this).execute(new Integer[]{13});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads the live permission state, so the outcome does not depend on which request
        // produced this callback. The dialog below is made non-cancelable, leaving only Allow or
        // Exit.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            MyAlertDialog.factory.create(this).setTitle(getString(R.string.no_permission)).setMessage(getString(R.string.require_read_write_external_storage_permissin)).setOkButton(getString(R.string.allow), new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt, so the app's settings screen is opened; otherwise the prompt is
                    // requested again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ensureStoragePermission();
                }
            }).setCancelButton(getString(R.string.exit), new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Leaving without permission closes the activity.
                    finish();
                }
            }).setCancelable(false);
        } else new StatusLoader.LoadFilesTask(this).execute(new Integer[]{13});
    }

    /**
     * Package-visible entry used by the bottom navigation listener and the denial dialog to ask
     * again.
     */
    void ensureStoragePermission() {
        requestStoragePermission();
    }

    public final LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    public final StatusAdapter getStatusAdapter() {
        return statusAdapter;
    }

    /**
     * Called by the loading task when a tab yields no files.
     */
    public final void showHelpOnEmpty() {
        showHelpDialog();
    }

    private static final class StatusLoader {
        /**
         * Raw AsyncTask: execute receives an Integer array as its varargs, so doInBackground gets
         * that Integer[] object and the cast there succeeds. Only the first id is read.
         */
        public static final class LoadFilesTask extends AsyncTask {
            /**
             * Weak, so a running task does not keep a closed activity in memory; each step reads
             * it again because the activity may be collected between steps.
             */
            private final WeakReference<HomeActivity> activityRef;

            /**
             * Runs on a worker thread; null stands for an activity collected before loading began.
             */
            protected final ArrayList<File> loadInBackground(Integer... ids) {
                HomeActivity homeActivity = activityRef.get();
                return homeActivity != null ? homeActivity.loadFiles(ids[0]) : null;
            }

            /**
             * Runs on the main thread. The list reaches the adapter first, then the loading dialog
             * is hidden, then an empty list opens help, so switching to videos with none present
             * ends on the help dialog.
             */
            protected final void deliverResult(ArrayList<File> result) {
                super.onPostExecute(result);
                // The activity was gone before loading finished.
                if (result == null) return;
                HomeActivity homeActivity = activityRef.get();
                if (homeActivity != null) {
                    StatusAdapter statusAdapter = homeActivity.getStatusAdapter();
                    if (statusAdapter != null)
                        statusAdapter.setDataList(result);

                }
                homeActivity = activityRef.get();
                if (homeActivity != null) {
                    LoadingDialog progressDialog = homeActivity.getProgressDialog();
                    if (progressDialog != null)
                        progressDialog.hide();
                }
                if (result.size() == 0) {
                    homeActivity = this.activityRef.get();
                    if (homeActivity != null) homeActivity.showHelpOnEmpty();
                }
            }

            @Override
            public Object doInBackground(Object[] params) {
                return loadInBackground((Integer[]) params);

            }

            @Override
            public void onPostExecute(Object result) {
                // The value is what loadInBackground returned through doInBackground, an ArrayList
                // or null, which makes this unchecked cast hold.
                deliverResult((ArrayList<File>) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                HomeActivity homeActivity = activityRef.get();
                if (homeActivity != null) {
                    LoadingDialog progressDialog = homeActivity.getProgressDialog();
                    if (progressDialog != null)
                        progressDialog.show();
                }
            }

            public LoadFilesTask(HomeActivity activity) {
                super();
                this.activityRef = new WeakReference<>(activity);
            }

        }

        private StatusLoader() {
        }
    }

    static {
        loader = new StatusLoader();
    }
}
