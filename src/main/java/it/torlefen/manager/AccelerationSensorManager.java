/*
 * Turns accelerometer readings into shake events. After registerListener, each accelerometer
 * sample goes through onSensorChanged to canShake. canShake compares the scaled horizontal
 * acceleration with a threshold read from shared preferences and allows at most one hit per 650 ms
 * before it calls the caller's ICallback. unregisterListener stops delivery, so the two calls are
 * meant to be paired around the caller's active period.
 */
package it.torlefen.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import it.torlefen.util.Constants;

import java.lang.ref.WeakReference;

public class AccelerationSensorManager implements SensorEventListener {

    /**
     * Minimum milliseconds between two reported shakes; readings over the threshold inside this
     * window are dropped.
     */
    private static final int MIN_SHAKE_INTERVAL = 650;

    private WeakReference<Activity> mActivity;
    private SensorManager sensorManager;
    private long lastUpdate;
    private ICallback callback;
    private SharedPreferences prefs;

    public AccelerationSensorManager(final Activity activity, ICallback callback) {
        mActivity = new WeakReference<>(activity);
        this.callback = callback;
        prefs = activity.getSharedPreferences("SharedPreferences.MY_PREFERENCES", Context.MODE_PRIVATE);
        // Starting lastUpdate at construction time means no shake can be reported during the first
        // 650 ms.
        lastUpdate = System.currentTimeMillis();
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            fireAccelerometer(sensorEvent);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private boolean canShake(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float gravitySquared = 96.17039F;  // squared standard gravity
        // Only x and y count, so acceleration along z has no effect. Dividing the squared sum by
        // squared gravity gives the squared horizontal magnitude in units of g: x=9.81, y=0 gives
        // about 1.0, and x=y=9.81 gives about 2.0.
        float accel = (x * x + y * y) / gravitySquared;
        long curTime = System.currentTimeMillis();
        // The threshold is read again on every sample, so a changed sensitivity preference applies
        // at once; Constants supplies the value when none is stored.
        if (accel >= prefs.getFloat("PREF_SENSIBILITY", Constants.PREF_SENSIBILITY_DEFAULT)) {
            // lastUpdate moves only on an accepted shake, so continuous shaking still fires once
            // every 650 ms rather than being suppressed for good.
            if (curTime - lastUpdate < MIN_SHAKE_INTERVAL) {
                return false;
            }
            lastUpdate = curTime;
            return true;
        }
        return false;
    }

    private void fireAccelerometer(SensorEvent sensorEvent) {
        if (canShake(sensorEvent)) {
            callback.callback();
        }
    }

    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    public void registerListener() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public interface ICallback {
        void callback();
    }
}
