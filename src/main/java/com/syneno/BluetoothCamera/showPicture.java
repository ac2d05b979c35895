package com.syneno.BluetoothCamera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Shows one saved picture. The index that BTCamera stores under BTCAMERA_RESIND counts back from
 * the newest BluetoothCamera file in the folder BTCamera saves to, so 0 is the newest.
 */
public class showPicture extends Activity
{
    private static final String PREF = "HEREYOUARE_BTCAMERA";
    private static final String PREF_RESIND = "BTCAMERA_RESIND";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);

        int index = Integer.parseInt(getSharedPreferences(PREF, MODE_PRIVATE).getString(PREF_RESIND, "0"));
        // The same folder as BTCamera.createFolder.
        File folder = Environment.getExternalStorageDirectory().exists()
                ? new File(Environment.getExternalStorageDirectory(), "BluetoothCamera") : new File("BluetoothCamera");
        File[] files = folder.listFiles();
        if(files == null) return;
        // Sorted by name as BTCamera sorts them, so the last BluetoothCamera file is the newest.
        Arrays.sort(files);
        for(int i = files.length - 1; i >= 0; i--)
        {
            if(files[i].isDirectory() || !files[i].getName().startsWith("BluetoothCamera")) continue;
            if(index-- == 0)
            {
                imageView.setImageBitmap(BitmapFactory.decodeFile(files[i].getAbsolutePath()));
                return;
            }
        }
    }
}
