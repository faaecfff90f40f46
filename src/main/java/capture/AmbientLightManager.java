package capture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.milerio.android.zxing.activity.CaptureActivityV2;

import java.io.IOException;

/**
 * While the capture screen scans, turns the torch on in the dark (below 45 lux) and off again in
 * bright light (above 450 lux), unless the user switched the torch on. A result ends it.
 */
public final class AmbientLightManager implements SensorEventListener {

    public static final float TOO_DARK_LUX = 45.0F;
    public static final float BRIGHT_ENOUGH_LUX = 450.0F;

    public final CaptureActivityV2 activity;
    public Sensor lightSensor;

    public AmbientLightManager(final CaptureActivityV2 activity) {
        this.activity = activity;
    }

    public final void start() {
        final SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = (sensorManager != null) ? sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) : null;
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public final void stop() {
        if (lightSensor != null) {
            ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            lightSensor = null;
        }
    }

    /** A code was read: the light no longer matters. */
    public final void onResult() {
        stop();
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final camera.CameraManager cameraManager = activity.cameraManager;
        if (activity.torchEnabled || cameraManager == null || !cameraManager.isOpen() || !cameraManager.isTorchSupported()) {
            return;
        }
        final float lux = event.values[0];
        try {
            if (lux <= TOO_DARK_LUX && !cameraManager.torchOn) {
                cameraManager.setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX && cameraManager.torchOn) {
                cameraManager.setTorch(false);
            }
        } catch (IOException e) {
            // the camera closed meanwhile
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }
}
