/*
 * Looks through the device's cameras for the first one that has a flash unit. It saves whether one
 * was found, and that camera's ID, in the private "prefs2" preferences under the keys the widget
 * reads. It then shows either a ready message or a no-flash message. Every call to onCreate
 * repeats the scan and the save, so each launch overwrites the earlier result.
 */
package com.ralvalor.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // These values stay false and empty when no camera has a flash or the camera list cannot
        // be read, so both cases store the same thing.
        boolean okToWidget = false;
        String cameraId = "";
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try
        {
            //Find the first camera with a flash
            for (String id : cameraManager.getCameraIdList())
            {
                // FLASH_INFO_AVAILABLE can be null, and comparing it with Boolean.TRUE counts that
                // as no flash instead of failing on unboxing. With camera "0" without a flash and
                // camera "1" with one, the loop stops at "1".
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE)))
                {
                    okToWidget = true;
                    cameraId = id;
                    break;
                }
            }
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
            Log.e("kwl", "clssexception");
        }

        //Save the parameters the widget reads
        SharedPreferences.Editor prefsEditor = getSharedPreferences("prefs2", Context.MODE_PRIVATE).edit();
        prefsEditor.putBoolean("OK_to_Widget", okToWidget);
        prefsEditor.putString("OK_CameraID", cameraId);
        // commit writes synchronously, so the values are on disk before onCreate goes on.
        prefsEditor.commit();

        TextView textView = findViewById(R.id.textView1);
        textView.setText(okToWidget ? R.string.ready : R.string.no_flash);
    }
}
