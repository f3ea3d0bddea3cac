/*
 * Shows one full-screen splash image from the assets "splash" folder, picked by the current
 * display rotation, then opens the activity for action "HJYFX.MAIN" in this package and finishes
 * itself. onCreate builds a centred image view and lists the assets. It then calls readRotation
 * and either launches the main screen at once or hands a file name to showSplash. showSplash
 * decodes that image and posts the launch three seconds later. Rotations of 180 or 270 match no
 * image, so they open the main screen without a splash.
 */
package com.ixnetia.initmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class SplashActivity extends Activity{

    private ImageView mView;
    private int mImageIndex = 0;

    private String[] mImages;
    private AssetManager mAssets;
    /**
     * Holds a Surface.ROTATION_* constant and is only valid after readRotation has run.
     */
    private int mRotation;
    private Boolean showSplash = true;

    /**
     * Applies only on API 19 and later, where sticky immersive mode lets a swipe reveal the
     * navigation bar briefly before it hides again.
     */
    private void hideVirtualButtons() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before addContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = new ImageView(this);
        mView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAssets = getAssets();

        try {
            mImages = mAssets.list("splash");
        } catch (IOException e) {
            e.printStackTrace();
        }
        LinearLayout l = new LinearLayout(this);
        l.setGravity(Gravity.CENTER);
        addContentView(l, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        l.addView(mView);

        // Runs before the loop, which compares against mRotation.
        readRotation();

        if(mImages.length == 0){
            Intent main = new Intent("HJYFX.MAIN");
            // Setting the package limits the action to this app's own activities.
            main.setPackage(getPackageName());
            startActivity(main);
            finish();
        } else {
            // Pick the first splash image matching the current rotation: "_p" for 0, "_h" for 1
            String file = "";
            for (String image : mImages) {
                // mRotation holds the display rotation constant, where 0 is ROTATION_0 and 1 is
                // ROTATION_90. Names matching neither case are skipped; the first match schedules
                // the delayed launch.
                if (mRotation == Surface.ROTATION_0 && image.contains("_p")) {
                    file = "splash/" + image;
                } else if (mRotation == Surface.ROTATION_90 && image.contains("_h")) {
                    file = "splash/" + image;
                } else {
                    continue;
                }
                showSplash(file);
                break;
            }
            // With no image for this rotation, the main screen opens at once, as with no assets.
            if (file.isEmpty()) {
                Intent main = new Intent("HJYFX.MAIN");
                main.setPackage(getPackageName());
                startActivity(main);
                finish();
            }
        }
        hideVirtualButtons();
    }

    private void showSplash(final String newFileName){

        // onCreate already runs on the UI thread, so runOnUiThread executes this at once rather
        // than queueing it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    InputStream is = mAssets.open(newFileName);
                    // If the bytes cannot be decoded, decodeStream returns null and the view stays
                    // empty, but the launch is still scheduled.
                    mView.setImageBitmap(BitmapFactory.decodeStream(is));
                    is.close();
                    mView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The launch is posted only after the asset opens, and the 3000 ms delay is
                    // the time the splash is shown.
                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent main = new Intent("HJYFX.MAIN");
                            main.setPackage(getPackageName());
                            startActivity(main);
                            finish();
                        }
                    },3000);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void readRotation() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The value is relative to the device's natural orientation, so ROTATION_0 is landscape on
        // devices that are naturally landscape.
        mRotation = wm.getDefaultDisplay().getRotation();
    }

}
