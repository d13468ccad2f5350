/*
 * Runs the app headless under Robolectric with native graphics, so the screen can be drawn into a
 * real bitmap. The single method finds the launcher through the package manager instead of naming
 * an activity. It then answers the permission request the activity made itself and pumps the main
 * looper for a fixed time. Last, it renders the decor view to a PNG and counts the grid adapter's
 * items.
 */
package com.dorraro.appdownload;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start command (README), not a test: launches the manifest's launcher activity in
 * Robolectric as Android would, grants the storage permission as its user would, then writes a
 * picture of the screen to target/home.png and prints how many statuses the grid shows. With
 * -Dstatuses=FOLDER, that folder's files are first copied into storage/WhatsApp/Media/.Statuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String folder = System.getProperty("statuses");
        if (folder != null) {
            // The copy happens before launch, so the load that follows the grant already sees
            // these files. Without the property, the folder is left as it is.
            FileUtils.copyDirectory(new File(folder), new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses"));
        }
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // asSubclass fails at once with ClassCastException if the launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant is given first, then the activity's own last request is answered as granted,
        // so it loads as after a user allows access.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // This waits about two seconds (100 rounds of 20 ms sleep plus 20 ms of looper time) for
        // the background load and its posted result. Unlike TestHost.await, it stops on time
        // rather than on a condition.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. A zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory.
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView grid = activity.findViewById(R.id.statusRcV);
        System.out.println("The grid shows " + grid.getAdapter().getItemCount() + " statuses; the screen is in " + png.getAbsolutePath());
    }
}
