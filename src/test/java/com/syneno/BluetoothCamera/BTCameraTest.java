/*
 * Drives BTCamera under Robolectric as a user would, then checks what the activity leaves behind:
 * saved files in the BluetoothCamera folder, MediaStore rows, toasts, started intents, stored
 * preferences and the colours drawn on screen. Each test starts with launch, which grants
 * permissions, builds the activity, gives its preview a surface and records the screen geometry
 * that every tap and pixel read is derived from. The DeviceCamera shadow stands in for the camera,
 * so a fired shutter writes a real JPEG at once. Later launches in a test replace the shared
 * fields, but preferences and files stay and are read by the new instance.
 */
package com.syneno.BluetoothCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.Spinner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Runs the jobs of BTCamera as the app joins them: launched, given a surface, tapped, keyed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BTCameraTest.DeviceCamera.class)
public class BTCameraTest
{
    /** The camera device's part: hands the JPEG callback a grey picture of the set picture size,
     *  and, where cameras are listed, fails to open one that is not. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera
    {
        /**
         * Counts takePicture calls on this camera; the review test reads it to prove that a
         * shutter in review asks for no second picture.
         */
        int pictures;
        /**
         * The Camera this shadow belongs to, used to read the current parameters and handed back
         * to the JPEG callback.
         */
        @RealObject private Camera device;

        /**
         * Throws only when cameras are listed and the id is past them; with none listed every id
         * opens. With only id 0 added, opening id 1 throws, which cameraSwitchFlipsFrontAndBack
         * uses to make the front camera fail.
         */
        @Implementation
        protected static Camera open(int cameraId)
        {
            if (cameraId >= Camera.getNumberOfCameras() && Camera.getNumberOfCameras() > 0)
            {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        /**
         * The shutter and raw callbacks are skipped. The picture size is read at call time, so a
         * size picked in the dialog shapes the JPEG. The callback runs synchronously, so the file
         * exists before the tap or key that fired the shutter returns.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
        {
            pictures++;
            Camera.Size size = device.getParameters().getPictureSize();
            Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), device);
        }
    }

    /**
     * The fields below are set by launch and replaced by every later launch in the same test.
     */
    private ActivityController<BTCamera> controller;
    private BTCamera activity;
    private Camera camera;
    private View demo;
    private int width;
    /**
     * With 800 height pixels and density 1.5 this is 800 - 75 = 725.
     */
    private int height;   // above the ad band, as calParameter computes it
    /**
     * Side of one icon, a seventh of height: 725 / 7 = 103. Every tap and pixel position is
     * derived from it.
     */
    private int icon;

    /**
     * permissionsHeld false leaves the permissions ungranted, so the activity asks for them;
     * surface false leaves the preview without a surface, so no camera opens.
     */
    private void launch(boolean permissionsHeld, boolean surface)
    {
        if (permissionsHeld)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH);
        }
        controller = Robolectric.buildActivity(BTCamera.class).setup();
        activity = controller.get();
        if (surface) Start.giveSurface(activity);
        // Private field read by reflection; it stays null where no camera opened.
        camera = ReflectionHelpers.getField(activity, "camera");
        // Taps go to, and pictures are drawn from, the first child of DrawLayout, where the icons
        // are painted.
        demo = ((ViewGroup) activity.findViewById(R.id.DrawLayout)).getChildAt(0);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels - Math.round(50 * metrics.density);
        icon = height / 7;
    }

    /** A start as the user makes it: the first start's introduction dialog is answered Cancel. */
    private void launch()
    {
        launch(true, true);
        Start.declineIntro();
    }

