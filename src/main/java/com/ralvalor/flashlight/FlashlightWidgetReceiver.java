/*
 * Toggles the device torch each time the widget's broadcast arrives. State that must last between
 * broadcasts is kept in the "prefs2" shared preferences, not in fields. onReceive loads WidgetOn,
 * OK_to_Widget and OK_CameraID, then flips the torch through CameraManager if the device has a
 * camera and OK_to_Widget is true. It saves the flipped WidgetOn and redraws every
 * FlashLightWidgetClass widget with the matching icon and a fresh click intent. When the torch
 * can't be used, it opens MainActivity instead.
 */
package com.ralvalor.flashlight;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.widget.RemoteViews;

public class FlashlightWidgetReceiver extends BroadcastReceiver
{
    private static boolean staticFlag;
    boolean widgetOn = false;
    boolean switching = false;
    boolean torchAvailable = false;
    boolean torchOn = false;
    boolean pendingFlag = false;

    CameraManager cameraManager;
    /**
     * Replaced by the "OK_CameraID" preference in loadState and passed to setTorchMode without
     * further checks.
     */
    String cameraId = "";   //Store the id of camera
    RemoteViews views;
    PackageManager packageManager;
    boolean unusedFlag = false;

    SharedPreferences prefs;
    /**
     * Copied from the "OK_to_Widget" preference and gates all torch control. It stays false unless
     * a true value was stored.
     */
    boolean okToWidget = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Must run first, because it assigns prefs, which the WidgetOn read below and
        // saveWidgetState both use.
        loadState(context);

        views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Reset on each broadcast, so only the camera check combined with okToWidget can enable
        // the toggle.
        torchAvailable = false;

        Log.e("kwl", "1");
        packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))     //If the device has a camera
        {
            Log.e("kwl", "2");
            // Both conditions are needed. For example, with a camera present but OK_to_Widget
            // false, torchAvailable stays false and MainActivity is launched.
            if (okToWidget) torchAvailable = true;
        }
        Log.e("kwl", "3");
        Log.e("kwl", "OK_to_Widget=" + String.valueOf(okToWidget));
        if (torchAvailable)
        {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Log.e("kwl", "4");
            //Load widgetOn for current state
            widgetOn = prefs.getBoolean("WidgetOn", widgetOn);

            // Stored false gives icon won, torch on, and true saved. Stored true gives woff, torch
            // off, and false saved. The saved value flips on every tap, whatever happens inside
            // turnTorchOn or turnTorchOff.
            if (!widgetOn)
            {
                views.setImageViewResource(R.id.imageButton1, R.drawable.won);
                turnTorchOn();
                widgetOn = true;
                //Save widgetOn for current state
                saveWidgetState();
            }
            else
            {
                views.setImageViewResource(R.id.imageButton1, R.drawable.woff);
                turnTorchOff();
                widgetOn = false;
                //Save widgetOn for current state
                saveWidgetState();
            }
        }
        Log.e("kwl", "5");
        Intent clickIntent = new Intent(context, FlashlightWidgetReceiver.class);
        clickIntent.setAction("WIDGET_FLASHLIGHT");
        // Uses the same action and request code 0 as FlashLightWidgetClass, so it matches the same
        // PendingIntent and taps keep reaching this receiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.imageButton1, pendingIntent);
        ComponentName componentName = new ComponentName(context, FlashLightWidgetClass.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Updating by ComponentName applies these views to every instance of the widget. When the
        // torch is unavailable, only the click intent is reapplied.
        appWidgetManager.updateAppWidget(componentName, views);
        if(!torchAvailable)
        {
            Log.e("kwl", "6");
            Intent mainIntent = new Intent(context, MainActivity.class);
            mainIntent.setAction("MAIN");
            // Needed because an activity is started from a receiver's context rather than from an
            // activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        }
    }

    /**
     * torchOn becomes true only if setTorchMode returns normally. A CameraAccessException is
     * logged and swallowed, while other exceptions propagate to onReceive.
     */
    private void turnTorchOn()
    {
        switching = true;
        Log.e("kwl", "turing on000");
        if(torchAvailable)
        {
            Log.e("kwl", "turing on");
            boolean result = true;
            try
            {
                cameraManager.setTorchMode(cameraId, true);
            }
            catch (CameraAccessException e)
            {
                e.printStackTrace();
                result = false;
                Log.e("kwl", "clssexception");
            }
            if(result)
            {
                torchOn = true;
            }
        }
        switching = false;
    }

    /**
     * Mirrors turnTorchOn: torchOn becomes false only when setTorchMode succeeds.
     */
    private void turnTorchOff()
    {
        boolean result = true;
        switching = true;

        if(torchAvailable)
        {
            try
            {
                cameraManager.setTorchMode(cameraId, false);
            }
            catch (CameraAccessException e)
            {
                e.printStackTrace();
                result = false;
            }
            if(result)
            {
                torchOn = false;
            }
        }
        switching = false;
    }

    /**
     * Any missing key is seeded with the current field value (false, false and "" on a first run)
     * and committed, so all three keys exist before they are read back into the fields.
     */
    private void loadState(Context context)
    {
        //Load the parameters
        prefs = context.getSharedPreferences("prefs2", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (!prefs.contains("WidgetOn") ) { prefsEditor.putBoolean("WidgetOn", widgetOn); }
        if (!prefs.contains("OK_to_Widget") ) { prefsEditor.putBoolean("OK_to_Widget", okToWidget); }
        if (!prefs.contains("OK_CameraID") ) { prefsEditor.putString("OK_CameraID", cameraId); }
        prefsEditor.commit();

        widgetOn = prefs.getBoolean("WidgetOn", widgetOn);
        okToWidget = prefs.getBoolean("OK_to_Widget", okToWidget);
        cameraId = prefs.getString("OK_CameraID", cameraId);
    }

    /**
     * Writes only WidgetOn, leaving OK_to_Widget and OK_CameraID untouched. It relies on prefs
     * having been set by loadState.
     */
    private void saveWidgetState()
    {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("WidgetOn", widgetOn);
        prefsEditor.commit();
    }
}
