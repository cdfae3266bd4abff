/*
 * Compares each accelerometer reading's total force, in multiples of Earth gravity, with SHAKE_G
 * and calls the public listener, with lastShake holding back repeats.
 */
package tracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Tells its listener when the device is shaken: an acceleration past 2.5 g, at most once a second. */
public class ShakeDetector implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    public static final float SHAKE_G = 2.5f;
    public final SensorManager sensorManager;
    public OnShakeListener listener;
    private long lastShake;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and no readings arrive.
        if (sensor != null) sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Gravity is included, so a device at rest reads about 1 g; a reading of (20, 15, 9.81)
        // gives 26.9 / 9.81 ≈ 2.74, which is past SHAKE_G.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first strong reading fires; with no listener set,
        // lastShake stays unchanged.
        if (g > SHAKE_G && now - lastShake > 1000 && listener != null) {
            lastShake = now;
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
