/*
 * Robolectric tests of what the controls on a status grid item do: download, share and the
 * thumbnail. Each test puts one file in the statuses folder, starts HomeActivity through TestHost
 * and taps a view of the first grid item. It then checks the copy, broadcast, toast or intent that
 * follows. The thumbnail tests also build the target activity from the recorded intent to see it
 * show or play the file.
 */
package com.dorraro.appdownload;

import static com.dorraro.appdownload.TestHost.STATUSES;
import static com.dorraro.appdownload.TestHost.await;
import static com.dorraro.appdownload.TestHost.awaitLoaded;
import static com.dorraro.appdownload.TestHost.item;
import static com.dorraro.appdownload.TestHost.selectTab;
import static com.dorraro.appdownload.TestHost.startHome;
import static com.dorraro.appdownload.TestHost.storageFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dorraro.appdownload.home.HomeActivity;
import com.dorraro.appdownload.image.ImageViewActivity;
import com.dorraro.appdownload.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusItemTest {
    @Test
    public void saveCopiesToStatusSaverScansAndToasts() throws Exception {
        File status = storageFile(STATUSES, "a.jpg", 1000);
        HomeActivity activity = startHome();

        item(activity, 0).findViewById(R.id.downloadTv).performClick();
        File copy = new File(Environment.getExternalStorageDirectory(), "statusSaver/a.jpg");
        // storageFile wrote each file's name as its content, so equal bytes show that
        // statusSaver/a.jpg holds a real copy.
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The last broadcast asks the media scanner to index the copy's file URI.
        assertEquals(Uri.fromFile(copy), scan.getData());
        assertEquals(activity.getString(R.string.status_saved_to_gallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersChooserOverFileAndSkipsGoneFile() throws Exception {
        File status = storageFile(STATUSES, "a.jpg", 1000);
        HomeActivity activity = startHome();

        item(activity, 0).findViewById(R.id.shareTv).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("a.jpg", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(status), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.hasExtra(Intent.EXTRA_TEXT));

        status.delete();
        item(activity, 0).findViewById(R.id.shareTv).performClick();
        // After the file is deleted, a second tap must start no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pictureThumbnailOpensImageViewActivityShowingIt() throws Exception {
        File status = storageFile(STATUSES, "a.png", 1000);
        // Real PNG bytes from the app's drawable replace the name text so that Glide can decode
        // the file.
        Files.write(status.toPath(), Files.readAllBytes(new File("src/main/res/drawable/progress_image.png").toPath()));
        HomeActivity activity = startHome();

        item(activity, 0).findViewById(R.id.thumbnailIv).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(status.getAbsolutePath(), open.getStringExtra("image"));
        ImageView image = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get().findViewById(R.id.imageIv);
        // Glide decodes off the main thread. await keeps idling the looper until the drawable is
        // set.
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void videoThumbnailOpensVideoActivityPlayingIt() throws Exception {
        File status = storageFile(STATUSES, "a.mp4", 1000);
        HomeActivity activity = startHome();
        // Video items are listed only on the video tab, so the test switches tabs and waits for
        // that load.
        selectTab(activity, R.id.navigation_video);
        awaitLoaded(activity);

        item(activity, 0).findViewById(R.id.thumbnailIv).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(status.getAbsolutePath(), play.getStringExtra("path"));
        VideoView video = Robolectric.buildActivity(VideoActivity.class, play).setup().get().findViewById(R.id.videoView);
        assertEquals(status.getAbsolutePath(), shadowOf(video).getVideoPath());
        // The shadow records the path and the START state that VideoActivity.onCreate produces.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
