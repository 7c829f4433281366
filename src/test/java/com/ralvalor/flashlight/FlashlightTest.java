/*
 * Robolectric tests of the handshake between MainActivity and the home-screen widget. Each test
 * registers fake cameras on the shadow CameraManager, places the widget through the shadow
 * AppWidgetManager, and clicks the widget's button. The tests check that the widget launches
 * MainActivity until the activity has stored a flash camera in "prefs2", and that after this it
 * switches that camera's torch. The fields use the same application, preferences and camera shadow
 * as the code under test.
 */
package com.ralvalor.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

@RunWith(RobolectricTestRunner.class)
public class FlashlightTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs2", Context.MODE_PRIVATE);
    private final ShadowCameraManager cameras = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));

    /**
     * Registers a fake camera that reports only whether it has a flash. Call this before
     * MainActivity starts so its scan can see the camera.
     */
    private void addCamera(String id, boolean flash)
    {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        cameras.addCamera(id, characteristics);
    }

    private View placeWidget(boolean cameraFeature)
    {
        // The camera system feature is set before the widget is created, so the widget sees this
        // value when it handles clicks.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, cameraFeature);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(appWidgetManager).createWidget(FlashLightWidgetClass.class, R.layout.widget_layout);
        return shadowOf(appWidgetManager).getViewFor(widgetId).findViewById(R.id.imageButton1);
    }

    private void tap(View button)
    {
        button.performClick();
        // Idling the main looper runs any work the click posted, so a torch change or activity
        // start is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertMainActivityStarted()
    {
        // Takes the next queued start intent, so each call checks a separate launch.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private String startMainActivity()
    {
        // setup runs create, start and resume, so the scan and the preference write are done
        // before the label is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
    }

    @Test
    public void widgetOpensMainActivityUntilClearedThenSwitchesTorch()
    {
        addCamera("0", false);
        addCamera("1", true);
        View button = placeWidget(true);
        tap(button);
        assertMainActivityStarted();

        // Running MainActivity stores camera "1" as the flash camera, so the taps that follow
        // switch its torch instead of opening the activity.
        startMainActivity();
        tap(button);
        assertTrue(cameras.getTorchMode("1"));
        tap(button);
        assertFalse(cameras.getTorchMode("1"));
    }

    @Test
    public void widgetWithoutCameraFeatureOpensMainActivityWithoutTorch()
    {
        // The flag is set to true beforehand, so the test shows that a missing camera feature
        // alone still sends the tap to MainActivity.
        prefs.edit().putBoolean("OK_to_Widget", true).commit();
        tap(placeWidget(false));
        assertMainActivityStarted();
    }

    @Test
    public void mainActivityClearsWidgetOnlyForCameraWithFlash()
    {
        addCamera("0", false);
        // With only a camera that has no flash, the scan writes false, which beats the default of
        // true given to getBoolean.
        assertEquals(app.getString(R.string.no_flash), startMainActivity());
        assertFalse(prefs.getBoolean("OK_to_Widget", true));

        // Adding a flash camera and starting the activity again runs a new scan, which replaces
        // the stored flag and ID with camera "1".
        addCamera("1", true);
        assertEquals(app.getString(R.string.ready), startMainActivity());
        assertTrue(prefs.getBoolean("OK_to_Widget", false));
        assertEquals("1", prefs.getString("OK_CameraID", ""));
    }
}
