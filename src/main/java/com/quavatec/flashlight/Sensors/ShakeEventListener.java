package com.quavatec.flashlight.Sensors;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer and proximity events into shake and near/far calls. A shake is a change of
 * acceleration between two readings larger than the shake speed (in m/s², 10 to 40), so a higher
 * speed needs a stronger shake.
 */
public class ShakeEventListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();

        void ProximityON();

        void ProximityOFF();
    }

    private int shakeSpeed = 30;
    private OnShakeListener onShakeListener;
    private float[] lastValues;

    public void setShakeSpeed(int shakeSpeed) {
        this.shakeSpeed = shakeSpeed;
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Near is any distance below the sensor's range; far sensors report the full range.
            if (event.values[0] < event.sensor.getMaximumRange()) {
                onShakeListener.ProximityON();
            } else {
                onShakeListener.ProximityOFF();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The first reading only sets the reference for the next one.
            if (lastValues != null) {
                float dx = event.values[0] - lastValues[0];
                float dy = event.values[1] - lastValues[1];
                float dz = event.values[2] - lastValues[2];
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) > shakeSpeed) {
                    onShakeListener.onShake();
                }
            }
            lastValues = event.values.clone();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
