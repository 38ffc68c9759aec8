/*
 * Collects one short burst of device sensor readings. The constructor records which sensor types
 * the device reports. registerSensors attaches one shared listener to each available type of
 * interest and schedules a SensorStopTask for 500 ms later. That task removes the listener and
 * hands the latest event per type on for conversion. The converted SensorValues come back through
 * SensorDataCallback into applyData, which copies each non-null reading into the public fields.
 * Once the static isRegistered flag is set, later registerSensors calls on any instance return at
 * once.
 */
package com.youdao.sdk.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import lombok.Data;

@Data
public class SensorHelper {

    /**
     * String readings as delivered by SensorValues. Each stays null until applyData sees a
     * non-null value for it, and keeps its old value when a later SensorValues leaves that reading
     * null.
     */
    public String sensorAcc, sensorGra, sensorLineacc, sensorGyr, sensorRota, sensorLight;
    public String sensorHumi, sensorPres, sensorTemp, sensorProx, sensorOrien, sensorMagn;

    public float[] accelerometerValues; // 加速度数据
    public float[] magneticFieldValues; // 磁场强度数据

    public SensorManager sm;
    /**
     * Latest event per sensor type, keyed by Sensor.getType(). A newer event of the same type
     * replaces the previous one, so after the stop only the last reading of each type remains.
     */
    public HashMap<Integer, SensorEvent> mSensorTypeToEventMap = new HashMap<Integer, SensorEvent>();
    /**
     * Set by SensorStopTask after the listener is removed, so that any callback still arriving is
     * ignored and the map no longer changes while it is handed on.
     */
    public boolean mIsUnregistered;
    /**
     * Static, so it is shared by every instance rather than tracked per helper.
     */
    public static boolean isRegistered = false;
    /**
     * Type numbers of all sensors on the device, stored as decimal strings. Each constructor call
     * replaces the list.
     */
    public static List<String> sSensorTypes;

    /**
     * Accuracy changes are ignored; only sensor events are recorded.
     */
    public SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mIsUnregistered) return;
            mSensorTypeToEventMap.put(event.sensor.getType(), event);
        }
    };

    public SensorHelper(Context context) {
        sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ALL asks for every sensor regardless of type, so the list holds one entry per
        // sensor.
        List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
        sSensorTypes = new ArrayList<String>();
        for (Sensor sensor : sensors) {
            // The int type becomes a string, e.g. 10 becomes "10", so the contains checks below
            // match whole numbers exactly.
            sSensorTypes.add(sensor.getType() + "");
        }
    }

    /**
     * Field-by-field merge. A null argument changes nothing. The arrays are assigned by reference,
     * not copied.
     */
    public final void applyData(SensorValues sensorValues) {
        if (sensorValues == null) return;

        String acc = sensorValues.accelerometer;
        if (acc != null) sensorAcc = acc;
        String gra = sensorValues.gravity;
        if (gra != null) sensorGra = gra;
        String gyr = sensorValues.gyroscope;
        if (gyr != null) sensorGyr = gyr;
        String humi = sensorValues.humidity;
        if (humi != null) sensorHumi = humi;
        String light = sensorValues.light;
        if (light != null) sensorLight = light;
        String lineacc = sensorValues.linearAcceleration;
        if (lineacc != null) sensorLineacc = lineacc;
        String magn = sensorValues.magnetic;
        if (magn != null) sensorMagn = magn;
        String orien = sensorValues.orientation;
        if (orien != null) sensorOrien = orien;
        String pres = sensorValues.pressure;
        if (pres != null) sensorPres = pres;
        String prox = sensorValues.proximity;
        if (prox != null) sensorProx = prox;
        String rota = sensorValues.rotationVector;
        if (rota != null) sensorRota = rota;
        String temp = sensorValues.temperature;
        if (temp != null) sensorTemp = temp;

        float[] field = sensorValues.magneticFieldValues;
        if (field != null) magneticFieldValues = field;
        float[] values = sensorValues.accelerometerValues;
        if (values != null) accelerometerValues = values;
    }


    public void registerSensors() {
        // Checking and then setting the flag limits registration to the first call.
        if (isRegistered) return;
        isRegistered = true;
        // Clears the flag so the listener accepts events again after an earlier stop.
        mIsUnregistered = false;

        // From API 19 the four-argument registerListener is used, passing a maximum report latency
        // of 100 microseconds. Older versions lack that overload and use the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each number matches the Sensor constant it guards, e.g. "1" with TYPE_ACCELEROMETER
            // and "9" with TYPE_GRAVITY, so only sensors present on the device are requested.
            if (sSensorTypes.contains("1")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("9")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("10")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("11")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("4")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("6")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
            if (sSensorTypes.contains("2")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL, 100);
            }
        } else {
            if (sSensorTypes.contains("1")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("9")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("10")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("11")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("4")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("6")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PRESSURE), SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (sSensorTypes.contains("2")) {
                sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            }
        }


        // Light, temperature, humidity and proximity are registered without a latency argument on
        // every API level.
        if (sSensorTypes.contains("5")) {
            // 环境光传感器
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_LIGHT),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (sSensorTypes.contains("13")) {
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (sSensorTypes.contains("12")) {
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (sSensorTypes.contains("8")) {
            sm.registerListener(listener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        // A new Timer runs the stop task once, about 500 ms from now, which bounds how long the
        // listener collects events.
        SensorStopTask sensorStopTask = new SensorStopTask(this);
        Timer timer = new Timer();
        timer.schedule(sensorStopTask, 500);
    }


}
