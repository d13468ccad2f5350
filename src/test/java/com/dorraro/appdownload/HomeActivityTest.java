/*
 * Robolectric tests that drive HomeActivity as a user would, mostly through the TestHost helpers.
 * Each test writes files into external storage with chosen modification times and starts the
 * activity, usually with the storage permission granted. Its assertions then read the toolbar,
 * bottom tabs, drawer, status grid, dialogs and the intents the activity starts. After every load
 * the tests call awaitLoaded, because the file lists fill only once the background work ends and
 * the main looper is idled. The last test reaches the activity's private load task through
 * reflection to check a result that arrives late.
 */
package com.dorraro.appdownload;

import static com.dorraro.appdownload.TestHost.STATUSES;
import static com.dorraro.appdownload.TestHost.await;
import static com.dorraro.appdownload.TestHost.awaitLoaded;
import static com.dorraro.appdownload.TestHost.item;
import static com.dorraro.appdownload.TestHost.selectTab;
import static com.dorraro.appdownload.TestHost.startHome;
import static com.dorraro.appdownload.TestHost.storageFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorraro.appdownload.dialogs.MyAlertDialog;
import com.dorraro.appdownload.dialogs.StatusFileFilter;
import com.dorraro.appdownload.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * This is the store web address the share text must embed. The rate test checks the market:
     * form and an http form instead.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.dorraro.appdownload";

    @Test
    public void startShowsToolbarTabsDrawerAndImagesNewestFirst() throws Exception {
        // Times are in seconds, because storageFile multiplies them by 1000. newer (2000) must
        // sort ahead of older (1000). The .mp4 (3000) is the newest file, but it must stay out of
        // the images tab that opens by default.
        File older = storageFile(STATUSES, "older.png", 1000);
        // The upper-case extension checks that image matching ignores case.
        File newer = storageFile(STATUSES, "newer.JPG", 2000);
        storageFile(STATUSES, "clip.mp4", 3000);
        HomeActivity activity = startHome();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        assertEquals(3, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getMenu().size());
        // There are four drawer items, matching the rate, share, about and help ids the later
        // tests use.
        assertEquals(4, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        RecyclerView grid = activity.findViewById(R.id.statusRcV);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList(newer, older), activity.getStatusAdapter().getDataList());
        // Image items show the download control and hide the play mark; the videos test expects
        // that mark on video items.
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.downloadTv).getVisibility());
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.playIv).getVisibility());
    }

    @Test
    public void videosTabShowsOverlayWhileLoadingThenVideosNewestFirstWithPlayMark() throws Exception {
        File old = storageFile(STATUSES, "old.mp4", 1000);
        File recent = storageFile(STATUSES, "recent.mp4", 2000);
        File picture = storageFile(STATUSES, "a.jpg", 3000);
        HomeActivity activity = startHome();

        // A double tap: the two loads overlap, and neither may leave its overlay behind.
        selectTab(activity, R.id.navigation_video);
        selectTab(activity, R.id.navigation_video);
        // The overlay is checked before any idling, while both loads are still pending.
        assertNotNull(activity.findViewById(R.id.progressIv));
        // awaitLoaded returns only once progressIv is gone from the view tree. An overlay left
        // over from either load would make it fail after its 250 tries.
        awaitLoaded(activity);
        assertEquals(Arrays.asList(recent, old), activity.getStatusAdapter().getDataList());
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.playIv).getVisibility());

        // Switching back must replace the list rather than add to it, leaving the single jpg.
        selectTab(activity, R.id.navigation_images);
        awaitLoaded(activity);
        assertEquals(Arrays.asList(picture), activity.getStatusAdapter().getDataList());
    }

    @Test
    public void savedTabShowsEveryEntryWithoutDownloadMark() throws Exception {
        // Saved copies live in storage/statusSaver, apart from the statuses folder.
        File saved = storageFile("statusSaver", "saved.jpg", 1000);
        File folder = new File(saved.getParentFile(), "folder");
        folder.mkdir();
        // The folder gets 2000_000 ms, which is 2000 s, against the file's 1000 s. The test
        // expects the saved tab to list directories too and to sort them with the files by time,
        // newest first.
        folder.setLastModified(2000_000);
        HomeActivity activity = startHome();

        selectTab(activity, R.id.navigation_saved);
        awaitLoaded(activity);
        assertEquals(Arrays.asList(folder, saved), activity.getStatusAdapter().getDataList());
        // Position 1 is the saved file. Saved items must hide the download control.
        assertEquals(View.GONE, item(activity, 1).findViewById(R.id.downloadTv).getVisibility());
    }

    /**
     * Returns the text of a dialog TextView, or null when it is not visible. This lets an assert
     * check both the content and that unused parts stay hidden.
     */
    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void emptyTabOpensHelp() {
        // No files exist, so the first load finds nothing, and the help dialog is expected to open
        // by itself.
        HomeActivity activity = startHome();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(activity.getString(R.string.help), text(help, R.id.titleTv));
        assertEquals(activity.getString(R.string.help_message), text(help, R.id.messageTv));
    }

    @Test
    public void deniedPermissionOffersSettingsAskingAgainOrExit() throws Exception {
        // The activity is built directly rather than through startHome, so the permission is not
        // held and the activity must request it at start.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Choosing a tab while the permission is still missing must issue a second, distinct
        // request.
        selectTab(activity, R.id.navigation_saved);
        ShadowActivity.PermissionsRequest onTab = shadow.getLastRequestedPermission();
        assertNotSame(asked, onTab);
        int[] denied = {PackageManager.PERMISSION_DENIED};

        // The rationale flag is unset here, so the dialog's OK must lead to the app's settings
        // page instead of asking again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_permission), text(dialog, R.id.titleTv));
        // Back must not dismiss this dialog; only its buttons close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.okBtn).performClick();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dorraro.appdownload", settings.getDataString());

        // Once the system says a rationale should be shown, OK must issue the permission request
        // again instead. Robolectric records that as a started REQUEST_PERMISSIONS activity and as
        // a new last request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        assertNotSame(onTab, shadow.getLastRequestedPermission());

        // The file is written before the grant, because a granted result starts a load that must
        // list it.
        File status = storageFile(STATUSES, "a.jpg", 1000);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitLoaded(activity);
        assertEquals(Arrays.asList(status), activity.getStatusAdapter().getDataList());

        // The permission is denied again, this time with Cancel, which must finish the activity.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static DrawerLayout openDrawer(HomeActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation, so it is open at once.
        drawer.openDrawer(Gravity.START, false);
        return drawer;
    }

    /** Lets the drawer's closing slide run until it is shut. */
    private static void awaitDrawerClosed(DrawerLayout drawer) {
        await(() -> {
            // computeScroll moves the closing slide forward on each try. Without it the drawer
            // would stay open under Robolectric.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(Gravity.START);
        });
    }

    /** Picks a drawer item as a tap would, then waits for the drawer to close. */
    private static void pickDrawerItem(HomeActivity activity, int id) {
        DrawerLayout drawer = openDrawer(activity);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        awaitDrawerClosed(drawer);
    }

    @Test
    public void rateOpensStoreAppElseStoreWebPage() {
        HomeActivity activity = startHome();
        pickDrawerItem(activity, R.id.nav_rate);
        // Activity checks are off at first, so the market: intent is recorded even though nothing
        // handles it.
        assertEquals("market://details?id=com.dorraro.appdownload", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.dorraro.appdownload";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // Now only a browser resolves the http address, and checkActivities makes a start with no
        // handler throw. The market attempt therefore fails, and the activity must fall back to
        // the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        pickDrawerItem(activity, R.id.nav_rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareAppSendsTextWithStoreLink() {
        HomeActivity activity = startHome();
        pickDrawerItem(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app_text, STORE_LINK), share.getStringExtra(Intent.EXTRA_TEXT));
        // The share text is share_app_text formatted with the store link. The contains check also
        // fails if the format string drops its argument.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));
    }

    @Test
    public void aboutAndHelpOpenTheirDialogs() {
        HomeActivity activity = startHome();
        pickDrawerItem(activity, R.id.nav_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.about), text(about, R.id.titleTv));
        assertEquals(activity.getString(R.string.app_name) + " \n Version 2.2", text(about, R.id.messageTv));
        // The dialog's OK button is relabelled Close for this dialog.
        assertEquals("Close", text(about, R.id.okBtn));

        pickDrawerItem(activity, R.id.nav_help);
        assertEquals(activity.getString(R.string.help_message), text(ShadowDialog.getLatestDialog(), R.id.messageTv));
    }

    @Test
    public void backClosesOpenDrawerElseLeaves() {
        HomeActivity activity = startHome();
        DrawerLayout drawer = openDrawer(activity);
        // The first back press only closes the open drawer. Once the drawer is shut, the next
        // press finishes the activity.
        activity.onBackPressed();
        awaitDrawerClosed(drawer);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertDialogShowsOnlySetPartsInAppTypefaceAndButtonsRunListenerThenDismiss() {
        HomeActivity activity = startHome();
        List<View> clicks = new ArrayList<>();
        // Only a title and an OK button are set, and cancelable is off. So the message and cancel
        // views must stay hidden, and back must not close the dialog.
        MyAlertDialog.factory.create(activity).setTitle("Title").setOkButton("OK", clicks::add).setCancelable(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Title", text(dialog, R.id.titleTv));
        assertNull(text(dialog, R.id.messageTv));
        assertNull(text(dialog, R.id.cancelBtn));
        // assertSame requires the very Typeface object that the application's companion hands out.
        assertSame(MyApplication.typefaceProvider.getTypeface(), ((TextView) dialog.findViewById(R.id.titleTv)).getTypeface());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        View ok = dialog.findViewById(R.id.okBtn);
        // A click passes the button view to the listener exactly once, then dismisses the dialog.
        ok.performClick();
        assertEquals(Arrays.asList(ok), clicks);
        assertFalse(dialog.isShowing());

        // A null listener is accepted; the cancel button still dismisses the dialog.
        MyAlertDialog.factory.create(activity).setCancelButton("Cancel", null);
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.cancelBtn).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void loadFilesFiltersByTabAndGivesEmptyListForMissingFolder() throws Exception {
        File image = storageFile(STATUSES, "a.jpg", 3000);
        File video = storageFile(STATUSES, "b.mp4", 2000);
        File other = storageFile(STATUSES, "c.txt", 1000);
        // The statuses folder now holds one image, one video, one other file and a subfolder, and
        // only the first two may match a tab.
        new File(image.getParentFile(), "dir").mkdir();
        HomeActivity activity = startHome();

        // Going by these expectations, 13 yields only the image and 12 only the video. 15 reads
        // statusSaver, which does not exist yet, so it gives an empty list, as null does.
        assertEquals(Arrays.asList(image), activity.loadFiles(13));
        assertEquals(Arrays.asList(video), activity.loadFiles(12));
        assertEquals(Arrays.asList(), activity.loadFiles(15));
        assertEquals(Arrays.asList(), activity.loadFiles(null));
        File saved = storageFile("statusSaver", "c.txt", 1000);
        // Once statusSaver exists, 15 lists its file whatever its type, unlike the status tabs.
        assertEquals(Arrays.asList(saved), activity.loadFiles(15));
    }

    /** A content provider that types every URI as a video. */
    public static final class VideoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only getType matters here: the test below expects the file filter to ask the resolver
         * for the type of a content: URI.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fileTypeComesFromLowercasedExtensionOrContentResolver() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        StatusFileFilter.FilterCompanion filter = StatusFileFilter.FilterCompanion;
        // Extensions match after lowercasing, so upper-case JPG and MP4 count.
        assertTrue(filter.isImage(context, "/s/A.JPG"));
        assertTrue(filter.isVideo(context, "/s/B.MP4"));
        assertFalse(filter.isImage(context, "/s/a.mp4"));
        assertFalse(filter.isImage(context, "/s/a.unknownext") || filter.isVideo(context, "/s/a.unknownext"));
        // A path with an unknown extension or with none matches neither type.
        assertFalse(filter.isImage(context, "/s/noextension") || filter.isVideo(context, "/s/noextension"));
        Robolectric.setupContentProvider(VideoProvider.class, "statuses");
        // With the provider registered under authority "statuses", its video/mp4 answer must win
        // over the URI's .jpg ending.
        assertTrue(filter.isVideo(context, "content://statuses/a.jpg"));
        assertFalse(filter.isImage(context, "content://statuses/a.jpg"));
    }

    @Test
    public void loadResultAfterActivityIsGoneChangesNothing() throws Exception {
        File status = storageFile(STATUSES, "a.jpg", 1000);
        HomeActivity activity = startHome();
        Class<?> taskClass = Class.forName("com.dorraro.appdownload.home.HomeActivity$StatusLoader$LoadFilesTask");
        Constructor<?> constructor = taskClass.getConstructor(HomeActivity.class);
        constructor.setAccessible(true);
        // The task is built directly on the activity through its public constructor, not through a
        // real load.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) constructor.newInstance(activity);
        Field ref = taskClass.getDeclaredField("activityRef");
        ref.setAccessible(true);
        ((Reference<?>) ref.get(task)).clear();
        Dialog before = ShadowDialog.getLatestDialog();

        // The method is looked up with an Object parameter, AsyncTask's erased signature, so the
        // call goes through the bridge to the task's override. An empty list, which on a live
        // activity brings up help, and a non-empty list are both passed, and neither may touch the
        // grid.
        taskClass.getMethod("onPostExecute", Object.class).invoke(task, new ArrayList<File>());
        taskClass.getMethod("onPostExecute", Object.class).invoke(task, new ArrayList<>(Arrays.asList(new File("x.jpg"))));
        assertEquals(Arrays.asList(status), activity.getStatusAdapter().getDataList());
        // assertSame on the latest dialog proves no new dialog was created.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