    private void tap(int x, int y)
    {
        // Sends one ACTION_DOWN with no ACTION_UP; the tests rely on the view acting on the down
        // alone.
        demo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** Taps the middle of the icon whose left top corner is at x, y. */
    private void tapIcon(int x, int y)
    {
        // With icon 103 the tap lands 51 pixels right of and below the corner.
        tap(x + icon / 2, y + icon / 2);
    }

    private int rightColumn()
    {
        // The right column starts an icon and a quarter from the right edge: width 480 and icon
        // 103 give 480 - 128 = 352.
        return width - icon * 5 / 4;
    }

    private void tapShot()
    {
        // The shot spot; in review the same spot is not used, while the open-file spot below
        // becomes save and the settings spot becomes retake.
        tapIcon(rightColumn(), icon * 3);
    }

    private void tapSetting()
    {
        tapIcon(rightColumn(), icon / 2);
    }

    private void tapOpenFile()
    {
        tapIcon(rightColumn(), height - icon * 3 / 2);
    }

    /** Settings icons: columns 1 to 5 of six, in the top row (vibrate, timer, camera switch,
     *  resolution, auto-save) or the bottom row (sound, filter, light, intro). */
    private void tapSettingIcon(int column, boolean top)
    {
        // Integer division happens first: width 480, column 2 gives 160 - 51 = 109. The top row
        // sits two icons down, the bottom row three icons above height.
        tapIcon(width / 6 * column - icon / 2, top ? icon * 2 : height - icon * 3);
    }

    /**
     * Auto-save is a toggle, so a second call in the same test would turn it back on.
     */
    private void turnAutoSaveOff()
    {
        tapSetting();
        tapSettingIcon(5, true);
        tapSetting();
    }

    private void key(int keyCode)
    {
        // Calls onKeyDown directly, without dispatch and without a key-up.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private void ticks(int seconds)
    {
        // Advances the main looper's clock and runs what falls due; ticks(0) runs only tasks
        // already due, such as a broadcast just sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Bitmap screen()
    {
        // The bitmap starts transparent, so any pixel the view does not paint reads 0.
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        demo.draw(new Canvas(screen));
        return screen;
    }

    /** The colour of the icon at x, y, read above its word. */
    private int iconColour(int x, int y)
    {
        // Reads half an icon across and an eighth down, above the word under the icon.
        return screen().getPixel(x + icon / 2, y + icon / 8);
    }

    private static boolean reddish(int colour)
    {
        // One channel must be more than twice the other, so grey or white never counts.
        return Color.red(colour) > 2 * Color.blue(colour);
    }

    private static boolean bluish(int colour)
    {
        return Color.blue(colour) > 2 * Color.red(colour);
    }

    private static File folder()
    {
        // The folder showPicture reads when external storage exists.
        return new File(Environment.getExternalStorageDirectory(), "BluetoothCamera");
    }

    private static File savedPicture(String name, int w, int h) throws Exception
    {
        folder().mkdirs();
        File file = new File(folder(), name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // Only the dimensions matter; the open-file test tells the two pictures apart by
            // width.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File[] savedShots()
    {
        // Ten digits and .jpg; BluetoothCameraShare.jpg is left out.
        return folder().listFiles((dir, name) -> name.matches("BluetoothCamera\\d{10}\\.jpg"));
    }

    /** One picture of the camera's size written, in the gallery, told, and the activity restarted;
     *  the file is then removed, so that the next shot is counted alone. */
    private void assertSavedAndRestarted() throws Exception
    {
        File[] saved = savedShots();
        assertEquals(1, saved.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding pixels.
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        Camera.Size size = camera.getParameters().getPictureSize();
        assertEquals(size.width, bounds.outWidth);
        assertEquals(size.height, bounds.outHeight);

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getContentResolver()).getInsertStatements();
        // The last row is checked, since earlier launches in the same test also inserted rows.
        ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        ContentValues values = row.getContentValues();
        // Compared with the canonical path, as the stored DATA column holds it.
        assertEquals(saved[0].getCanonicalPath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.savefile) + saved[0].getName()));
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.error_savefile)));
        assertTrue(activity.isFinishing());
        assertEquals(BTCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Deleted so that a later shot in the same test is again counted as the only file.
        saved[0].delete();
    }

    @Test
    public void startOpensCameraChoosesSizesAndDrawsIcons()
    {
        // Permissions are withheld so the request can be checked; the surface is still given, so
        // the camera opens.
        launch(false, true);
        Start.declineIntro();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH}, request.requestedPermissions);

        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size picture = camera.getParameters().getPictureSize();
        Camera.Size preview = camera.getParameters().getPreviewSize();
        // Cross-multiplied so both sizes keep one aspect ratio without division: 800x600 and
        // 640x480 give 800 * 480 = 640 * 600.
        assertEquals(picture.width * preview.height, preview.width * picture.height);

