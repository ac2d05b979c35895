/*
 * Runs a full-screen remote-shutter camera: a Preview SurfaceView shows the live camera feed, and
 * a DemoView overlay on top draws all the icons and takes the screen touches. A shot can start
 * from the on-screen shutter, either volume key, or a Bluetooth ACL connect or disconnect
 * broadcast. The keys and broadcasts go through click(), and the shutter button repeats the same
 * logic. With a self-timer set, the trigger only arms timerCount, and the one-second ticks of
 * MyTimer call shot() when it runs out. shot() asks the camera for a JPEG, pic_callback decodes it
 * into bitmap_take, and shot2 either saves it at once or leaves bShot set so the overlay shows the
 * photo with save, share and retake buttons. The flags bIntro, bShot and bSetting choose what
 * onDraw paints and which boxes onTouchEvent tests, settings are stored as strings under PREF and
 * read by getPref in onCreate, and saving, retaking and switching cameras release the camera and
 * relaunch the activity with its own intent.
 */
package com.syneno.BluetoothCamera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Keeps all its state in fields that the inner Preview, DemoView and MyTimer classes and the
 * anonymous camera, ad and broadcast callbacks read and write directly, instead of passing values
 * between them.
 */
public class BTCamera extends Activity
    {
    /**
     * Full-screen ad loaded in onCreate; its listener asks for a new one each time one is closed,
     * so one showing does not use up the only loaded ad.
     */
    private InterstitialAd interstitial;
    /**
     * Incremented on each onResume; the interstitial is tried when adCnt % 5 is 2, so on the 2nd,
     * 7th, 12th resume and so on.
     */
    private int adCnt = 0;            //広告表示の頻度調整
    /**
     * Milliseconds left on the self-timer, 0 meaning no countdown is running. click and the
     * shutter button set it to 2000, 5000 or 10000, and each MyTimer tick subtracts TICK_INTERVAL
     * until shot() fires at zero.
     */
    private int timerCount = 0;

    /**
     * Auto-save icon drawn in the settings panel while bAutoSave is true; bitmapPreviewPhoto takes
     * its place while it is false.
     */
    private Bitmap bitmapAutoSave;
    private Bitmap bitmapPreviewPhoto;
    /**
     * True while the settings panel is open; onDraw and onTouchEvent then use the panel layout,
     * and MyTimer leaves timerCount untouched while it is set.
     */
    private boolean bSetting = false;
    /**
     * Torch state toggled from the settings panel; it is not saved, so each new activity instance
     * starts with it false.
     */
    private boolean bLight = false;
    /**
     * Chooses the camera surfaceCreated opens, and when true every captured or preview bitmap is
     * mirrored left to right. Saved under PREF_FRONTCAMERA.
     */
    private boolean bFrontCamera = false;
    /**
     * True while the intro pages are on screen; it is tested before every other mode in both
     * onDraw and onTouchEvent, so the intro hides review and settings.
     */
    private boolean bIntro = false;
    /**
     * Intro page shown, 0 to 2; a Next tap that pushes it to 3 ends the intro.
     */
    private int introStage = 0;

    /**
     * Opened in Preview.surfaceCreated and released in surfaceDestroyed, delete, the camera-switch
     * button and the front-camera failure path; each release sets it back to null, and later code
     * checks for null before using it.
     */
    private Camera camera = null;
    /**
     * Cached parameter set, filled in surfaceChanged or lazily by setFilter and the torch button;
     * edits are made on this object and pushed to the camera with camera.setParameters.
     */
    private Camera.Parameters cameraParameters = null;
    /**
     * Effect names reported by the camera, read in surfaceChanged or on first use in setFilter;
     * setFilter skips any effect not in this list.
     */
    private List<String> supportColorEffects = null;
    /**
     * A single spinner reused by every resolution dialog, which is why the dialog code detaches it
     * from its previous parent before each setView.
     */
    private Spinner spinner_source;

    /**
     * Icon bitmaps decoded and scaled once in calParameter. Each is iconWidth square, except the
     * small shutter and the two centre Bluetooth icons, which are twice that size.
     */
    private Bitmap bitmapOpenCamera;  //カメラ立ち上げ
    private Bitmap bitmapShot;  //シャッター
    private Bitmap bitmapSetting;  //設定
    private Bitmap bitmapBack;  //終了
    private Bitmap bitmapSmallShot;	//シャッター小
    private Bitmap bitmapVibrateOn;  //バイブレーションON
    private Bitmap bitmapVibrateOff;  //バイブレーションOFF
    private Bitmap bitmapSoundOn;  //サウンドON
    private Bitmap bitmapSoundOff;  //サウンドOFF
    private Bitmap bitmapCameraSwitch;  //カメラ切り替え
    private Bitmap bitmapOpenFile;  //ファイル
    private Bitmap bitmapLightOn;  //ライトON
    private Bitmap bitmapLightOff;  //ライトOFF
    private Bitmap bitmapHigh;  //高画質
    private Bitmap bitmapLow;  //低画質
    private Bitmap bitmapNoFilter;  //フィルタなし
    private Bitmap bitmapAqua;  //フィルタAqua
    private Bitmap bitmapBlackBoard;  //フィルタBlackBoard
    private Bitmap bitmapMono;  //フィルタMono
    private Bitmap bitmapNegative;  //フィルタNegative
    private Bitmap bitmapPosterize;  //フィルタPosterize
    private Bitmap bitmapSepia;  //フィルタSepia
    private Bitmap bitmapSolarize;  //フィルタSolarize
    private Bitmap bitmapWhiteBoard;  //フィルタWhiteBoard
    private Bitmap bitmapNoTimer;  //タイマーなし
    private Bitmap bitmapSec2;  //タイマー2秒
    private Bitmap bitmapSec5;  //タイマー5秒
    private Bitmap bitmapSec10;  //タイマー10秒
    /**
     * Countdown digits drawn beside the shutter; onDraw picks one from the whole seconds in
     * timerCount.
     */
    private Bitmap bitmapDig1;  //カウントダウン
    private Bitmap bitmapDig2;  //カウントダウン
    private Bitmap bitmapDig3;  //カウントダウン
    private Bitmap bitmapDig4;  //カウントダウン
    private Bitmap bitmapDig5;  //カウントダウン
    private Bitmap bitmapDig6;  //カウントダウン
    private Bitmap bitmapDig7;  //カウントダウン
    private Bitmap bitmapDig8;  //カウントダウン
    private Bitmap bitmapDig9;  //カウントダウン
    private Bitmap bitmapDig10;  //カウントダウン
    private Bitmap bitmapShowIntro;  //イントロダクション表示
    private Bitmap bitmapSave;  //保存
    private Bitmap bitmapShare;  //共有
    private Bitmap bitmapCenterBTOn;   //中央BT ON
    private Bitmap bitmapCenterBTOff;  //中央BT OFF


    /**
     * Top-left corners of the buttons in overlay pixels, set in calParameter. onTouchEvent
     * hit-tests each as the box from (X, Y) to (X + iconWidth, Y + iconHeight), edges included.
     */
    private int openFileX;
    private int openFileY;
    private int shotX;
    private int shotY;
    private int saveX;
    private int saveY;
    private int deleteX;
    private int deleteY;
    private int digX;
    private int digY;
    private int shareX;
    private int shareY;
    /**
     * Lower bounds used by decodeUri when choosing its sample size. calParameter sets them so maxW
     * * maxH is about MAX_PIC_SIZE and their ratio matches the screen.
     */
    private int maxW;
    private int maxH;
    private int settingX;
    private int settingY;
    private int vibrateX;
    private int vibrateY;
    private int autoSaveX;
    private int autoSaveY;
    private int soundX;
    private int soundY;
    private int cameraSwitchX;
    private int cameraSwitchY;
    private int lightX;
    private int lightY;
    private int resolutionX;
    private int resolutionY;
    private int smallShotX;
    private int smallShotY;
    private int smallShotWidth;
    private int smallShotHeight;
    private int filterX;
    private int filterY;
    private int timerX;
    private int timerY;
    private int timerTextX;
    private int timerTextY;
    private int showIntroX;
    private int showIntroY;
    private int introX;
    private int introY;
    private int skipX;
    private int skipY;
    /**
     * Size of the intro's Skip, Prev and Next buttons, each a ninth of the usable width and
     * height.
     */
    private int skipW;
    private int skipH;
    private int prevX;
    private int prevY;
    private int prevW;
    private int prevH;
    private int nextX;
    private int nextY;
    private int nextW;
    private int nextH;
    private int accTextX;
    private int accTextY;
    private int accTextSize;

    /**
     * Request codes for requestPermissions. onCreate asks with CAMERA_PERMISSION, and
     * onRequestPermissionsResult reacts to 1, 3 or 5.
     */
    private static final int CAMERA_PERMISSION = 1;
    private static final int LOCATION_PERMISSION = 2;
    private static final int WRITE_PERMISSION = 3;
    private static final int AUDIO_PERMISSION = 4;
    private static final int BLUETOOTH_PERMISSION = 5;

    /**
     * Directory that saved photos and the share file are written to, and that the open-file button
     * lists; set by createFolder, which getPref calls.
     */
    private File folder = null;
    /**
     * SharedPreferences file name and keys. Every value is stored as a string, numbers included,
     * and getPref parses them back.
     */
    private static final String PREF = "HEREYOUARE_BTCAMERA";
    private static final String PREF_TIMER =  "BTCAMERA_TIMER";
    private static final String PREF_VIBRATE = "BTCAMERA_VIBRATE";
    private static final String PREF_AUTOSAVE = "BTCAMERA_AUTOSAVE";
    private static final String PREF_SOUND = "BTCAMERA_SOUND";
    private static final String PREF_RESOLUTION = "BTCAMERA_RESOLUTION";
    private static final String PREF_INTRODUCTION = "BTCAMERA_INTRODUCTION";
    private static final String PREF_RESIND = "BTCAMERA_RESIND";
    private static final String PREF_FRONTCAMERA = "BTCAMERA_FRONTCAMERA";

    /**
     * Limit on width * height for the capture sizes surfaceChanged may choose, and the pixel
     * budget behind maxW and maxH.
     */
    private static final int MAX_PIC_SIZE = 8000000; //最大サイズ8MPix
    /**
     * Period of MyTimer's ticks; timerCount falls by this much per tick.
     */
    private static final int TICK_INTERVAL = 1000;  //カウントダウン間隔（ミリ秒）
    private Random rnd = new Random();
	/**
	 * The current image. Each preview frame replaces it until bShot is set, and the decoded
	 * capture replaces it after that; the previous bitmap is recycled before each replacement.
	 * onDraw, save and share all read it.
	 */
	private Bitmap bitmap_take = null;

    /**
     * Paint alpha out of 255: 144 is about 56% opacity for the buttons over a photo, 211 about
     * 83%, and 255 fully opaque for the settings panel and countdown.
     */
    private static final int BUTTON_ALPHA = 144;   //10進基準
    private static final int BUTTON_ALPHA2 = 211;   //10進基準
    private static final int BUTTON_SELECT_ALPHA = 255;

    //アクセササメータセンサー
    private static final float SHAKE_THRESHOLD = 2.0f;  //加速閾値
    private float realAccX;
    private float realAccY;
    private float realAccZ;

    /**
     * While true, onPreviewFrame returns at once, so bitmap_take keeps the captured photo for
     * review, save and share.
     */
    private boolean bShot = false;   //true(撮影済み) / false(未撮影)
    private boolean bShotShakeCheck = false;  //true(補正中) / false(撮影完了)
    private boolean bShotShakeDone = false;  //true(補正完了) / false(未完了)
    private float lastAccX = 0;
    private float lastAccY = 0;
    private float lastAccZ = 0;

    private boolean bCheck = false;
    /**
     * True after an ACL connect broadcast and false after a disconnect; chooses which centre icon
     * the review overlay draws.
     */
    private boolean bBT = false;
    private float maxShake = 0;
    /**
     * Read by getColor and getLineHeight; the handlers here only reset it to 0 when it is not
     * above threshold.
     */
    private int stage = 0;
    private int threshold;  //タイマー秒数 0,2,5,10

    private Vibrator vibrator;
    private static final int VIBRATE_TIME = 100;  //ミリ秒


    /**
     * The camera preview surface; its holder callbacks open, configure and release the camera.
     */
    private Preview preview;
    private FrameLayout frameLayout;

    private int highWidth;
    private int highHeight;
    /**
     * width_disp and height_disp are the full screen size including the banner area. width_take
     * and height_take are the size of bitmap_take, which onDraw uses to stretch the photo over the
     * screen.
     */
    private int width_disp,width_take;     //Width表示と撮影画像
    private int height_disp,height_take;   //Height表示と撮影画像

    /**
     * Capture sizes copied from the camera and sorted so that the largest width + height comes
     * first; pictureSizeStr holds the matching WxH labels for the spinner, index for index.
     */
    private int[] pictureSizeWidth;
    private int[] pictureSizeHeight;
    private String[] pictureSizeStr;
    private int pictureSizeNum;
    /**
     * Preview sizes in the camera's own order; setPreviewSize searches them.
     */
    private int[] previewSizeWidth;
    private int[] previewSizeHeight;

    /**
     * -1, the stored default, lets surfaceChanged choose the size; surfaceChanged also replaces an
     * index that is too large for the current camera's list.
     */
    private int pictureSizeInd = -1;       //撮影画像サイズ選択index

    private LinearLayout layoutDemo = null;
    private DemoView demoView;


    //スクリーンサイズ
    private int screenWidth;
    /**
     * After calParameter, this is the height without the 50dp banner, so every layout position
     * stays above the ad.
     */
    private int screenHeight;

    /**
     * Banner height in pixels, 50dp converted with the display density.
     */
    private int adview_height;
    /**
     * Side of a square icon, one seventh of the usable height.
     */
    private int iconWidth;
    private int iconHeight;
    private int lineX;
    private int lineY;
    private int lineHeight;
    private int lineTextWidth;
    private int lineTextWidth2;
    private int lineTextDiff;
    private int startX;
    private int startY;
    /**
     * Top-left corner of the double-size Bluetooth icon, placed so it is centred on the usable
     * screen.
     */
    private int centerStartX;
    private int centerStartY;
    /**
     * Opacity of the centre Bluetooth icon. Each Bluetooth broadcast sets it to 255, and each tick
     * in review lowers it by 70, so it is drawn at 255, 185, 115 and 45 and then hidden once it
     * reaches -25.
     */
    private int centerStartAlpha;
    private int timerInd;   //0(タイマー無し), 1(2秒), 2(5秒), 3(10秒)
    private boolean bSound;   //true(サウンドあり), false(サウンドなし)
    private boolean bVibrate;   //true(バイブ), false(無振動)
    private boolean bAutoSave; //true(自動保存), false(プレビュー後にユーザーによる保存)
    /**
     * Not saved; getPref resets it to 0 on each start and setFilter moves it forward.
     */
    private int filterInd;  //0:no filter,1:Aqua,2:BlackBoard,3:Mono,4:Negative,5:Posterize,6:Sepia,7:Solarize,8:WhiteBoard

    /**
     * One-second ticker created in onCreate, cancelled in onPause, onStop and after the timer
     * fires, and restarted in onResume.
     */
    private MyTimer mt;
    /**
     * The single player for UI sounds; each new sound and onPause stop and release the previous
     * one before it is replaced.
     */
    private MediaPlayer mpSound = null;
    /**
     * Listener for Bluetooth ACL link changes; onCreate registers it and onDestroy unregisters it.
     */
    private BroadcastReceiver mReceiver;

    //音量キーで撮影、戻るキーで終了確認
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if(stage <= threshold) stage = 0;
    	// Both volume keys act as the shutter. Returning true consumes the key, so the system
    	// volume does not change.
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)   //"音量調整UP"ボタン
    	{
  		    //撮影
  		    click();
    		return true;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)   //"音量調整DOWN"ボタン
    	{
  		    //撮影
  		    click();
    		return true;
    	}
    	else if(keyCode == KeyEvent.KEYCODE_BACK)   //"戻る"ボタン
    	{
    		//戻る
    		//戻るボタンが押された時の処理
    		if(bShot)
    	    {
    		    // Back while reviewing a photo returns to live view: the preview that stopped
    		    // after takePicture is restarted, and bShot is cleared so preview frames refresh
    		    // bitmap_take again.
    		    camera.startPreview();
    		    bShot=false;
    		    return true;
    	    }

    		// Back with the settings panel open only closes the panel.
    		if(bSetting)
    		{
    			stage = 0;
    			bSetting = false;
    			return true;
    		}

  		    // Otherwise Back asks for confirmation; only OK finishes the activity, and Cancel
  		    // leaves everything as it was.
  		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		    builder.setMessage(getString(R.string.exitMessage));
  		    builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
    		    {
    			    public void onClick(DialogInterface dialog, int which)
    			    {
            	        //OK
    				    if(stage <= threshold) stage = 0;
                        finish(); //activityを終了
    			    }
    		    });

  		    builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
      	    {
    		    public void onClick(DialogInterface dialog, int which)
    		    {
    			    //Cancel
    				if(stage <= threshold) stage = 0;
      		    }
      	    });
  		    builder.show();

  		    return true;
    	}
        return super.onKeyDown(keyCode, event);
	}

    /**
     * Derives every screen-dependent size and position from the display metrics and decodes each
     * icon at its on-screen size. onCreate runs it before the overlay view is created, since
     * onDraw and onTouchEvent use these fields directly.
     */
    private void calParameter()
    {
    	//スクリーンサイズを取得する
    	// DisplayMetrics - アプリケーションの表示情報メトリックスを提供する構造体
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics - 現在のディスプレイメトリックス（画面サイズ、密度、フォントのスケーリングなど）をこのオブジェクトに設定します。
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;  //スクリーンの幅(変動しない)
		screenHeight = metrics.heightPixels;  // スクリーンの高さ（変動しない）
        
        // Saved before the banner height is removed; onDraw stretches a captured photo to this
        // full size.
        width_disp = screenWidth;
        height_disp = screenHeight;
        // Largest size with the screen's shape that holds MAX_PIC_SIZE pixels. For a 1080 x 1920
        // display, maxH = sqrt(1920 * 8000000 / 1080) ≈ 3771 and maxW = 3771 * 1080 / 1920 = 2121,
        // which is about 8.0 million pixels.
        maxH = (int) Math.sqrt(height_disp * (float)MAX_PIC_SIZE / width_disp);
        maxW = maxH * screenWidth/screenHeight;
		
		// ADView の追加
		// int float
		adview_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());

        // The banner is 50dp, for example 150 px at a density of 3, so a 1920 px screen leaves
        // 1770 px for the overlay.
        screenHeight = screenHeight - adview_height; //AdMob分を減らす

        introX = 0;
	    introY = 0;

        //Display画面サイズからボタンのX,Y座標，サイズを算出する
        nextY = screenHeight * 8 / 9;
        // The intro buttons sit in the bottom ninth of the height, in the last three ninths
        // across: Skip, Prev, then Next at the right edge.
        prevY = screenHeight * 8 / 9;
        skipY = screenHeight * 8 / 9;
        skipX = screenWidth * 6 / 9;
        prevX = screenWidth * 7 / 9;
        nextX = screenWidth * 8 / 9;
        nextW = screenWidth / 9;
        prevW = screenWidth / 9;
        skipW = screenWidth / 9;
        nextH = screenHeight / 9;
        prevH = screenHeight / 9;
        skipH = screenHeight / 9;

        // Icons are one seventh of the usable height, for example 1770 / 7 = 252 px.
        iconWidth = screenHeight / 7;  //アイコンの大きさ
        iconHeight = iconWidth;

        // Top row of the settings panel: five icons centred at 1/6 to 5/6 of the width.
        // screenWidth / 6 is an integer division done before the multiplication.
        vibrateX = screenWidth / 6 * 1 - iconWidth/2;
        timerX = screenWidth / 6 * 2 - iconWidth/2;
        cameraSwitchX = screenWidth / 6 * 3 - iconWidth/2;
        resolutionX = screenWidth / 6 * 4 - iconWidth/2;
        autoSaveX = screenWidth / 6 * 5 - iconWidth/2;

        vibrateY = iconHeight * 2;
        timerY = iconHeight * 2;
        cameraSwitchY = iconHeight * 2;
        resolutionY = iconHeight * 2;
        autoSaveY = iconHeight * 2;

        // Bottom row of the settings panel: four icons centred at 1/6 to 4/6 of the width, three
        // icon heights above the usable bottom.
        soundX = screenWidth / 6 * 1 - iconWidth/2;
        filterX = screenWidth / 6 * 2 - iconWidth/2;
        lightX = screenWidth / 6 * 3 - iconWidth/2;
        showIntroX = screenWidth / 6 * 4 - iconWidth/2;

        soundY = screenHeight - iconHeight * 3;
        filterY = screenHeight - iconHeight * 3;
        lightY = screenHeight - iconHeight * 3;
        showIntroY = screenHeight - iconHeight * 3;

        // The right-hand column shares one X, a quarter icon in from the right edge. It holds
        // settings at the top, the shutter three icons down, and open-file near the bottom.
        shotX = screenWidth - iconWidth * 5 / 4;
        shotY = iconHeight * 3;

        openFileX = shotX;
    	openFileY = screenHeight - iconHeight * 3 / 2;

        settingX = shotX;
        settingY = iconHeight /2;

        // The countdown digit sits one icon height above the shutter.
        digX = shotX;
        digY = shotY - iconHeight;

        // Review buttons stack on the right: retake at the top, share centred vertically, save
        // near the bottom.
        saveX = screenWidth - iconWidth * 5 / 4;  //保存
        deleteX = saveX;  //やり直し
        shareX = saveX;  //共有

        deleteY = iconHeight / 2;
        shareY = screenHeight / 2 - iconHeight / 2;
        saveY = screenHeight - iconHeight * 3 / 2;

        accTextX = screenWidth / 2;
        accTextY = screenHeight / 2;
        accTextSize = screenWidth / 20;

        lineTextWidth = iconWidth / 3;
        lineTextWidth2 = iconWidth * 7 / 16;
        lineTextDiff = (lineTextWidth2 - lineTextWidth) / 2;
        lineHeight = screenHeight - lineTextWidth * 3 - iconHeight;
        lineX = lineTextWidth + iconWidth / 4;
        lineY = screenHeight - lineTextWidth / 2 - iconHeight;

        startX = lineX - iconWidth / 2;
        startY = lineY;

        // The Bluetooth icon is two icons wide and high, so subtracting one icon from the centre
        // point centres it.
        centerStartX = screenWidth / 2 - iconWidth;
        centerStartY = screenHeight / 2 - iconHeight;
        centerStartAlpha = 0;
        
        timerTextX = screenWidth / 2 - iconWidth / 2;
        timerTextY = screenHeight / 2 - iconHeight / 2;

        // The small shutter comes from lineTextWidth and is two thirds of an icon, for example 252
        // / 3 * 2 = 168 px.
        smallShotX = iconWidth / 4;
        smallShotY = lineTextWidth / 2;
        smallShotWidth = lineTextWidth * 2;
        smallShotHeight = smallShotWidth;

        // RGB_565 takes two bytes per pixel instead of four and keeps no alpha channel, so any
        // see-through look comes only from the Paint alpha at draw time.
        BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;

	    // Each icon is decoded at resource size and then replaced by a copy scaled to its
	    // on-screen box with filtering.
	    bitmapAutoSave = BitmapFactory.decodeResource(getResources(), R.drawable.auto_save,options);				//自動保存
	    bitmapAutoSave = Bitmap.createScaledBitmap(bitmapAutoSave, iconWidth, iconHeight, true);

	    bitmapPreviewPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.preview_photo,options);				//プレビュー
	    bitmapPreviewPhoto = Bitmap.createScaledBitmap(bitmapPreviewPhoto, iconWidth, iconHeight, true);

	    // The two centre Bluetooth icons are scaled to twice the icon size.
	    bitmapCenterBTOn = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth,options);				//中央BT ON
	    bitmapCenterBTOn = Bitmap.createScaledBitmap(bitmapCenterBTOn, iconWidth * 2, iconHeight * 2, true);

	    bitmapCenterBTOff = BitmapFactory.decodeResource(getResources(), R.drawable.bluetooth_off,options);				//中央BT OFF
	    bitmapCenterBTOff = Bitmap.createScaledBitmap(bitmapCenterBTOff, iconWidth * 2, iconHeight * 2, true);

	    bitmapOpenCamera = BitmapFactory.decodeResource(getResources(), R.drawable.return_shooting,options);			//カメラ立ち上げ
	    bitmapOpenCamera = Bitmap.createScaledBitmap(bitmapOpenCamera, iconWidth, iconHeight, true);
	    bitmapShot = BitmapFactory.decodeResource(getResources(), R.drawable.shooting,options);			//シャッター
	    bitmapShot = Bitmap.createScaledBitmap(bitmapShot, iconWidth, iconHeight, true);
	    bitmapSmallShot = BitmapFactory.decodeResource(getResources(), R.drawable.shooting,options);	//小さいシャッター
	    bitmapSmallShot = Bitmap.createScaledBitmap(bitmapSmallShot, smallShotWidth, smallShotHeight, true);
	    bitmapSetting = BitmapFactory.decodeResource(getResources(), R.drawable.setting,options);		//設定
	    bitmapSetting = Bitmap.createScaledBitmap(bitmapSetting, iconWidth, iconHeight, true);
	    bitmapBack = BitmapFactory.decodeResource(getResources(), R.drawable.back,options);				//設定終
	    bitmapBack = Bitmap.createScaledBitmap(bitmapBack, iconWidth, iconHeight, true);
	    bitmapVibrateOn = BitmapFactory.decodeResource(getResources(), R.drawable.shock_on,options);		//振動ON
	    bitmapVibrateOn = Bitmap.createScaledBitmap(bitmapVibrateOn, iconWidth, iconHeight, true);
	    bitmapVibrateOff = BitmapFactory.decodeResource(getResources(), R.drawable.shock_off,options);	//振動OFF
	    bitmapVibrateOff = Bitmap.createScaledBitmap(bitmapVibrateOff, iconWidth, iconHeight, true);
	    bitmapSoundOn = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on,options);		//Sound ON
	    bitmapSoundOn = Bitmap.createScaledBitmap(bitmapSoundOn, iconWidth, iconHeight, true);
	    bitmapSoundOff = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off,options);		//Sound OFF
	    bitmapSoundOff = Bitmap.createScaledBitmap(bitmapSoundOff, iconWidth, iconHeight, true);
	    bitmapCameraSwitch = BitmapFactory.decodeResource(getResources(), R.drawable.camera_switch,options);		//カメラ切替
	    bitmapCameraSwitch = Bitmap.createScaledBitmap(bitmapCameraSwitch, iconWidth, iconHeight, true);
	    bitmapOpenFile = BitmapFactory.decodeResource(getResources(), R.drawable.selectphoto,options);						//ファイル
	    bitmapOpenFile = Bitmap.createScaledBitmap(bitmapOpenFile, iconWidth, iconHeight, true);
	    bitmapLightOn = BitmapFactory.decodeResource(getResources(), R.drawable.light,options);						//明るい
	    bitmapLightOn = Bitmap.createScaledBitmap(bitmapLightOn, iconWidth, iconHeight, true);
	    bitmapLightOff = BitmapFactory.decodeResource(getResources(), R.drawable.light_off,options);					//暗い
	    bitmapLightOff = Bitmap.createScaledBitmap(bitmapLightOff, iconWidth, iconHeight, true);
	    bitmapHigh = BitmapFactory.decodeResource(getResources(), R.drawable.high,options);						//高画質
	    bitmapHigh = Bitmap.createScaledBitmap(bitmapHigh, iconWidth, iconHeight, true);
	    bitmapLow = BitmapFactory.decodeResource(getResources(), R.drawable.low,options);							//低画質
	    bitmapLow = Bitmap.createScaledBitmap(bitmapLow, iconWidth, iconHeight, true);
	    bitmapDig1 = BitmapFactory.decodeResource(getResources(), R.drawable.dig1,options);
	    bitmapDig1 = Bitmap.createScaledBitmap(bitmapDig1, iconWidth, iconHeight, true);
	    bitmapDig2 = BitmapFactory.decodeResource(getResources(), R.drawable.dig2,options);
	    bitmapDig2 = Bitmap.createScaledBitmap(bitmapDig2, iconWidth, iconHeight, true);
	    bitmapDig3 = BitmapFactory.decodeResource(getResources(), R.drawable.dig3,options);
	    bitmapDig3 = Bitmap.createScaledBitmap(bitmapDig3, iconWidth, iconHeight, true);
	    bitmapDig4 = BitmapFactory.decodeResource(getResources(), R.drawable.dig4,options);
	    bitmapDig4 = Bitmap.createScaledBitmap(bitmapDig4, iconWidth, iconHeight, true);
	    bitmapDig5 = BitmapFactory.decodeResource(getResources(), R.drawable.dig5,options);
	    bitmapDig5 = Bitmap.createScaledBitmap(bitmapDig5, iconWidth, iconHeight, true);
	    bitmapDig6 = BitmapFactory.decodeResource(getResources(), R.drawable.dig6,options);
	    bitmapDig6 = Bitmap.createScaledBitmap(bitmapDig6, iconWidth, iconHeight, true);
	    bitmapDig7 = BitmapFactory.decodeResource(getResources(), R.drawable.dig7,options);
	    bitmapDig7 = Bitmap.createScaledBitmap(bitmapDig7, iconWidth, iconHeight, true);
	    bitmapDig8 = BitmapFactory.decodeResource(getResources(), R.drawable.dig8,options);
	    bitmapDig8 = Bitmap.createScaledBitmap(bitmapDig8, iconWidth, iconHeight, true);
	    bitmapDig9 = BitmapFactory.decodeResource(getResources(), R.drawable.dig9,options);
	    bitmapDig9 = Bitmap.createScaledBitmap(bitmapDig9, iconWidth, iconHeight, true);
	    bitmapDig10 = BitmapFactory.decodeResource(getResources(), R.drawable.dig10,options);
	    bitmapDig10 = Bitmap.createScaledBitmap(bitmapDig10, iconWidth, iconHeight, true);
	    bitmapNoFilter = BitmapFactory.decodeResource(getResources(), R.drawable.no_filter,options);					//フィルターなし
	    bitmapNoFilter = Bitmap.createScaledBitmap(bitmapNoFilter, iconWidth, iconHeight, true);
	    bitmapAqua = BitmapFactory.decodeResource(getResources(), R.drawable.aqua,options);							//Aqua
	    bitmapAqua = Bitmap.createScaledBitmap(bitmapAqua, iconWidth, iconHeight, true);
	    bitmapBlackBoard = BitmapFactory.decodeResource(getResources(), R.drawable.black_board,options);				//BlackBoard
	    bitmapBlackBoard = Bitmap.createScaledBitmap(bitmapBlackBoard, iconWidth, iconHeight, true);
	    bitmapMono = BitmapFactory.decodeResource(getResources(), R.drawable.mono,options);								//Mono
	    bitmapMono = Bitmap.createScaledBitmap(bitmapMono, iconWidth, iconHeight, true);
	    bitmapNegative = BitmapFactory.decodeResource(getResources(), R.drawable.negative,options);						//Negative
	    bitmapNegative = Bitmap.createScaledBitmap(bitmapNegative, iconWidth, iconHeight, true);
	    bitmapPosterize = BitmapFactory.decodeResource(getResources(), R.drawable.posterize,options);					//Posterize
	    bitmapPosterize = Bitmap.createScaledBitmap(bitmapPosterize, iconWidth, iconHeight, true);
	    bitmapSepia = BitmapFactory.decodeResource(getResources(), R.drawable.sepia,options);							//Sepia
	    bitmapSepia = Bitmap.createScaledBitmap(bitmapSepia, iconWidth, iconHeight, true);
	    bitmapSolarize = BitmapFactory.decodeResource(getResources(), R.drawable.solarize,options);						//Solarize
	    bitmapSolarize = Bitmap.createScaledBitmap(bitmapSolarize, iconWidth, iconHeight, true);
	    bitmapWhiteBoard = BitmapFactory.decodeResource(getResources(), R.drawable.white_board,options);				//WhiteBoard
	    bitmapWhiteBoard = Bitmap.createScaledBitmap(bitmapWhiteBoard, iconWidth, iconHeight, true);
	    bitmapNoTimer = BitmapFactory.decodeResource(getResources(), R.drawable.time_off,options);						//タイマーなし
	    bitmapNoTimer = Bitmap.createScaledBitmap(bitmapNoTimer, iconWidth, iconHeight, true);
	    bitmapSec2 = BitmapFactory.decodeResource(getResources(), R.drawable.sec2,options);								//タイマー2秒
	    bitmapSec2 = Bitmap.createScaledBitmap(bitmapSec2, iconWidth, iconHeight, true);
	    bitmapSec5 = BitmapFactory.decodeResource(getResources(), R.drawable.sec5,options);								//タイマー5秒
	    bitmapSec5 = Bitmap.createScaledBitmap(bitmapSec5, iconWidth, iconHeight, true);
	    bitmapSec10 = BitmapFactory.decodeResource(getResources(), R.drawable.sec10,options);							//タイマー10秒
	    bitmapSec10 = Bitmap.createScaledBitmap(bitmapSec10, iconWidth, iconHeight, true);
	    bitmapShowIntro = BitmapFactory.decodeResource(getResources(), R.drawable.intro,options);						//オープニング表示
	    bitmapShowIntro = Bitmap.createScaledBitmap(bitmapShowIntro, iconWidth, iconHeight, true);
	    bitmapSave = BitmapFactory.decodeResource(getResources(), R.drawable.save,options);						//保存
	    bitmapSave = Bitmap.createScaledBitmap(bitmapSave, iconWidth, iconHeight, true);
	    bitmapShare = BitmapFactory.decodeResource(getResources(), R.drawable.share_file,options);						//共有
	    bitmapShare = Bitmap.createScaledBitmap(bitmapShare, iconWidth, iconHeight, true);

    }

    /**
     * Turns timerInd into seconds in threshold: 0, 1, 2 and 3 give 0, 2, 5 and 10, and any other
     * value gives 0.
     */
    private void calThreshold()
    {
    	switch(timerInd)
    	{
    	case 0:  //タイマーなし
    		threshold = 0;
    		break;
    	case 1:  //2秒タイマー
    		threshold = 2;
    		break;
    	case 2:  //5秒タイマー
    		threshold = 5;
    		break;
    	case 3:  //10秒タイマー
    		threshold = 10;
    		break;
    	default:
    		threshold = 0;
    		break;
    	}
    }

    /**
     * Points folder at BluetoothCamera under external storage and creates it if it is missing. If
     * the external storage directory does not exist, a relative BluetoothCamera path is used
     * instead, resolved against the process's working directory.
     */
    private void createFolder()
    {
		if(Environment.getExternalStorageDirectory().exists())
		{
			folder = new File(Environment.getExternalStorageDirectory(), "BluetoothCamera");
			if(!folder.exists())
			{
				folder.mkdirs();
			}
		}
		else
		{
			folder = new File("BluetoothCamera");
			if(!folder.exists())
			{
				folder.mkdirs();
			}
		}
    }

    /**
     * Loads the saved settings into fields. onCreate calls it before the Preview exists, because
     * the surface callbacks read bFrontCamera and pictureSizeInd.
     */
    private void getPref()
    {
    	/*シェアードプリファレンスから設定値を読み出す*/
    	SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
        // The filter is never saved, so every instance starts with no filter.
        filterInd = 0;
        // Integer.parseInt throws NumberFormatException on a non-numeric string; the only value
        // written under this key is String.valueOf(timerInd).
        timerInd = Integer.parseInt(sharedPref.getString(PREF_TIMER, "0"));
        calThreshold();

    	if(sharedPref.getString(PREF_SOUND, "true").equals("true"))
        	bSound = true;
        else
        	bSound = false;

        if(sharedPref.getString(PREF_VIBRATE, "true").equals("true"))
        	bVibrate = true;
        else
        	bVibrate = false;
        
        // A missing key counts as true, so a first start tries the front camera; surfaceCreated
        // writes false here if that camera fails to open.
        if(sharedPref.getString(PREF_FRONTCAMERA, "true").equals("true"))
        	bFrontCamera = true;
        else
        	bFrontCamera = false;
        
        // -1 when nothing is stored, which surfaceChanged treats as a request to pick a size
        // itself.
        pictureSizeInd = Integer.parseInt(sharedPref.getString(PREF_RESOLUTION, "-1"));
        // A missing key counts as true, so the intro shows on a first start until it is ended.
        if(sharedPref.getString(PREF_INTRODUCTION, "true").equals("true"))
        	bIntro = true;
        else
        	bIntro = false;
        // Auto-save also counts as on when the key is missing.
        if(sharedPref.getString(PREF_AUTOSAVE, "true").equals("true"))
        	bAutoSave = true;
        else
        	bAutoSave = false;

    	// The folder is set up here so that it exists before any save, share or open-file action.
    	createFolder();
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		//全画面表示 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on while this window is visible, so the preview stays up while waiting
		// for a remote trigger.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	vibrator = (Vibrator)getApplication().getSystemService(VIBRATOR_SERVICE);
        
        //画面表示
        setContentView(R.layout.activity_shake_camera);
		// If any one of camera, Bluetooth or storage access is missing, all three are requested
		// together. The request does not block, so creation continues at once and
		// onRequestPermissionsResult handles the answer later.
		if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
		   ||
			ContextCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
		||
			ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
			        Manifest.permission.BLUETOOTH},CAMERA_PERMISSION);

        }

        // Settings must be loaded before calParameter and before the Preview is added, since the
        // surface callbacks read them as soon as the surface exists.
        getPref();
        calParameter();

        // ピクチャーコールバック実行
    	pic_callback = new Camera.PictureCallback()
    	{
    		// Receives the JPEG from takePicture. The old bitmap_take is recycled first, then the
    		// new one is decoded at two bytes per pixel.
    		public void onPictureTaken(byte[] data, Camera camera)
    		{
    			if(bitmap_take != null)
    			{
    				bitmap_take.recycle(); bitmap_take = null;
    			}

    			BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;  //GCで回収するかどうかのフラグ
				options.inInputShareable = true;  //壊れる可能性があるがTRUEの方が良い

				try
				{
					// inNativeAlloc is not part of the public options API, so it is set by
					// reflection. Where the field does not exist the exception is ignored and the
					// decode goes ahead without it.
					BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
				}
				catch (Exception e)
				{
				}

    			bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    			// If the decode fails, the in-progress flag is cleared so a later shot is not
    			// blocked.
    			if (bitmap_take == null)
    			{
    				bShotCheck = false;
    				return;
    			}
    			width_take = bitmap_take.getWidth();
    			height_take = bitmap_take.getHeight();
                // Front-camera pictures are mirrored with a -1 horizontal scale; the mirrored
                // bitmap keeps width_take x height_take.
                if(bFrontCamera)
                {
                	Matrix flip = new Matrix();
                	flip.preScale(-1f, 1f);
                	bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take, flip, false);
    			}
    			// Saves or shows the photo; with auto-save on, this path ends by relaunching the
    			// activity.
    			shot2();

       			// Cleared only after shot2 returns, so no new takePicture can start while the
       			// photo is still being handled.
       			bShotCheck = false;
    		}
    	};

    	// The overlay view goes into its own layout; it draws all the icons and receives the
    	// screen touches.
    	layoutDemo = findViewById(R.id.DrawLayout);
        demoView = new DemoView(this);
        layoutDemo.addView(demoView);
        
        // AdMobバナーを表示
        AdView adView = findViewById(R.id.adView);
        // Banner request for the layout's ad view; calParameter reserves 50dp of height for it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        //ソースを選択するときの参照用
        spinner_source = new Spinner(this);

        // AdMobの全画面広告を表示
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); 
        interstitial.loadAd(new AdRequest.Builder().build());
        // Asks for the next interstitial as soon as the shown one is closed.
        interstitial.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitial.loadAd(new AdRequest.Builder().build());            
            }
        });
        
        //カメラ
        preview = new Preview(this);
        // The preview surface goes into its own frame; its surfaceCreated callback opens the
        // camera once the surface exists.
        frameLayout = findViewById(R.id.preview);
        frameLayout.addView(preview);
        demoView.invalidate();

        // A 24-hour countdown with 1000 ms ticks, used only as a repeating one-second clock.
        mt = new MyTimer(60 * 60 * 24 * 1000, TICK_INTERVAL);
        mt.start();

	    // Any Bluetooth link change, connect or disconnect, counts as a shutter press and makes
	    // the matching centre icon appear at full opacity.
	    mReceiver = new BroadcastReceiver()
	    {
	        @Override
	        public void onReceive(Context context, Intent intent)
	        {
	            String action = intent.getAction();

	            if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
	            {
	            	bBT = true;
	            	centerStartAlpha = 255;
	            	// click only acts when no photo is under review, so a broadcast during review
	            	// only shows and fades the icon.
	            	click();
	            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
	            {
	            	bBT = false;
	            	centerStartAlpha = 255;
	            	click();
	            }
	        }
	    };

	    // Registered on the application context, so it is tied to the application rather than to
	    // this activity instance. onDestroy unregisters it.
	    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
	    getApplicationContext().registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        // While the intro flag is on, a dialog offers the intro: OK keeps the pages showing, and
        // Cancel turns them off for good.
        if(bIntro)
        {
      	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		    builder.setMessage(getString(R.string.showIntro));
  		    builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
    		    {
    			    public void onClick(DialogInterface dialog, int which)
    			    {
    			    }
    		    });

  		    builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
      	        {
    		    public void onClick(DialogInterface dialog, int which)
    		    {
    		    	// Cancel ends the intro and stores false; the store and toast happen only
    		    	// while the stored value is still true.
    		    	bIntro = false;
        	        SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
        	        if(sharedPref.getString(PREF_INTRODUCTION, "true").equals("true"))
        	        {
        	    		sharedPref.edit().putString(PREF_INTRODUCTION, "false").commit();  //開き直したら表示しない
        	    		Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG).show();
        	        }
        	        demoView.invalidate();
      		    }
      	    });
  		    builder.show();
        }

    }

	/**
	 * Only grantResults[0] is checked, which is the camera permission in onCreate's request array.
	 * If it was granted, a new BTCamera is started so the camera opens with permission in place;
	 * if refused, a toast is shown and this activity finishes.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // リクエストコードによる処理の判別
        if (requestCode == CAMERA_PERMISSION | requestCode == WRITE_PERMISSION | requestCode == BLUETOOTH_PERMISSION) {

            // 許可されたかどうかの判別
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 許可された
				Intent reIntent = new Intent(this, BTCamera.class);
				startActivity(reIntent);
            } else {
                // 許可されなかった
                Toast.makeText(BTCamera.this, getString(R.string.grant), Toast.LENGTH_SHORT).show();
				finish();
            }
        }
    }

    /**
     * Shutter entry point for the volume keys and Bluetooth broadcasts. With no timer, it plays
     * the shutter sound without vibration and shoots at once. Otherwise it clicks, vibrates and
     * arms timerCount for MyTimer. A second call during a countdown restarts it from the full
     * time, and calls while bShot is set do nothing.
     */
    private void click()
    {
    	//スタートボタンをクリックする
    	if(!bShot)
    	{
    		//撮影前
    		if(timerInd == 0)  //no timer
    		{
    			playSoundNoVibrate(0);
   			    shot();
    		}
    		else
    		{
    			playSound(1);
    			if(timerInd == 1)
    		    {
    				timerCount = 2000;
    			}
    			else if(timerInd == 2)
    		    {
    				timerCount = 5000;
    			}
    			else
    		    {
    				// Any timerInd other than 1 or 2 arms 10 seconds.
    				timerCount = 10000;
    			}
    	    }
    	}
    }

    /**
     * SurfaceView whose holder callbacks open the camera, size it and start its preview, and
     * release it as the surface comes and goes.
     */
    class Preview extends SurfaceView implements SurfaceHolder.Callback
    {
    	SurfaceHolder mHolder;
        Preview(Context context)
        {
        	super(context);

            // SurfaceHolderFactoryを作成
            mHolder = getHolder();

            // SurfaceHolderにコールバック対象を設定
            mHolder.addCallback(this);

            // プッシュバッファ型を指定
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Opens a camera only when none is held, binds it to this surface and installs
         * previewCallback; sizes and startPreview are left to surfaceChanged.
         */
        public void surfaceCreated(SurfaceHolder holder)
        {
            // カメラの取得
        	if(camera == null)
        	{
        		String errmsg = "";
        		
	        	if(bFrontCamera)
	        	{
		    	    try
		    	    {
				        // フロントカメラの取得
					    camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
		    	    }
		    	    catch(Exception e)
		    	    {
		    		    //前のカメラを開くのに失敗したらフラグを戻してカメラを再起動する
			    	    errmsg = getString(R.string.open_camera_fail);
	  				    // On failure, the front-camera setting is saved as false and the activity
	  				    // relaunches, so the next surfaceCreated opens the default camera instead
	  				    // of failing again.
	  				    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
	  				    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
	  				    sharedPref.edit().putString(PREF_FRONTCAMERA, "false").commit();
	  		            if(camera != null)
	  		            {
				            camera.setPreviewCallback(null);
		        	        camera.release();
		        	        camera = null;
	  		            }
	  		          
	                	Intent reIntent = getIntent(); //インテントの取得
	  		            finish(); //カメラアプリを一旦終了
	  		            startActivity(reIntent); //同じ画面を開き直す
			    	}
	        	}
	        	else
	        	{
		    	    // Camera.open() with no argument opens the first back-facing camera and
		    	    // returns null if there is none; the null check below covers that case as well
		    	    // as a thrown exception.
		    	    try
		    	    {
				        // カメラオブジェクトを取得
					    camera = Camera.open();
		    	    }
		    	    catch(Exception e)
		    	    {
			    	    camera = null;
			    	    errmsg = getString(R.string.open_camera_fail);
	  				    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
			    	    // Without a camera the activity closes.
			    	    finish();
			    	}
	        	}

            	//カメラが有りかつエラーなしを条件
            	if(camera != null && holder != null)
            	{
        		    // setPreviewDisplay throws IOException when the surface cannot be used; the
        		    // camera is then released and the activity closed.
        		    try
        		    {
            			//プレビューバインド
            			camera.setPreviewDisplay(holder);
		        	    camera.setPreviewCallback(previewCallback);
        		    }
        		    catch(IOException exception)
        		    {
       			        // エラーを表示
        		    	camera.release();
        		    	camera = null;
			    	    errmsg = getString(R.string.error_camera);
  				        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
			    	    finish();
        		    }
            	}
        	}
        }

        /**
         * The preview callback is cleared before release so that no frame is delivered for a
         * camera that has been released.
         */
        public void surfaceDestroyed(SurfaceHolder holder)
        {
            // カメラオブジェクトの開放
        	if(camera != null)
        	{
        		camera.setPreviewCallback(null);
        		camera.release();
        		camera = null;
        	}
        }

        /**
         * Runs whenever the surface size changes. If no size is saved, it picks a capture size
         * near the screen's aspect ratio, then sets a preview size with the same ratio as the
         * capture size. It also caches the supported effects, applies the parameters, and starts
         * preview and autofocus.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
        	// 設定
        	float surface_ratio = (float)screenHeight/(float)screenWidth;
        	int surface_w_i = 1;
        	float surface_w = 9999;

        	if(camera != null)
        	{
        	    cameraParameters = camera.getParameters();

        	    List<Camera.Size> pictureSizes = cameraParameters.getSupportedPictureSizes();
        	    if(pictureSizes != null)
        	    {
	        	    // 撮影可能なサイズ一覧を取得
	        	    pictureSizeNum = pictureSizes.size();
	        	    // The three arrays are rebuilt from the camera each time, so they always
	        	    // describe the currently open camera.
	        	    pictureSizeWidth = new int[pictureSizeNum];
	        	    pictureSizeHeight = new int[pictureSizeNum];
	        	    pictureSizeStr = new String[pictureSizeNum];

	        	    for(int i = 0 ; i < pictureSizeNum ; i++)
	        	    {
	        		    pictureSizeWidth[i] = pictureSizes.get(i).width;
	        		    pictureSizeHeight[i] = pictureSizes.get(i).height;
	        		    pictureSizeStr[i] = String.valueOf(pictureSizeWidth[i]) + "x" + String.valueOf(pictureSizeHeight[i]);
	        	    }
                    //バブルソート
                    for(int i = 0 ; i < pictureSizeNum - 1 ; i++)
                    {
	        	        // Exchange sort with the largest width + height first: any later entry
	        	        // larger than slot i swaps into it, so slot i ends up holding the largest
	        	        // of the rest. Width, height and label are swapped together to keep the
	        	        // three arrays aligned.
	        	        for(int j = i + 1 ; j < pictureSizeNum ; j++)
	        	        {
	        	        	if((pictureSizeWidth[i] + pictureSizeHeight[i]) < (pictureSizeWidth[j] + pictureSizeHeight[j]))
	        	        	{
	        	        		int tempWidth = pictureSizeWidth[i];
	        	        		pictureSizeWidth[i] = pictureSizeWidth[j];
	        	        		pictureSizeWidth[j]= tempWidth;
	        	        		int tempHeight = pictureSizeHeight[i];
	        	        		pictureSizeHeight[i] = pictureSizeHeight[j];
	        	        		pictureSizeHeight[j]= tempHeight;
	        	        		String tempStr = pictureSizeStr[i];
	        	        		pictureSizeStr[i] = pictureSizeStr[j];
	        	        		pictureSizeStr[j]= tempStr;
	        	        	}
	        	        }            	    	
                    }

                    //上位の解像度を選択する
                    int[] highWidthIndex  = new int[pictureSizes.size()/2];
                    // Up to half as many slots as the camera has sizes. They hold indexes into the
                    // camera's own list, not the sorted arrays, in descending width + height, with
                    // -1 marking an empty slot.
                    for(int i = 0; i < pictureSizes.size()/2; i++)
                    {
                    	highWidthIndex[i] = -1;
                    }
                    int[] widthHeight = new int[pictureSizes.size()/2];
                    for(int i = 0; i < pictureSizes.size()/2; i++)
                    {
                    	widthHeight[i] = -1;
                    }

                    // Insertion into that list. Entry 0 of the camera's list is never considered,
                    // since i starts at 1, and sizes over MAX_PIC_SIZE pixels are skipped. Each
                    // size goes into the first slot whose sum it meets or beats (an empty -1 slot
                    // always qualifies), lower slots shift down and the last drops off; with 6
                    // sizes, the 3 slots keep the three largest that qualify.
                    for(int i = 1; i < pictureSizes.size(); i++) //上位のサイズを大きい順に並べる
                    {
            		    for(int j = 0; j < pictureSizes.size()/2; j++)
                        {
            		    	if((pictureSizes.get(i).width + pictureSizes.get(i).height) >= widthHeight[j] && (pictureSizes.get(i).width * pictureSizes.get(i).height) <= MAX_PIC_SIZE)
            		    	{
            		    		for(int k = pictureSizes.size()/2 -1; k > j; k--)
            		    		{
            		    			widthHeight[k] = widthHeight[k-1];
            		    			highWidthIndex[k] = highWidthIndex[k-1];
            		    		}
            		    		highWidthIndex[j] = i;
            		    		widthHeight[j] = pictureSizes.get(i).width + pictureSizes.get(i).height;
            		    		break;
            		    	}
                        }
                    }

                    // Among the kept slots except slot 0, the largest, this picks the size whose
                    // height/width is nearest surface_ratio, the usable screen height over width;
                    // the strict > keeps the bigger size on a tie. For a 1920 x 930 screen the
                    // ratio is about 0.484, so 1920 x 1080 (0.5625) beats 1600 x 1200 (0.75). If
                    // no slot qualifies, the camera's entry 0 is used.
                    surface_w_i = 0;
                    float surface_w_work;
                    surface_w = 9999;
                    for(int i = 1; i < pictureSizes.size()/2; i++)
                    {
                    	if(highWidthIndex[i] >= 0)
                    	{
                    	    surface_w_work = Math.abs((float)pictureSizes.get(highWidthIndex[i]).height / pictureSizes.get(highWidthIndex[i]).width - surface_ratio);
                    	    if(surface_w > surface_w_work)
                    	    {
                    		    surface_w = surface_w_work;
                    		    surface_w_i = highWidthIndex[i];
                    	    }
                    	}
                    }

                    // The chosen size is mapped back to its position in the sorted arrays, because
                    // pictureSizeInd indexes those.
                    Camera.Size s = pictureSizes.get(surface_w_i);
                    highWidth = s.width;
                    highHeight = s.height;
                    for(int i = 0 ; i < pictureSizeNum ; i++) //同じサイズのindexを探す
                    {
                        if(highWidth == pictureSizeWidth[i] && highHeight == pictureSizeHeight[i])
                        {
                        	surface_w_i = i;
                        	break;
                        }
                    }
                    
         	        // A saved index is kept unless it is unset or too large for this camera's
         	        // list, for example one saved while a camera with more sizes was open.
         	        if(pictureSizeInd == -1) pictureSizeInd = surface_w_i;
         	        if(pictureSizeInd >= pictureSizeNum) pictureSizeInd = surface_w_i;

                    cameraParameters.setPictureSize(pictureSizeWidth[pictureSizeInd], pictureSizeHeight[pictureSizeInd]); 
        	    }

        	    List<Camera.Size> previewSizes = cameraParameters.getSupportedPreviewSizes();
        	    // The preview sizes are copied for setPreviewSize, which picks the one whose
        	    // aspect ratio matches the capture size.
        	    if(previewSizes != null)
        	    {
        		    //プレビューサイズ更新
        		    previewSizeWidth = new int[previewSizes.size()];
        		    previewSizeHeight = new int[previewSizes.size()];

        		    for(int i = 0 ; i < previewSizes.size() ; i++)
        		    {
            		    previewSizeWidth[i] = previewSizes.get(i).width;
            		    previewSizeHeight[i] = previewSizes.get(i).height;
        		    }
                    int[] highWidthIndex1  = new int[previewSizes.size()/2];
                    for(int i = 0; i < previewSizes.size()/2; i++)
                    {
                    	highWidthIndex1[i] = -1;
                    }
                    int[] widthHeight1 = new int[previewSizes.size()/2];
                    for(int i = 0; i < previewSizes.size()/2; i++)
                    {
                    	widthHeight1[i] = -1;
                    }
            	    for(int i = 1; i < previewSizes.size(); i++) //上位のサイズを大きい順に並べる
                    {
            		    for(int j = 0; j < previewSizes.size()/2; j++)
                        {
            		    	if((previewSizes.get(i).width + previewSizes.get(i).height) >= widthHeight1[j] && (previewSizes.get(i).width * previewSizes.get(i).height) <= MAX_PIC_SIZE)
            		    	{
            		    		for(int k = previewSizes.size()/2 -1; k > j; k--)
            		    		{
            		    			widthHeight1[k] = widthHeight1[k-1];
            		    			highWidthIndex1[k] = highWidthIndex1[k-1];
            		    		}
            		    		highWidthIndex1[j] = i;
            		    		widthHeight1[j] = previewSizes.get(i).width + previewSizes.get(i).height;
            		    		break;
            		    	}
                        }
                    }

                    surface_w_i = 0;
                    float surface_w_work1;
                    surface_w = 9999;
                    for(int i = 1; i < previewSizes.size()/2; i++)
                    {
                    	if(highWidthIndex1[i] >= 0)
                    	{
                    	    surface_w_work1 = Math.abs((float)previewSizes.get(highWidthIndex1[i]).height / previewSizes.get(highWidthIndex1[i]).width - surface_ratio);
                    	    if(surface_w > surface_w_work1)
                    	    {
                    		    surface_w = surface_w_work1;
                    		    surface_w_i = highWidthIndex1[i];
                    	    }
                    	}
                    }

                    // The preview size follows the chosen capture size's aspect ratio, so what is
                    // shown matches what is taken.
                    setPreviewSize();
        	    }

                // Cached here so setFilter can check effects without asking the camera again.
                supportColorEffects = cameraParameters.getSupportedColorEffects(); //フィルタモードを取得
        	    // カメラ設定を変更
                camera.setParameters(cameraParameters);

        	    // プレビュー再開
        		try
        		{
        			// startPreview can throw if the camera is in a bad state; the activity then
        			// shows an error and closes.
        			camera.startPreview();

        			if(camera == null) return;
        		}
        		catch(Exception e)
        		{
    			    String errmsg = getString(R.string.error_camera);
  				    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
 			        finish();
 			        return;
        		}

		        try
		        {
		   		    camera.autoFocus(null);      //手動フォーカスだとエラーになる場合の対応
		        }
        		catch(Exception e)
        		{
        		}
        	}
        }
    }

    /**
     * Sets the widest preview size whose aspect ratio equals the capture size's and whose width
     * does not exceed it. The float ratios are compared with ==, which holds for sizes with
     * exactly the same ratio: 4000 / 3000f and 1440 / 1080f give the same float. If nothing
     * matches, preview size 0 of the camera's list is used.
     */
    private void setPreviewSize()
    {
    	float ratio = (float)pictureSizeWidth[pictureSizeInd]/pictureSizeHeight[pictureSizeInd];  //撮影解像度と同じアスペクト比を探す
    	// This local maxW hides the field of the same name used by decodeUri; the field is not
    	// changed here.
    	int maxW = 0;
    	int maxW_ind = 0;
        for(int i = 0; i < previewSizeWidth.length; i++)
        {
        	if(previewSizeWidth[i]/(float)previewSizeHeight[i] == ratio && previewSizeWidth[i] > maxW && previewSizeWidth[i] <= pictureSizeWidth[pictureSizeInd])
        	{
        		maxW = previewSizeWidth[i];
        		maxW_ind = i;
        	}
        }
        cameraParameters.setPreviewSize(previewSizeWidth[maxW_ind], previewSizeHeight[maxW_ind]);
    }

    /**
     * Starts one still capture. bShot turns true before the guards below, even when they return.
     * bShotCheck blocks a second takePicture until the picture callback, or a failed takePicture,
     * clears it.
     */
    private void shot()
    {
	    bShot = true;

	    if(bShotCheck) return;
	    if(camera == null) return;

	    bShotCheck = true;
	    try
	    {
            // The preview is stopped, the holder callback re-added and the preview started again
            // just before the capture, since takePicture needs a running preview.
            camera.stopPreview();
            preview.mHolder.addCallback(preview); 
            preview.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Only the JPEG callback is supplied, with no shutter or raw callback. The preview
            // stays stopped after the capture until something restarts it, such as Back during
            // review.
            camera.startPreview();

        	// 写真をとる
        	camera.takePicture(null,null, pic_callback);
		}
		catch(Exception e)
		{
			// Any exception from the preview or capture calls clears the in-progress flag so the
			// next shot can run, and the user is told the camera failed.
			bShotCheck = false;
			String errmsg = getString(R.string.open_camera_fail);
		    Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Finishes a capture. With auto-save on, savePhoto writes the file and relaunches the
     * activity; otherwise the overlay is redrawn, and because bShot is true it shows the review
     * screen.
     */
    private void shot2()
    {
        if(bAutoSave)
        {
            savePhoto();
        }
        else
        {
        	stage = 0;        	
        }
        demoView.invalidate();    	
    }

	/**
	 * True from the start of takePicture until pic_callback finishes or takePicture fails. While
	 * true, shot() does nothing.
	 */
	private boolean bShotCheck = false;
    /**
     * Assigned in onCreate, before any shot can be triggered.
     */
    private Camera.PictureCallback pic_callback;

    /**
     * Turns each live preview frame into bitmap_take while no photo is under review, so the newest
     * frame is always held.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback()
    {
        public void onPreviewFrame(byte[] data, Camera camera)
        {
        	int picType = cameraParameters.getPreviewFormat();

        	// During review the captured photo must not be overwritten.
        	if(bShot) return;
        	if(bitmap_take != null)
        	{
        		bitmap_take.recycle(); bitmap_take = null;
        	}

        	// The three YUV formats are compressed through YuvImage to a quality-80 JPEG and
        	// decoded back. Any other format is decoded directly, which gives null for data that
        	// is not an encoded image.
        	if(picType == ImageFormat.NV21 || picType == ImageFormat.YUY2 || picType == ImageFormat.NV16)
        	{
        	    int width = cameraParameters.getPreviewSize().width;
        	    int height = cameraParameters.getPreviewSize().height;

        	    YuvImage yuvimage = new YuvImage(data, picType, width, height, null);
        		Rect rect = new Rect(0, 0, width, height);
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	    yuvimage.compressToJpeg(rect, 80, baos);
        		byte[] rawImage = baos.toByteArray();
        		BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
        		bitmap_take = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);
        	}
        	else
        	{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        	}

        	if(bitmap_take != null)
            {
        		width_take = bitmap_take.getWidth();
        		height_take = bitmap_take.getHeight();
                // Front-camera frames are mirrored the same way as captured pictures.
                if(bFrontCamera)
                {
                	Matrix flip = new Matrix();
                	flip.preScale(-1f, 1f);  //水平反転させる
                	bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take, flip, false);
                }
            }
        }
    };

    /**
     * Interpolates from color1 to color2 as stage goes from 0 to threshold; for example, 0 to 200
     * at stage 1 of 2 gives 100. At or past threshold the result is color2, so with threshold 0
     * the division is never reached for a stage of 0 or more.
     */
    private int getColor(int color1, int color2)
    {
    	int ret;
    	if(stage >= threshold)
    	{
    		ret = color2;
    	}
    	else
    	{
    		ret = color1 + (color2 - color1) * stage / threshold;
    	}
    	return ret;
    }

    /**
     * Grows from 0 to lineHeight in step with stage, for example half the height at stage 5 of 10.
     * It has the same zero-threshold guard as getColor.
     */
    private int getLineHeight()
    {
    	int ret;

    	if(stage >= threshold)
    	{
    		ret = lineHeight;
    	}
    	else
    	{
    		ret = lineHeight * stage / threshold;
    	}

    	return ret;
    }

    //全画面広告が読み込み済みなら表示
    public void displayInterstitial()
    {
        // If no ad has finished loading, nothing happens, and the next attempt comes with a later
        // onResume.
        if(interstitial.isLoaded())
        {
            interstitial.show();
        }
    }
    
    /**
     * Transparent overlay that paints all the icons in onDraw and routes touches in onTouchEvent.
     * Both check bIntro first, then bShot, then bSetting.
     */
    private class DemoView extends View
    {
        public DemoView(Context context)
        {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float x = event.getX();
            float y = event.getY();

            super.onTouchEvent(event);
        	if(stage <= threshold) stage = 0;

            // Only ACTION_DOWN acts; moves, lifts and cancels are consumed and do nothing.
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:

            	// The intro takes every tap: Skip ends it, and Prev and Next page through it. Taps
            	// outside those three boxes are ignored.
            	if(bIntro)
            	{
                    if((x >= skipX) && (x <= skipX + skipW) && (y >= skipY) && (y <= skipY + skipH))
                    {
                	    // Skip
                    	bIntro = false;
            	        playSound(1);
            	        SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
            	        // The false value and its toast are written only while the stored value is
            	        // still true, so repeat dismissals stay quiet.
            	        if(sharedPref.getString(PREF_INTRODUCTION, "true").equals("true"))
            	        {
            	    		sharedPref.edit().putString(PREF_INTRODUCTION, "false").commit();  //開き直したら表示しない
            	    		Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG).show();
            	        }
            	        demoView.invalidate();
                    }
                    else if((x >= prevX) && (x <= prevX + prevW) && (y >= prevY) && (y <= prevY + prevH))
                    {
                	    // Prev
                    	if(introStage > 0) introStage--;
            	        playSound(1);
            	        demoView.invalidate();
                    }
                    else if((x >= nextX) && (x <= nextX + nextW) && (y >= nextY) && (y <= nextY + nextH))
                    {
                	    // Next
                    	introStage++;
            	        playSound(1);
            	        // Pages are 0, 1 and 2, so a Next tap on page 2 ends the intro.
            	        if(introStage == 3)  //イントロ終了
            	        {
                        	bIntro = false;
                	        SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
                	        if(sharedPref.getString(PREF_INTRODUCTION, "true").equals("true"))
                	        {
                	    		sharedPref.edit().putString(PREF_INTRODUCTION, "false").commit();  //開き直したら表示しない
                	    		Toast.makeText(getApplicationContext(), getString(R.string.intro_msg), Toast.LENGTH_LONG).show();
                	        }
            	        }
            	        demoView.invalidate();
                    }
            	}
            	else if(bShot)
            	{
                    // Review buttons: save, share and retake. Taps elsewhere in review do nothing.
                    if((x >= saveX) && (x <= saveX + iconWidth) && (y >= saveY) && (y <= saveY + iconHeight))
                    {
                	    // 保存
            	        playSound(1);
                        // savePhoto writes the photo and then relaunches the activity, which
                        // leaves review.
                        savePhoto();
                    }
                    else if((x >= shareX) && (x <= shareX + iconWidth) && (y >= shareY) && (y <= shareY + iconHeight))
                    {
                	    // 共有
            	        playSound(1);
                        try
                        {
    				        // Sharing always writes the same file name, replacing the previous
    				        // share file, at full JPEG quality. A missing bitmap or folder throws
    				        // inside this try and ends in the error toast.
    				        File pictureFile = new File(folder.toString(), "BluetoothCameraShare" + ".jpg");   	//ファイル形成
    				        try (FileOutputStream fos = new FileOutputStream(pictureFile))
    				        {
    				            bitmap_take.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    						    fos.flush();
    				        }
        				    String savemsg = getString(R.string.savefile) + "BluetoothCameraShare.jpg";
        					Toast.makeText(getApplicationContext(), savemsg, Toast.LENGTH_LONG).show();
        				    Intent intent = new Intent(Intent.ACTION_SEND);
        				    intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
        				    // 画像ファイルを添付
                            Uri UrlForContentProvider = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", pictureFile);
        				    // The file is passed to the other app as a FileProvider content URI
        				    // with the authority package name + ".provider", and
        				    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
        				    intent.putExtra(Intent.EXTRA_STREAM, UrlForContentProvider);
        				    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        				    intent.setType("image/jpeg");

        				    // The system chooser lets the user pick the receiving app; the photo
        				    // stays under review here.
        				    BTCamera.this.startActivity(Intent.createChooser(intent,getString(R.string.share_choose)));
                        }
                        catch (Exception e)
                        {
           					Toast.makeText(getApplicationContext(), getString(R.string.error_savefile), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if((x >= deleteX) && (x <= deleteX + iconWidth) && (y >= deleteY) && (y <= deleteY + iconHeight))
                    {
                        //やりなおし
            	        playSound(1);
                    	// Retake discards the photo by releasing the camera and relaunching the
                    	// activity.
                    	delete();
                    }
            	}
            	else
            	{
                    // The settings icon toggles the panel whether it is open or closed, which is
                    // why it is tested before the panel's own buttons.
                    if((x >= settingX) && (x <= settingX + iconWidth) && (y >= settingY) && (y <= settingY + iconHeight))
                    {
                	    // 設定
                    	bSetting = !bSetting;
                    	stage = 0;
            	        playSound(1);
                    }
                    else if(bSetting)
                    {
                        // Settings panel buttons. Each toggle is saved at once, and a tap that
                        // misses every icon closes the panel. While the panel is open, the shutter
                        // and open-file boxes are never tested.
                        if((x >= soundX) && (x <= soundX + iconWidth) && (y >= soundY) && (y <= soundY + iconHeight))
                        {
                	        // サウンド
                    	    bSound = !bSound;
                    	    demoView.invalidate();
  	        			    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
   						    String curr = (bSound)?"true":"false";
						    sharedPref.edit().putString(PREF_SOUND, curr).commit();
            	            // The click plays after the toggle, so switching sound off is silent
            	            // and switching it on is heard.
            	            playSound(1);
                            if(bSound)
                            {
                            	Toast.makeText(getApplicationContext(), getString(R.string.sound_on), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                        	    Toast.makeText(getApplicationContext(), getString(R.string.sound_off), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if((x >= vibrateX) && (x <= vibrateX + iconWidth) && (y >= vibrateY) && (y <= vibrateY + iconHeight))
                        {
                	        // バイブ
                    	    bVibrate = !bVibrate;
                    	    demoView.invalidate();
  	        			    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
   						    String curr = (bVibrate)?"true":"false";
						    sharedPref.edit().putString(PREF_VIBRATE, curr).commit();
            	            playSound(1);
                            if(bVibrate)
                            {
                            	Toast.makeText(getApplicationContext(), getString(R.string.vibrate_on), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                        	    Toast.makeText(getApplicationContext(), getString(R.string.vibrate_off), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else if((x >= autoSaveX) && (x <= autoSaveX + iconWidth) && (y >= autoSaveY) && (y <= autoSaveY + iconHeight))
                        {
                	        // 自動保存のON/OFF
                    	    bAutoSave = !bAutoSave;
                    	    demoView.invalidate();
  	        			    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
   						    String curr = (bAutoSave)?"true":"false";
						    sharedPref.edit().putString(PREF_AUTOSAVE, curr).commit();
            	            playSound(1);
                            if(bAutoSave)
                            {
                            	Toast.makeText(getApplicationContext(), getString(R.string.autosave_on), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                        	    Toast.makeText(getApplicationContext(), getString(R.string.autosave_off), Toast.LENGTH_SHORT).show();
                            }                            
                        }
                        else if((x >= filterX) && (x <= filterX + iconWidth) && (y >= filterY) && (y <= filterY + iconHeight))
                        {
                	        // フィルター
                    	    setFilter();
                    	    demoView.invalidate();
            	            playSound(1);
                        }
                        else if((x >= timerX) && (x <= timerX + iconWidth) && (y >= timerY) && (y <= timerY + iconHeight))
                        {
                	        // タイマー
                    	    timerInd = (timerInd == 3)?0:timerInd+1;  //0,1,2,3を繰り返す

                    	    // Cycles 0, 1, 2, 3 and back to 0, recomputing threshold before the
                    	    // new value is saved.
                    	    calThreshold();
                    	    demoView.invalidate();

                    	    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
                    	    String curr = String.valueOf(timerInd);
   	        			    sharedPref.edit().putString(PREF_TIMER, curr).commit();

                    	    playSound(1);

                    	    switch(timerInd)
                            {
                            case 1:  //2秒タイマー
                    	        Toast.makeText(getApplicationContext(), getString(R.string.sec2), Toast.LENGTH_SHORT).show();
                    		    break;
                            case 2:  //5秒タイマー
                    	        Toast.makeText(getApplicationContext(), getString(R.string.sec5), Toast.LENGTH_SHORT).show();
                    		    break;
                            case 3:  //10秒タイマー
                    	        Toast.makeText(getApplicationContext(), getString(R.string.sec10), Toast.LENGTH_SHORT).show();
                    		    break;
                            case 0:  //タイマーなし
                            default:
                    	        Toast.makeText(getApplicationContext(), getString(R.string.no_timer), Toast.LENGTH_SHORT).show();
                    		    break;
                    	    }
                        }
                        else if((x >= cameraSwitchX) && (x <= cameraSwitchX + iconWidth) && (y >= cameraSwitchY) && (y <= cameraSwitchY + iconHeight))
                        {
                	        // フロント/バックカメラ切替
            	            playSound(1);
                            //カメラ数チェック
                            if(Camera.getNumberOfCameras() <= 1)
                            {
            				    // With a single camera there is nothing to switch to, and only a
            				    // message is shown.
            				    String errmsg = getString(R.string.camera_one);
           				        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                        	    // With two or more cameras, the setting is flipped and saved, the
                        	    // camera is released, and the activity relaunches so the new
                        	    // instance's surfaceCreated opens the other camera.
                        	    bFrontCamera = !bFrontCamera;
          	        			SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
           					    String curr = (bFrontCamera)?"true":"false";
        					    sharedPref.edit().putString(PREF_FRONTCAMERA, curr).commit();

        					    if(camera != null)
        					    {
                        		    camera.setPreviewCallback(null);
                	                camera.release();
                	                camera = null;
        					    }

                            	Intent reIntent = getIntent(); //インテントの取得
                    		    finish(); //カメラアプリを一旦終了
                    		    startActivity(reIntent); //同じ画面を開き直す
                            }
                        }
                        else if((x >= lightX) && (x <= lightX + iconWidth) && (y >= lightY) && (y <= lightY + iconHeight))
                        {
                	        // 明るさ
                    	    demoView.invalidate();
            	            playSound(1);
                            // The parameters are fetched here if surfaceChanged has not cached
                            // them yet.
                            if(cameraParameters == null)
  				            {
                            	if(camera != null)
                            	{
                            	    cameraParameters = camera.getParameters();
                            	}
                            }
                            if(cameraParameters == null)
                            {
            			        String errmsg = getString(R.string.flash_disable);
            			        Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                //FlashModeのチェック
                                List<String> modes = cameraParameters.getSupportedFlashModes();
                                if(modes == null)
                    	        {
            	                    String errmsg = getString(R.string.flash_disable);
            			            Toast.makeText(getApplicationContext(), errmsg, Toast.LENGTH_SHORT).show();
                    	        }
                                else if(modes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                    	        {
                                    // The torch is toggled only when the camera lists
                                    // FLASH_MODE_TORCH; without it, only a message is shown.
                                    bLight = !bLight;
                                    if(bLight)
                                    {
                        	            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        	            Toast.makeText(getApplicationContext(), getString(R.string.flash_on), Toast.LENGTH_SHORT).show();
                                    }
                                    else
                                    {
                        	            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                        Toast.makeText(getApplicationContext(), getString(R.string.flash_off), Toast.LENGTH_SHORT).show();
                                    }
                                    try
                                    {
                        	            camera.setParameters(cameraParameters);
                                    }
                                    catch(Exception z)
                                    {
                            	        Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                    	            Toast.makeText(getApplicationContext(), getString(R.string.flash_disable), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if((x >= resolutionX) && (x <= resolutionX + iconWidth) && (y >= resolutionY) && (y <= resolutionY + iconHeight))
                        {
                	        // 画像の解像度の選択
            	            playSound(1);
              	            AlertDialog.Builder builder = new AlertDialog.Builder(BTCamera.this);
       			            builder.setMessage(getString(R.string.set_picture_size) 
            			    + "\n" + getString(R.string.resolution_high) + "\n" + getString(R.string.resolution_low));
                	        // The spinner starts on the current index.
                	        setSpinnerSource(pictureSizeStr,pictureSizeInd);

                	        // A view can have only one parent, so the shared spinner is removed
                	        // from the previous dialog before it is attached to this one.
                	        if(spinner_source.getParent() != null) ((ViewGroup) spinner_source.getParent()).removeView(spinner_source);
                	        builder.setView(spinner_source);
       		  		        builder.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
       	    			    {
                	    	    public void onClick(DialogInterface dialog, int which)
    		    	            {
                	    	        //OK
                	    	        pictureSizeInd = spinner_source.getSelectedItemPosition();
                	    	        // OK applies the new size at once: the preview is stopped, the
                	    	        // preview size re-matched to the new aspect ratio, the picture
                	    	        // size set and the preview restarted.
                	    	        if(cameraParameters != null)
                	    	        {
				                        camera.stopPreview();
           						        setPreviewSize(); //プレビュー解像度を変更
                       				    cameraParameters.setPictureSize(pictureSizeWidth[pictureSizeInd],pictureSizeHeight[pictureSizeInd]); 
                       				    camera.setParameters(cameraParameters);
           					            camera.startPreview();
                	    	        }
                    		        // The chosen index is saved as a string, which getPref parses
                    		        // on the next start.
                    		        SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
	           					    sharedPref.edit().putString(PREF_RESOLUTION, String.valueOf(pictureSizeInd)).commit();
    		    	            }
                    	    });

                       	    builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
                    	    {
    		    	            public void onClick(DialogInterface dialog, int which)
    		    	            {
    		    	            }
    		    	        });
                    	    builder.show();
                        }
                        else if((x >= showIntroX) && (x <= showIntroX + iconWidth) && (y >= showIntroY) && (y <= showIntroY + iconHeight))
                        {
                	        // イントロ表示
            	            playSound(1);
                	        // Reopens the intro from its first page.
                	        bIntro = true;
                	        introStage = 0;
            	            demoView.invalidate();
                        }
                        else
                        {	
                        	// A tap on empty space in the panel closes it.
                        	bSetting = false;
                        	stage = 0;
            	            playSound(1);
                        }
                    }
                    else if((x >= openFileX) && (x <= openFileX + iconWidth) && (y >= openFileY) && (y <= openFileY + iconHeight))
                    {
                	    // ファイルを開く
                    	demoView.invalidate();
            	        playSound(1);

            	        String errmsg = getString(R.string.open_file);
            	        Toast.makeText(getApplicationContext(),errmsg,Toast.LENGTH_SHORT).show();

	         	        int index;
	         	        // listFiles returns null when the folder is missing or cannot be read,
	         	        // which is reported as no memory card.
	         	        File[] files = folder.listFiles();
	         	        if(files != null)
	         	        { 
	         	        	//ファイル名順にソート
		         	        Arrays.sort(files);
		         	        //最新のファイル
 				        	for(index = files.length - 1; index >= 0; index--) //最新の画像のindexを探す
 			         	    {
 			        		    // Files are sorted by path name, and the scan from the end picks
 			        		    // the last plain file whose name starts with BluetoothCamera.
 			        		    // Saved names carry MMddHHmmss, so among them name order follows
 			        		    // date and time within one year.
 			        		    File file = files[index];
 					            if(file.isDirectory()) continue; //ディレクトリは無視
  							    if(!file.getName().startsWith("BluetoothCamera")) continue; //BluetoothCameraファイルのみ対象
  								break;
 			         	    }

 				        	if(index < 0)
 					        {
          					    errmsg = getString(R.string.no_file);
          					    Toast.makeText(getApplicationContext(),errmsg,Toast.LENGTH_SHORT).show();
 					        }
 				            else
 					        {
 				        	    errmsg = getString(R.string.file_path) + files[index].getAbsolutePath();
 				        	    Toast.makeText(getApplicationContext(),errmsg,Toast.LENGTH_LONG).show();
 				        	    SharedPreferences sharedPref = getSharedPreferences(PREF, MODE_PRIVATE);
 			   				    // PREF_RESIND is stored as 0 before showPicture starts.
 			   				    sharedPref.edit().putString(PREF_RESIND, String.valueOf(0)).commit();
 				        	    Intent intent = new Intent();   							// IntentでActivity遷移
      					        intent.setClass(BTCamera.this, showPicture.class);
    					        startActivity(intent);           							// 次画面のアクティビティ起動
 					        }
	         	        }
	         	        else
	         	        {
      					    errmsg = getString(R.string.no_memory_card);
	         	            Toast.makeText(getApplicationContext(),errmsg,Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if((x >= shotX) && (x <= shotX + iconWidth) && (y >= shotY) && (y <= shotY + iconHeight))
                    {
                	    // 撮影ボタン
                	    if(!bShot)
                	    {
                		    //撮影前
                		    if(timerInd == 0)  //no timer
                		    {
                			    // Same shutter logic as click(): an immediate shot with no timer,
                			    // otherwise the countdown is armed.
                			    playSoundNoVibrate(0);
               			        shot();
                		    }
                		    else
                		    {
                			    playSound(1);
                			    if(timerInd == 1)
                		        {
                		    	    timerCount = 2000;
                		        }
                			    else if(timerInd == 2)
                		        {
                		    	    timerCount = 5000;
                		        }
                			    else
                		        {
                		    	    timerCount = 10000;
                		        }
                    	    }
                        }
                    }
                	else if(camera != null)
            	    {
	        		    try
	        		    {
	        		   	   // A tap elsewhere on the live view triggers autofocus; a camera that
	        		   	   // rejects it throws, and that exception is ignored.
	        		   	   camera.autoFocus(null);
	        		   	    //手動フォーカスだとエラーになる場合の対応
	        		    }
	        		    catch(Exception e)
	        		    {
	        		    }
	        	    }
            	}
            	// The overlay is redrawn after every press, whatever it changed.
            	demoView.invalidate();
            	break;

        	case MotionEvent.ACTION_MOVE:
        		break;

        	case MotionEvent.ACTION_UP:
        		break;

        	case MotionEvent.ACTION_CANCEL:
        		break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            BitmapFactory.Options options;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

			// Intro pages are decoded and scaled to the usable screen on every draw rather than
			// cached.
			if(bIntro)
            {
            	// createScaledBitmap rejects zero or negative sizes, so nothing is drawn until
            	// calParameter has set the screen size.
            	if(screenWidth <= 0 || screenHeight <= 0) return;
            	Bitmap explanation1;
            	options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Pages 1 and 2 are chosen by index; page 0 and any other value show the
				// camera-settings page.
				switch(introStage)
				{
				case 1:
			        explanation1 = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_share,options);  //説明1
			        if(explanation1 != null && explanation1.getWidth() > 0 && explanation1.getHeight() > 0)
			        {
			        	explanation1 = Bitmap.createScaledBitmap(explanation1, screenWidth, screenHeight, true);
			        }
					break;
				case 2:
			        explanation1 = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_looking,options);  //説明2
			        if(explanation1 != null && explanation1.getWidth() > 0 && explanation1.getHeight() > 0)
     		        {
			        	explanation1 = Bitmap.createScaledBitmap(explanation1, screenWidth, screenHeight, true);
			        }
					break;
				case 0:
				default:
			        explanation1 = BitmapFactory.decodeResource(getResources(), R.drawable.explanation_camera_setting,options);  //説明3
     			    if(explanation1 != null && explanation1.getWidth() > 0 && explanation1.getHeight() > 0)
     		        {
			            explanation1 = Bitmap.createScaledBitmap(explanation1, screenWidth, screenHeight, true);
			        }
					break;
				}

                Bitmap skipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.skip,options);
                skipBitmap = Bitmap.createScaledBitmap(skipBitmap, skipW, skipH, true);
                Bitmap prevBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prev,options);
                Bitmap nextBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.next,options);
                prevBitmap = Bitmap.createScaledBitmap(prevBitmap, prevW, prevH, true);
                nextBitmap = Bitmap.createScaledBitmap(nextBitmap, nextW, nextH, true);

                // If the page failed to decode, the intro draws nothing, buttons included.
                if(explanation1 != null)
                {
				    canvas.drawBitmap(explanation1,introX,introY,paint);
				    canvas.drawBitmap(skipBitmap,skipX,skipY,paint);      //全て終了
				    canvas.drawBitmap(prevBitmap,prevX,prevY,paint);  //戻る
				    canvas.drawBitmap(nextBitmap,nextX,nextY,paint);  //次へ
    			}
            }
			else if(bShot)
            {
       	    	//撮影した写真を表示する
                paint.setAlpha(BUTTON_SELECT_ALPHA);
	       	    if(bitmap_take != null)
	       	    {
	       		    // The canvas is scaled so the photo fills the full screen size, stretched if
	       		    // the aspect ratios differ; a 4000 x 3000 photo on a 1080 x 1920 screen scales
	       		    // by 0.27 across and 0.64 down. The reciprocal scale afterwards restores the
	       		    // canvas for the buttons.
	       		    canvas.scale((float)width_disp/width_take,(float)height_disp/height_take);
                    canvas.drawBitmap(bitmap_take,0,0,paint);
       		        canvas.scale((float)width_take/width_disp,(float)height_take/height_disp);
	       	    }
           	    // Review buttons are drawn semi-transparent so the photo shows through them.
           	    paint.setAlpha(BUTTON_ALPHA);
                //保存
        		canvas.drawBitmap(bitmapSave,saveX,saveY,paint);
           	    //共有
        		canvas.drawBitmap(bitmapShare,shareX,shareY,paint);
        	    //やりなおし
        		canvas.drawBitmap(bitmapBack,deleteX,deleteY,paint);

        		// The Bluetooth icon is drawn only while its fading alpha is above zero.
        		if(centerStartAlpha > 0)
        		{
        		    paint.setAlpha(centerStartAlpha);
        			if(bBT)
        			{
        				canvas.drawBitmap(bitmapCenterBTOn, centerStartX, centerStartY, paint);
        			}
        			else
        			{
        				canvas.drawBitmap(bitmapCenterBTOff, centerStartX, centerStartY, paint);
        			}
        		}
            }
			else if(bSetting)
            {
        		// Panel icons are drawn fully opaque.
        		paint.setAlpha(BUTTON_SELECT_ALPHA);
                //設定終了
        		canvas.drawBitmap(bitmapBack,settingX,settingY,paint);

                //音有無
        		if(bSound)
            	{
                    canvas.drawBitmap(bitmapSoundOn,soundX,soundY,paint);
            	}
            	else
            	{
                    canvas.drawBitmap(bitmapSoundOff,soundX,soundY,paint);
            	}
                //振動有無
        		if(bVibrate)
            	{
                    canvas.drawBitmap(bitmapVibrateOn,vibrateX,vibrateY,paint);
            	}
            	else
            	{
                    canvas.drawBitmap(bitmapVibrateOff,vibrateX,vibrateY,paint);
            	}
                //自動保存
        		if(bAutoSave)
            	{
                    canvas.drawBitmap(bitmapAutoSave,autoSaveX,autoSaveY,paint);
            	}
            	else
            	{
                    canvas.drawBitmap(bitmapPreviewPhoto,autoSaveX,autoSaveY,paint);
            	}

                switch(filterInd)  //0:no filter,1:Aqua,2:BlackBoard,3:Mono,4:Negative,5:Posterize,6:Sepia,7:Solarize,8:WhiteBoard
                {
                case 1:
            		canvas.drawBitmap(bitmapAqua,filterX,filterY,paint);
            		break;
                case 2:
            		canvas.drawBitmap(bitmapBlackBoard,filterX,filterY,paint);
            		break;
                case 3:
            		canvas.drawBitmap(bitmapMono,filterX,filterY,paint);
            		break;
                case 4:
            		canvas.drawBitmap(bitmapNegative,filterX,filterY,paint);
            		break;
                case 5:
            		canvas.drawBitmap(bitmapPosterize,filterX,filterY,paint);
            		break;
                case 6:
            		canvas.drawBitmap(bitmapSepia,filterX,filterY,paint);
            		break;
                case 7:
            		canvas.drawBitmap(bitmapSolarize,filterX,filterY,paint);
            		break;
                case 8:
            		canvas.drawBitmap(bitmapWhiteBoard,filterX,filterY,paint);
            		break;
                case 0:
                default:
            		canvas.drawBitmap(bitmapNoFilter,filterX,filterY,paint);
                    break;
                }

                switch(timerInd)  //0:タイマーなし, 1:2秒, 2:5秒, 3:10秒
                {
                case 1:
            		canvas.drawBitmap(bitmapSec2,timerX,timerY,paint);
                    break;
                case 2:
            		canvas.drawBitmap(bitmapSec5,timerX,timerY,paint);
            		break;
                case 3:
            		canvas.drawBitmap(bitmapSec10,timerX,timerY,paint);
            		break;
                case 0:
                default:
            		canvas.drawBitmap(bitmapNoTimer,timerX,timerY,paint);
                    break;
                }

                //カメラ切替
        		canvas.drawBitmap(bitmapCameraSwitch,cameraSwitchX,cameraSwitchY,paint);

                //ライト点灯
        		if(bLight)
            	{
                    canvas.drawBitmap(bitmapLightOn,lightX,lightY,paint);
            	}
            	else
            	{
                    canvas.drawBitmap(bitmapLightOff,lightX,lightY,paint);
            	}

                // Capture sizes in the first half of the sorted list count as high quality; with
                // 10 sizes, indexes 0 to 4 show the high icon.
                if(pictureSizeInd < pictureSizeNum / 2)  //上位の解像度であれば
                {
                    canvas.drawBitmap(bitmapHigh,resolutionX,resolutionY,paint);
            	}
            	else
            	{
                    canvas.drawBitmap(bitmapLow,resolutionX,resolutionY,paint);
            	}

                canvas.drawBitmap(bitmapShowIntro,showIntroX,showIntroY,paint);
            }
 			else
 			{
                //タイマー
        		if(timerCount > 0)
    			{
                    paint.setAlpha(BUTTON_SELECT_ALPHA);
        			// Whole seconds left choose the digit: 5000 shows 5, and after four ticks 1000
        			// shows 1. timerCount starts at a multiple of 1000 and moves in steps of 1000,
        			// so while positive it is at least 1000.
        			switch(timerCount/1000)
        			{
            		case 10:
                        canvas.drawBitmap(bitmapDig10,digX,digY,paint);
                		break;
            		case 9:
                        canvas.drawBitmap(bitmapDig9,digX,digY,paint);
                		break;
            		case 8:
                        canvas.drawBitmap(bitmapDig8,digX,digY,paint);
                		break;
            		case 7:
                        canvas.drawBitmap(bitmapDig7,digX,digY,paint);
                		break;
            		case 6:
                        canvas.drawBitmap(bitmapDig6,digX,digY,paint);
                		break;
            		case 5:
                        canvas.drawBitmap(bitmapDig5,digX,digY,paint);
                		break;
            		case 4:
                        canvas.drawBitmap(bitmapDig4,digX,digY,paint);
                		break;
            		case 3:
                        canvas.drawBitmap(bitmapDig3,digX,digY,paint);
                		break;
            		case 2:
                        canvas.drawBitmap(bitmapDig2,digX,digY,paint);
                		break;
            		case 1:
            		case 0:
                        canvas.drawBitmap(bitmapDig1,digX,digY,paint);
            		default:
                		break;
        			}
    			}

        		// The live-view buttons are drawn semi-transparent over the camera preview.
        		paint.setAlpha(BUTTON_ALPHA);
                //撮影ボタン
    			canvas.drawBitmap(bitmapShot,shotX,shotY,paint);

                //ファイルを開く
        		canvas.drawBitmap(bitmapOpenFile,openFileX,openFileY,paint);

                //設定ボタン
        		canvas.drawBitmap(bitmapSetting,settingX,settingY,paint);
            }
		}
    }

    /**
     * Moves filterInd to the next of the nine effects that the camera supports, wrapping from 8 to
     * 0, applies it and names it in a toast. For example, with only none, mono and sepia supported
     * and filterInd at 0, it tries 1 and 2, skips both, and stops at 3, mono.
     */
    private void setFilter()
    {
        if(cameraParameters == null)
        {
        	if(camera != null)
        	{
        	    cameraParameters = camera.getParameters();
        	}
        }
        boolean bFilterExist;
        do
        {
            filterInd++;
            if(filterInd >= 9) filterInd = 0;

            if(cameraParameters == null)
            {
        	    if(camera != null)
        	    {
        	        cameraParameters = camera.getParameters();
        	    }
            }
            // With neither cached parameters nor an open camera, no effect can be set.
            if(cameraParameters == null)
            {
        		Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
        		return;
            }

            // The effect list is fetched only once, if surfaceChanged has not cached it already.
            if(supportColorEffects == null) supportColorEffects = cameraParameters.getSupportedColorEffects(); //フィルタモードを更新

            if(supportColorEffects == null)
            {
        		Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
        		return;
            }

            switch(filterInd)  //0:no filter,1:Aqua,2:BlackBoard,3:Mono,4:Negative,5:Posterize,6:Sepia,7:Solarize,8:WhiteBoard
            {
            case 1:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_AQUA) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_AQUA);
        		break;
            case 2:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_BLACKBOARD) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
        		break;
            case 3:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_MONO) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
        		break;
            case 4:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_NEGATIVE) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
        		break;
            case 5:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_POSTERIZE) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
        		break;
            case 6:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_SEPIA) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
        		break;
            case 7:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_SOLARIZE) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
        		break;
            case 8:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_WHITEBOARD) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
        		break;
            case 0:
            default:
      		    bFilterExist = supportColorEffects.indexOf(Camera.Parameters.EFFECT_NONE) != -1; //EffecModeのチェック
      		    if(bFilterExist) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
                break;
            }
        }while(!(bFilterExist && (cameraParameters.getColorEffect() != null)));

        if(bFilterExist)
        {
            switch(filterInd)  //0:no filter,1:Aqua,2:BlackBoard,3:Mono,4:Negative,5:Posterize,6:Sepia,7:Solarize,8:WhiteBoard
            {
            case 1:
        		Toast.makeText(getApplicationContext(), getString(R.string.aqua), Toast.LENGTH_SHORT).show();
        		break;
            case 2:
        		Toast.makeText(getApplicationContext(), getString(R.string.blackboard), Toast.LENGTH_SHORT).show();
        		break;
            case 3:
        		Toast.makeText(getApplicationContext(), getString(R.string.mono), Toast.LENGTH_SHORT).show();
        		break;
            case 4:
        		Toast.makeText(getApplicationContext(), getString(R.string.negative), Toast.LENGTH_SHORT).show();
        		break;
            case 5:
        		Toast.makeText(getApplicationContext(), getString(R.string.posterize), Toast.LENGTH_SHORT).show();
        		break;
            case 6:
        		Toast.makeText(getApplicationContext(), getString(R.string.sepia), Toast.LENGTH_SHORT).show();
        		break;
            case 7:
        		Toast.makeText(getApplicationContext(), getString(R.string.solarize), Toast.LENGTH_SHORT).show();
        		break;
            case 8:
        		Toast.makeText(getApplicationContext(), getString(R.string.whiteboard), Toast.LENGTH_SHORT).show();
        		break;
            case 0:
            default:
    		    Toast.makeText(getApplicationContext(), getString(R.string.no_filter), Toast.LENGTH_SHORT).show();
                break;
            }
              
        }

		// The edited parameters are pushed to the camera; if the camera rejects the effect a
		// message is shown, but filterInd keeps its new value.
		try
		{
			if(camera != null)
			{
            	if(cameraParameters != null)
                {
            		camera.setParameters(cameraParameters);
                }
			}
		}
		catch(Exception e)
		{
        	Toast.makeText(getApplicationContext(), getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Fills the shared spinner with the size labels and selects the given index.
     */
    private void setSpinnerSource(String[] pictureSizeStr, int select)
    {
        final ArrayAdapter<String> pictureSizes = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
        		pictureSizeStr);
 	    pictureSizes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_source.setAdapter(pictureSizes);
        spinner_source.setSelection(select);
        pictureSizes.notifyDataSetChanged();
    }

    /**
     * Vibrates for VIBRATE_TIME unless id is 0 or 2, then, if sound is on, frees the previous
     * player and plays the clip for id: 1 is the click, 2 and 3 are the other clips, and 0 or any
     * other value is the shutter sound. The vibration happens even when sound is off.
     */
    private void playSound(int id)
    {
        if(bVibrate)
    	{
    		if(id != 2 && id != 0) vibrator.vibrate(VIBRATE_TIME);  //カメラ起動と戻る時以外
    	}

        if(!bSound) return;

    	// Stopping the previous player first means rapid taps restart the clip rather than
    	// stacking players.
    	if(mpSound != null)
    	{
    		mpSound.stop();  //連打しても再生を中止
    		mpSound.release();
    		mpSound = null;
    	}

    	switch(id)
    	{
    	case 1:
  		    mpSound = MediaPlayer.create(this, R.raw.click);
    		break;
    	case 2:
  		    mpSound = MediaPlayer.create(this, R.raw.deleteme);
    		break;
    	case 3:
  		    mpSound = MediaPlayer.create(this, R.raw.rotate2);
    		break;
    	case 0:
    	default:
  		    mpSound = MediaPlayer.create(this, R.raw.cameraclick);
    	}
    	// MediaPlayer.create returns null when the clip cannot be prepared, so start is called
    	// only on a real player.
    	if(mpSound != null)
    	{
    		mpSound.start();
    	}
    }

    /**
     * Same as playSound but without any vibration; the shutter paths use it.
     */
    private void playSoundNoVibrate(int id)
    {
        if(!bSound) return;

    	if(mpSound != null)
    	{
    		mpSound.stop();  //連打しても再生を中止
    		mpSound.release();
    		mpSound = null;
    	}

    	switch(id)
    	{
    	case 1:
  		    mpSound = MediaPlayer.create(this, R.raw.click);
    		break;
    	case 2:
  		    mpSound = MediaPlayer.create(this, R.raw.deleteme);
    		break;
    	case 3:
  		    mpSound = MediaPlayer.create(this, R.raw.rotate2);
    		break;
    	case 0:
    	default:
  		    mpSound = MediaPlayer.create(this, R.raw.cameraclick);
    	}
    	if(mpSound != null)
    	{
    		mpSound.start();
    	}
    }

    @Override
    public void onResume()
    {
    	//バックグランド処理
    	adCnt++;
        // Counts resumes and tries the interstitial on the 2nd, 7th, 12th and every fifth one
        // after that.
        if((adCnt % 5) == 2) //AdMobの全画面広告を表示
        {
        	displayInterstitial();
        }
        demoView.invalidate();
        super.onResume();
        // cancel followed by start restarts the 24-hour ticker, undoing the cancel from onPause or
        // the one made when the self-timer fired.
        mt.cancel();
        mt.start();
    }

    @Override
    public void onDestroy()
    {
    	mt.cancel();
    	// cancel never runs onFinish, so the accelerometer listener is released here.
    	mt.sm.unregisterListener(mt);
    	// Unregistered from the application context, where onCreate registered it.
    	getApplicationContext().unregisterReceiver(mReceiver);
    	super.onDestroy();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	// The player is freed while the activity is in the background, and ticks stop until
    	// onResume.
    	if(mpSound != null)
    	{
    		mpSound.stop();  //連打しても再生を中止
    		mpSound.release();
    		mpSound = null;
    	}
    	mt.cancel();
    }

    @Override
	protected void onStop()
	{
    	super.onStop();

    	mt.cancel();
	}

    /**
     * Decodes an image from a content URI at reduced size in two passes: the first reads only the
     * bounds, and the second decodes with a power-of-two inSampleSize. The sample size doubles
     * while halving keeps both sides at or above maxW and maxH. With maxW 2121 and maxH 3771, a
     * 16000 x 12000 image halves to 8000 x 6000, which passes, so the scale becomes 2; the next
     * halving gives 3000 < 3771 and the loop stops.
     */
    private Bitmap decodeUri(Uri uri) throws FileNotFoundException
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o);

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale_eff = 1;
        while (true)
        {
            // Because of short-circuit evaluation, the height is not halved once the width check
            // breaks; only the result of the comparison matters.
            if ((width_tmp /= 2) < maxW || (height_tmp /= 2) < maxH) {
                break;
            }
            scale_eff *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale_eff;
        o2.inPurgeable = true;  //GCで回収するかどうかのフラグ
        o2.inInputShareable = true;  //壊れる可能性があるがTRUEの方が良い
	    o2.inPreferredConfig = Bitmap.Config.RGB_565;
	
		try
		{
			BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(o2, true);
		}
		catch (Exception e)
		{
		}

        return BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, o2);
    }

    //写真を保存する
    private void savePhoto()
    {
  		// The file name is BluetoothCamera followed by month, day, hour, minute and second, with
  		// no year.
  		SimpleDateFormat fs = new SimpleDateFormat("MMddHHmmss");  //保存するファイル名を作成
  		filename = "BluetoothCamera" + fs.format(new Date()) + ".jpg";
  		save();
        String savemsg = getString(R.string.savefile) + filename;
		Toast.makeText(getApplicationContext(), savemsg, Toast.LENGTH_SHORT).show();
		// delete releases the camera and relaunches the activity, so each saved photo returns to a
		// fresh live view.
		delete();
    }

	 private String filename;
	 
     /**
      * Writes bitmap_take at JPEG quality 100 to folder/filename and registers the file with the
      * media store. filename must be set first, as savePhoto does, and any exception ends in the
      * error toast.
      */
     private void save()
     {
       	try {
         	File pictureFile = new File(folder.toString(), filename);   	//ファイル形成
            try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
        	    bitmap_take.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	     	    fos.flush();
            }

	        addImageToGallery(pictureFile.getCanonicalPath(), this); //フォトアプリで選択可能にする

       	} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_savefile), Toast.LENGTH_SHORT).show();
       	}
     }

    /**
     * Discards the current photo by releasing the camera and relaunching the activity with its own
     * intent; bShot is then cleared on this finishing instance.
     */
    private void delete()
    {
        if(camera != null)
        {
		    camera.setPreviewCallback(null);
  		    camera.release();
  		    camera = null;
        }
	    Intent reIntent = getIntent();
       	if(reIntent!=null)
       	{
       		finish(); 				 //カメラアプリを一旦終了
       		startActivity(reIntent); //同じ画面を開き直す
       	}
       	bShot=false;
    }

    /**
     * Inserts a media-store row pointing at the file through the DATA column, with the current
     * time as the date taken, so gallery apps can list it. The returned URI is not used.
     */
    public static void addImageToGallery(final String filePath, final Context context)
    {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * A 24-hour countdown used only as a one-second tick. It drives the self-timer and fades the
     * Bluetooth icon. The constructor registers it for accelerometer updates, and onFinish or
     * onDestroy unregisters it.
     */
    private class MyTimer extends CountDownTimer implements SensorListener
    {
        /**
         * Field initializers run after super(...) and before the constructor body, so sm is
         * already set when registerListener is called.
         */
        private SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);

        public MyTimer(long millisInFuture, long countDownInterval){
            super(millisInFuture, countDownInterval);

			sm.registerListener(this,
                                SensorManager.SENSOR_ACCELEROMETER, 
                                SensorManager.SENSOR_DELAY_UI);
        }

        /**
         * Accelerometer readings arrive here but are not used.
         */
        public void onAccuracyChanged(int sensor, int accuracy){ }
        public void onSensorChanged(int sensor, float[] values){ }

        @Override //"countDownInterval"の間隔でコールされるメソッド
        public void onTick(long millisUntilFinished)
        {
        	// During review only the Bluetooth icon fades; the countdown waits.
        	if(bShot)
        	{
        		if(centerStartAlpha > 0)
        		{
        			centerStartAlpha -= 70;
        		}
        		demoView.invalidate();
        		return;
        	}

        	// The settings panel and the intro pause the countdown without changing timerCount.
        	if(bSetting) return;
        	if(bIntro) return;

        	// With a 5-second timer, timerCount goes 5000, 4000, 3000, 2000, 1000, 0, so shot()
        	// fires on the fifth tick, about five seconds after arming.
        	if(timerCount > 0)
   		    {
        	    timerCount -= TICK_INTERVAL;
        	    if(timerCount <= 0)
        	    {
        	    	timerCount = 0;
        		    // cancel stops any further ticks until onResume starts the timer again.
        		    mt.cancel();
                    shot();
        	    }
        	}

            demoView.invalidate();
        }

        @Override //タイマー終了時に呼ばれるメソッド
        public void onFinish()
        {
            // Reached only if the full 24 hours pass without a cancel.
            sm.unregisterListener(this);
        }
    }
}
