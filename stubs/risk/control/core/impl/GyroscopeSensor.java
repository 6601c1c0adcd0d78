// Stand-in for the risk-control SDK (outside code, not served): watches the gyroscope while it is
// registered with a SensorManager, adds up the turn about each axis, and tells its listener once
// the device has turned by at least a degree.
package risk.control.core.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import android.hardware.SensorManager;

import java.lang.ref.WeakReference;

public class GyroscopeSensor implements SensorEventListener {
    public final WeakReference<Context> contextRef;
    /**
     * The manager the caller registered this sensor with; null while not registered.
     */
    public SensorManager sensorManager;
    private final GyroscopeListener listener;
    private final double[] angles = new double[3];
    private long lastTimestamp;

    private GyroscopeSensor(Context context, GyroscopeListener listener) {
        contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    public static GyroscopeSensor create(Context context, GyroscopeListener listener) {
        return new GyroscopeSensor(context, listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        if (lastTimestamp != 0) {
            double seconds = (event.timestamp - lastTimestamp) / 1e9;
            for (int i = 0; i < 3; i++) {
                angles[i] += Math.toDegrees(event.values[i] * seconds);
            }
            int x = (int) angles[0];
            int y = (int) angles[1];
            int z = (int) angles[2];
            if (x != 0 || y != 0 || z != 0) {
                listener.onGyroscopeChanged(x, y, z);
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