        // The shot icon draws red, the open-file icon blue, and the settings icon at least is not
        // transparent.
        assertTrue(reddish(iconColour(rightColumn(), icon * 3)));
        assertTrue(bluish(iconColour(rightColumn(), height - icon * 3 / 2)));
        assertTrue(Color.alpha(iconColour(rightColumn(), icon / 2)) > 0);
    }

    @Test
    public void shotIconSavesThePicture() throws Exception
    {
        launch();
        tapShot();
        assertSavedAndRestarted();
    }

    @Test
    public void volumeKeysFireTheShutter() throws Exception
    {
        launch();
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertSavedAndRestarted();
        // A fresh launch, since the first activity finished and restarted after saving.
        launch();
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertSavedAndRestarted();
    }

    @Test
    public void bluetoothConnectAndDisconnectFireTheShutter() throws Exception
    {
        launch();
        // ticks(0) delivers the broadcast on the main looper before the file is counted.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        ticks(0);
        assertSavedAndRestarted();
        launch();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ticks(0);
        assertSavedAndRestarted();

        // In review the Bluetooth icon shows in the middle and fades by 70 a tick.
        launch();
        turnAutoSaveOff();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        ticks(0);
        // iconColour adds icon/2 and icon/8 back, so the read falls at width/2 and a quarter icon
        // below the doubled icon's top.
        int centreX = width / 2 - icon / 2;   // the icon is twice the size: read its top middle
        int centreY = height / 2 - icon + icon / 8;
        int full = iconColour(centreX, centreY);
        assertTrue(bluish(full));
        ticks(1);
        int faded = iconColour(centreX, centreY);
        // After one second the icon is dimmer yet still blue by more than 40 over red.
        assertTrue(Color.blue(faded) < Color.blue(full) && Color.blue(faded) > Color.red(faded) + 40);
        ticks(3);
        int gone = iconColour(centreX, centreY);
        // After four seconds blue and red are within 10, so no blue icon remains over the grey
        // picture.
        assertTrue(Math.abs(Color.blue(gone) - Color.red(gone)) < 10);

        // A destroyed instance no longer hears Bluetooth.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        controller.pause().stop().destroy();
        // Destroying the activity removes two receivers from the application.
        assertEquals(receivers - 2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void selfTimerShootsWhenTheCountReachesZeroAndHoldsInSettings() throws Exception
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before launch so the timer has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launch();
        tapSetting();
        tapSettingIcon(2, true);   // 2 s
        tapSetting();
        tapShot();
        // While counting, the timer spot just above the shot icon turns orange.
        int orange = iconColour(rightColumn(), icon * 2);
        assertTrue(Color.red(orange) > 200 && Color.blue(orange) < 80);
        ticks(1);
        assertEquals(0, savedShots().length);
        assertTrue(Color.red(iconColour(rightColumn(), icon * 2)) > 200);
        // Settings open after 1 of 2 seconds; 3 more seconds pass with no shot, so the count holds
        // there, and the one second after closing them completes it.
        tapSetting();
        ticks(3);
        assertEquals(0, savedShots().length);
        tapSetting();
        ticks(1);
        assertSavedAndRestarted();
        // The timer's accelerometer listener goes with the instance it belongs to.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void reviewSaveShareRetakeAndBack() throws Exception
    {
        launch();
        turnAutoSaveOff();
        tapShot();
        // With auto-save off a shot goes to review and writes nothing.
        assertEquals(0, savedShots().length);
        assertTrue(bluish(iconColour(rightColumn(), height / 2 - icon / 2)));   // share
        key(KeyEvent.KEYCODE_VOLUME_UP);   // a shutter in review takes no second picture
        assertEquals(1, ((DeviceCamera) Shadow.extract(camera)).pictures);

        tapIcon(rightColumn(), height / 2 - icon / 2);   // share
        // Sharing writes the picture to this fixed name before asking the chooser.
        File share = new File(folder(), "BluetoothCameraShare.jpg");
        assertTrue(share.length() > 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.syneno.BluetoothCamera.provider", stream.getAuthority());
        // The receiving app gets read access to the provider's content URI through this flag.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // In review, back returns to the camera screen instead of the exit dialog.
        key(KeyEvent.KEYCODE_BACK);   // leaves review
        assertFalse(activity.isFinishing());
        assertTrue(reddish(iconColour(rightColumn(), icon * 3)));

        tapShot();
        tapIcon(rightColumn(), height - icon * 3 / 2);   // save
        share.delete();
        assertSavedAndRestarted();

        // Auto-save was stored off, so the new instance reads it and goes to review again.
        launch();   // auto-save stays off
        tapShot();
        tapIcon(rightColumn(), icon / 2);   // retake
        // Retake releases the camera and restarts the activity without saving.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, savedShots().length);
        assertTrue(activity.isFinishing());
        assertEquals(BTCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWithNoPictureSaysTheFileCannotBeSaved()
    {
        // Without a surface no camera opens and the shutter still enters review, so share finds no
        // picture to write.
        launch(true, false);   // no surface: no camera, so review opens with no picture
        Start.declineIntro();
        turnAutoSaveOff();
        tapShot();
        tapIcon(rightColumn(), height / 2 - icon / 2);
        assertEquals(activity.getString(R.string.error_savefile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksBeforeExit()
    {
        launch();
        key(KeyEvent.KEYCODE_BACK);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exitMessage), shadowOf(dialog).getMessage().toString());
        // The negative answer keeps the activity; the positive one below finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ticks(0);
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ticks(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionAnswerRestartsOrFinishes()
    {
        launch(false, true);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // PERMISSION_GRANTED is 0, so the first array is all granted and restarts; the second
        // denies only the first permission, which is enough to toast and finish.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, 0, 0});
        assertEquals(BTCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(activity.getString(R.string.grant), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openFileShowsTheNewestPictureOrSaysThereIsNone() throws Exception
    {
        // Names sort with the 02 file last, so it is the newest; the widths 40 and 30 tell which
        // one was shown.
        File older = savedPicture("BluetoothCamera1201090000.jpg", 40, 30);
        File newest = savedPicture("BluetoothCamera1202090000.jpg", 30, 20);
        launch();
        tapOpenFile();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.file_path) + newest.getAbsolutePath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(showPicture.class.getName(), started.getComponent().getClassName());

        // The intent started by the open-file tap is replayed into showPicture, which picks the
        // picture from the stored index.
        showPicture shown = Robolectric.buildActivity(showPicture.class, started).setup().get();
        ImageView image = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        newest.delete();
        older.delete();
        // With the folder emptied, the same tap only toasts no_file.
        tapOpenFile();
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
    }

    private SharedPreferences prefs()
    {
        // The preference file that showPicture also reads.
        return activity.getSharedPreferences("HEREYOUARE_BTCAMERA", Context.MODE_PRIVATE);
    }

    /** The colour of the intro page, or none (0) where the camera screen shows. */
    private int page()
    {
        // 0 is the transparent pixel left where the camera screen paints nothing in that corner.
        return screen().getPixel(10, 10);
    }

    /** Intro buttons: 0 skip, 1 prev, 2 next. */
    private void tapIntro(int button)
    {
        // The buttons fill the last three ninths of the bottom ninth, tapped at their middles:
        // with width 480 next is at 426 + 26 = 452.
        tap(width * (6 + button) / 9 + width / 18, height * 8 / 9 + height / 18);
    }

    private static boolean greenish(int colour)
    {
        // Green must beat both red and blue by 40.
        return Color.green(colour) > Color.red(colour) + 40 && Color.green(colour) > Color.blue(colour) + 40;
    }

    private static boolean grey(int colour)
    {
        return Math.abs(Color.red(colour) - Color.green(colour)) < 10 && Math.abs(Color.green(colour) - Color.blue(colour)) < 10;
    }

    @Test
    public void settingsTogglesAreStoredAndReadOnTheNextStart()
    {
        launch();
        tapSetting();
        int soundX = width / 6 - icon / 2;
        int soundY = height - icon * 3;
        // Sound on draws green.
        assertTrue(greenish(iconColour(soundX, soundY)));
        // Sound is tapped off, then on, then off again, so the next start finds sound, vibrate and
        // auto-save all off.
        tapSettingIcon(1, false);
        assertEquals("false", prefs().getString("BTCAMERA_SOUND", null));
        assertEquals(activity.getString(R.string.sound_off), ShadowToast.getTextOfLatestToast());
        tapSettingIcon(1, true);
        assertEquals("false", prefs().getString("BTCAMERA_VIBRATE", null));
        assertEquals(activity.getString(R.string.vibrate_off), ShadowToast.getTextOfLatestToast());
        tapSettingIcon(5, true);
        assertEquals("false", prefs().getString("BTCAMERA_AUTOSAVE", null));
        assertEquals(activity.getString(R.string.autosave_off), ShadowToast.getTextOfLatestToast());
        tapSettingIcon(1, false);
        assertEquals(activity.getString(R.string.sound_on), ShadowToast.getTextOfLatestToast());
        tapSettingIcon(1, false);

        // A tap on no icon closes settings and brings the red shot icon back.
        tap(width / 2, height / 2);   // no icon: settings close
        assertTrue(reddish(iconColour(rightColumn(), icon * 3)));

        launch();
        tapSetting();
        // Switches stored off draw grey on the next start; auto-save off draws red.
        assertTrue(grey(iconColour(soundX, soundY)));
        assertTrue(grey(iconColour(width / 6 - icon / 2, icon * 2)));
        int review = iconColour(width / 6 * 5 - icon / 2, icon * 2);
        assertTrue(Color.red(review) > 200 && Color.blue(review) < 50);
    }

    @Test
    public void filterStepsThroughTheEffectsTheCameraLists()
    {
        launch();
        tapSetting();
        tapSettingIcon(2, false);
        // With no effects listed by the camera, the filter toasts failure.
        assertEquals(activity.getString(R.string.set_filter_fail), ShadowToast.getTextOfLatestToast());

        camera.getParameters().set("effect-values", "none,mono,sepia");   // the device lists these
        launch();
        tapSetting();
        String[] names = {activity.getString(R.string.mono), activity.getString(R.string.sepia),
                activity.getString(R.string.no_filter)};
        String[] effects = {Camera.Parameters.EFFECT_MONO, Camera.Parameters.EFFECT_SEPIA, Camera.Parameters.EFFECT_NONE};
        for (int i = 0; i < 3; i++)
        {
            // Each tap steps to the next listed effect after the current one: mono, sepia, then
            // back to none.
            tapSettingIcon(2, false);
            assertEquals(effects[i], camera.getParameters().getColorEffect());
            assertEquals(names[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void timerGoesRoundAndIsStored()
    {
        launch();
        tapSetting();
        int[] names = {R.string.sec2, R.string.sec5, R.string.sec10, R.string.no_timer};
        for (int i = 0; i < 4; i++)
        {
            tapSettingIcon(2, true);
            // Stored values run 1, 2, 3 and wrap to 0.
            assertEquals(String.valueOf((i + 1) % 4), prefs().getString("BTCAMERA_TIMER", null));
            assertEquals(activity.getString(names[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void cameraSwitchFlipsFrontAndBack()
    {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Only a back camera at id 0 is listed, so opening id 1 throws in DeviceCamera.open; the
        // activity stores the back choice, toasts and finishes.
        launch();   // the front camera is the first choice and fails: back to the back one
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.open_camera_fail)));
        assertEquals("false", prefs().getString("BTCAMERA_FRONTCAMERA", null));
        assertTrue(activity.isFinishing());
        launch();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        tapSetting();
        // With one camera listed, the switch only toasts camera_one.
        tapSettingIcon(3, true);
        assertEquals(activity.getString(R.string.camera_one), ShadowToast.getTextOfLatestToast());

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        // Once a front camera is listed, the switch stores it, releases the camera and restarts,
        // and the next launch opens id 1.
        tapSettingIcon(3, true);
        assertEquals("true", prefs().getString("BTCAMERA_FRONTCAMERA", null));
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(activity.isFinishing());
        assertEquals(BTCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        launch();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void torchWhereTheCameraListsIt()
    {
        launch();
        tapSetting();
        tapSettingIcon(3, false);
        // Without torch listed in the flash modes, the light toasts flash_disable.
        assertEquals(activity.getString(R.string.flash_disable), ShadowToast.getTextOfLatestToast());

        camera.getParameters().set("flash-mode-values", "off,torch");   // the device lists these
        launch();
        tapSetting();
        tapSettingIcon(3, false);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.flash_on), ShadowToast.getTextOfLatestToast());
        tapSettingIcon(3, false);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(activity.getString(R.string.flash_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureSizeDialogSetsSizesAndIsStored()
    {
        launch();
        tapSetting();
        int low = iconColour(width / 6 * 4 - icon / 2, icon * 2);
        // The low-resolution state draws reddish; after choosing the largest size it turns blue.
        assertTrue(Color.red(low) > Color.blue(low) + 20);
        tapSettingIcon(4, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner sizes = (Spinner) shadowOf(dialog).getView();
        assertEquals(3, sizes.getCount());
        assertEquals("800x600", sizes.getItemAtPosition(0));
        assertEquals("640x480", sizes.getItemAtPosition(1));
        assertEquals("320x240", sizes.getItemAtPosition(2));
        // Position 0 is the largest size; the preview follows with 640, the listed preview of the
        // same ratio.
        sizes.setSelection(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ticks(0);
        assertEquals(800, camera.getParameters().getPictureSize().width);
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        // The chosen position is stored, and the next launch applies it.
        assertEquals("0", prefs().getString("BTCAMERA_RESOLUTION", null));
        int high = iconColour(width / 6 * 4 - icon / 2, icon * 2);
        assertTrue(Color.blue(high) > Color.red(high) + 40);

        launch();
        assertEquals(800, camera.getParameters().getPictureSize().width);
    }

    @Test
    public void introShowsOnTheFirstStartAndFromSettings()
    {
        launch(true, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a first start asks this; the intro page already shows behind the dialog.
        assertEquals(activity.getString(R.string.showIntro), shadowOf(dialog).getMessage().toString());
        int first = page();
        assertTrue(first != 0);
        // Cancel hides the intro, stores it off and toasts intro_msg.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ticks(0);
        assertEquals(0, page());
        assertEquals("false", prefs().getString("BTCAMERA_INTRODUCTION", null));
        assertEquals(activity.getString(R.string.intro_msg), ShadowToast.getTextOfLatestToast());

        tapSetting();
        // Settings column 4 in the bottom row reopens the intro on its first page.
        tapSettingIcon(4, false);
        assertEquals(first, page());
        tapIntro(2);
        int second = page();
        assertTrue(second != first && second != 0);
        tapIntro(1);
        assertEquals(first, page());
        tapIntro(2);
        tapIntro(2);
        int third = page();
        assertTrue(third != first && third != second && third != 0);
        int toasts = ShadowToast.shownToastCount();
        // Next on the third page closes the intro without another toast.
        tapIntro(2);
        assertEquals(0, page());
        assertEquals(toasts, ShadowToast.shownToastCount());

        launch(true, true);   // a later start: no intro
        assertEquals(0, page());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void introOkKeepsItAndSkipEndsIt()
    {
        launch(true, true);
        // OK keeps the intro showing; skip then ends it and stores it off as Cancel does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ticks(0);
        assertTrue(page() != 0);
        tapIntro(0);
        assertEquals(0, page());
        assertEquals("false", prefs().getString("BTCAMERA_INTRODUCTION", null));
        assertEquals(activity.getString(R.string.intro_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnNoIconFocuses()
    {
        launch();
        // Clears the focus request made at start, so only the tap's request is seen.
        camera.cancelAutoFocus();   // the device has finished the focus asked for at the start
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        tap(width / 2, height / 2);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void tapsClickAndVibrateAsSet()
    {
        // Media info for the click lets the shadow player prepare and play it.
        Uri click = Uri.parse("android.resource://com.syneno.BluetoothCamera/" + R.raw.click);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), click),
                new ShadowMediaPlayer.MediaInfo(40, 0));
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        launch();
        tapSetting();
        MediaPlayer sound = ReflectionHelpers.getField(activity, "mpSound");
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), click), shadowOf(sound).getDataSource());
        assertTrue(sound.isPlaying());
        assertTrue(vibrator.isVibrating());

        // One second lets the click and vibration end before both are turned off.
        ticks(1);
        tapSettingIcon(1, false);   // sound off
        tapSettingIcon(1, true);    // vibrate off
        sound = ReflectionHelpers.getField(activity, "mpSound");
        ticks(1);
        tapSetting();
        // With sound off, no new player is made, and no vibration starts.
        assertTrue(sound == ReflectionHelpers.getField(activity, "mpSound"));
        assertFalse(vibrator.isVibrating());
    }
}
