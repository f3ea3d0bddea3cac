/*
 * Robolectric tests for SplashActivity that launch it through the package's launcher intent and
 * check what it shows and when it moves on. launch and shown build the activity and pull the
 * displayed bitmap out of its view tree, so tests can compare its width and height against the
 * display rotation. assertMainStarted pops the next started intent and checks its action, its
 * package and that the splash is finishing.
 */
package com.ixnetia.initmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String PACKAGE = "com.ixnetia.initmanager";

    /** A host app with no splash art: the system assets hold no splash/ folder. */
    public static class NoArtActivity extends SplashActivity {
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    /**
     * Goes through the manifest's launcher intent, so every test also proves SplashActivity is the
     * package's launch entry; setup() drives the activity through create, start and resume.
     */
    private static SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(PACKAGE);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static Bitmap shown(SplashActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on a fixed layout: the content view's first child is a container whose first
        // child is the ImageView, and the casts fail if that changes.
        ImageView view = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void portraitShowsPortraitArtThenOpensMainAfterThreeSeconds() {
        SplashActivity activity = launch();
        Bitmap image = shown(activity);
        assertTrue(image.getHeight() > image.getWidth());
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(flags, activity.getWindow().getDecorView().getSystemUiVisibility() & flags);

        // Idling 2999 ms and then 1 ms pins the delay to exactly 3000 ms: nothing may start before
        // it, and main must start at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertMainStarted(activity);
    }

    @Test
    public void landscapeShowsLandscapeArt() {
        // The rotation is set before launch so the activity reads 90 degrees while it is created.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        Bitmap image = shown(launch());
        assertTrue(image.getWidth() > image.getHeight());
    }

    @Test
    public void noArtOpensMainAtOnce() {
        assertMainStarted(Robolectric.buildActivity(NoArtActivity.class).setup().get());
        // No name matches rotation 2 (180 degrees).
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        // Launched after the rotation change, so the activity sees 180 degrees even though art
        // exists.
        assertMainStarted(launch());
    }

    private static void assertMainStarted(SplashActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // checked only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("HJYFX.MAIN", next.getAction());
        assertEquals(PACKAGE, next.getPackage());
        assertTrue(activity.isFinishing());
    }
}
