package com.syneno.BluetoothCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Runs the jobs of BTCamera as the app joins them: launched, given a surface, tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BTCameraTest
{
    private BTCamera activity;
    private View demo;
    private int width;
    private int height;   // above the ad band, as calParameter computes it
    private int icon;

    private BTCamera launch(boolean permissionsHeld)
    {
        if (permissionsHeld)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        }
        activity = Robolectric.buildActivity(BTCamera.class).setup().get();
        Start.giveSurface(activity);
        demo = ((ViewGroup) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels - Math.round(50 * metrics.density);
        icon = height / 7;
        return activity;
    }

    /** Taps the middle of the icon whose left top corner is at x, y. */
    private void tapIcon(int x, int y)
    {
        demo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                x + icon / 2, y + icon / 2, 0));
    }

    private int rightColumn()
    {
        return width - icon * 5 / 4;
    }

    private void tapOpenFile()
    {
        tapIcon(rightColumn(), height - icon * 3 / 2);
    }

    private Camera.Parameters cameraParameters()
    {
        return ShadowCamera.getLastOpenedCameraId() >= 0 ? lastCamera().getParameters() : null;
    }

    private Camera lastCamera()
    {
        return org.robolectric.util.ReflectionHelpers.getField(activity, "camera");
    }

    private int pixelAt(Bitmap screen, int x, int y)
    {
        return screen.getPixel(x + icon / 2, y + icon / 8);   // above the word
    }

    private static File savedPicture(String name, int w, int h) throws Exception
    {
        File folder = new File(Environment.getExternalStorageDirectory(), "BluetoothCamera");
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void job1_startOpensCameraChoosesSizesAndDrawsIcons()
    {
        launch(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH}, request.requestedPermissions);

        Camera camera = lastCamera();
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size picture = parameters.getPictureSize();
        Camera.Size preview = parameters.getPreviewSize();
        assertEquals(picture.width * preview.height, preview.width * picture.height);

        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        demo.draw(new Canvas(screen));
        int shot = pixelAt(screen, rightColumn(), icon * 3);
        int file = pixelAt(screen, rightColumn(), height - icon * 3 / 2);
        int setting = pixelAt(screen, rightColumn(), icon / 2);
        assertTrue(Color.red(shot) > 2 * Color.blue(shot));
        assertTrue(Color.blue(file) > 2 * Color.red(file));
        assertTrue(Color.alpha(setting) > 0);
    }

    @Test
    public void job16_openFileShowsTheNewestPictureOrSaysThereIsNone() throws Exception
    {
        savedPicture("BluetoothCamera1201090000.jpg", 40, 30);
        File newest = savedPicture("BluetoothCamera1202090000.jpg", 30, 20);
        launch(true);
        tapOpenFile();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.file_path) + newest.getAbsolutePath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(showPicture.class.getName(), started.getComponent().getClassName());

        showPicture shown = Robolectric.buildActivity(showPicture.class, started).setup().get();
        ImageView image = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        newest.delete();
        new File(newest.getParentFile(), "BluetoothCamera1201090000.jpg").delete();
        tapOpenFile();
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
    }
}
