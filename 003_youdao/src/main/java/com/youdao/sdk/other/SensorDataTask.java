/*
 * Turns a map of sensor events into one SensorValues snapshot on a background thread and hands it
 * to a listener on the main thread. The first three readings of each event, or fewer if it has
 * fewer, become a small JSON string stored in the field for that sensor type. Once both
 * accelerometer and magnetic readings have been seen, an orientation JSON is derived from the pair
 * with SensorManager. The task keeps the last accelerometer and magnetic arrays in fields, so a
 * pair that arrives as two separate events in the loop can still be combined.
 */
package com.youdao.sdk.other;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.AsyncTask;

import com.youdao.sdk.common.logging.YouDaoLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataTask extends AsyncTask<Void, Void, SensorValues> {

    public SensorDataListener listener;
    public HashMap<Integer, SensorEvent> sensorEvents;
    /**
     * Last accelerometer and magnetic arrays seen by buildSnapshot. They reference the events' own
     * arrays and last for the life of the task.
     */
    public float[] accelerometerValues;
    public float[] magneticValues;

    public SensorDataTask(SensorDataListener listener, HashMap<Integer, SensorEvent> sensorEvents) {
        this.listener = listener;
        this.sensorEvents = sensorEvents;
    }

    @Override
    public SensorValues doInBackground(Void... voids) {
        SensorValues sensorValues = null;
        // HashMap iteration order is unspecified, so either sensor of the accelerometer and
        // magnetic pair may come first; orientation is computed when the second one is processed.
        for (Map.Entry<Integer, SensorEvent> e : sensorEvents.entrySet()) {
            sensorValues = buildSnapshot(e.getValue(), sensorValues);
        }

        // Null when the map is empty.
        return sensorValues;
    }

    @Override
    public void onPostExecute(SensorValues sensorValues) {
        // Runs on the main thread, and the listener can receive a null snapshot.
        if (listener != null) {
            listener.onSensorData(sensorValues);
        }
    }

    public final SensorValues buildSnapshot(SensorEvent sensorEvent, SensorValues sensorValues) {
        if (sensorEvent != null && sensorEvent.values != null) {
            if (sensorValues == null) {
                sensorValues = new SensorValues();
            }

            JSONObject sensorsJSON = new JSONObject();
            // a reading that cannot be written as JSON leaves the sensor's field unset
            try {
                // Keys are the indices as strings. Example: values {1.5, -0.25, 9.75} give
                // {"0":1.5,"1":-0.25,"2":9.75}, and readings beyond the third are dropped.
                if (sensorEvent.values.length >= 1) {
                    sensorsJSON.put("0", sensorEvent.values[0]);
                }
                if (sensorEvent.values.length >= 2) {
                    sensorsJSON.put("1", sensorEvent.values[1]);
                }
                if (sensorEvent.values.length >= 3) {
                    sensorsJSON.put("2", sensorEvent.values[2]);
                }

                String sensorsValuesString = sensorsJSON.toString();

                // Sensor types not listed here set no string field, but the value arrays below are
                // still stored on the snapshot.
                switch (sensorEvent.sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensorValues.accelerometer = sensorsValuesString;
                        accelerometerValues = sensorEvent.values;
                        if (magneticValues != null) {
                            // Orientation needs both arrays, so the first of the pair to arrive
                            // only stores its values.
                            sensorValues.orientation = orientationJson();
                        }
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        sensorValues.gyroscope = sensorsValuesString;
                        break;
                    case Sensor.TYPE_LIGHT:
                        sensorValues.light = sensorsValuesString;
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        sensorValues.magnetic = sensorsValuesString;
                        magneticValues = sensorEvent.values;
                        if (accelerometerValues != null) {
                            sensorValues.orientation = orientationJson();
                        }
                        break;
                    case Sensor.TYPE_PRESSURE:
                        sensorValues.pressure = sensorsValuesString;
                        break;
                    case Sensor.TYPE_PROXIMITY:
                        sensorValues.proximity = sensorsValuesString;
                        break;
                    case Sensor.TYPE_GRAVITY:
                        sensorValues.gravity = sensorsValuesString;
                        break;
                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        sensorValues.linearAcceleration = sensorsValuesString;
                        break;
                    case Sensor.TYPE_ROTATION_VECTOR:
                        sensorValues.rotationVector = sensorsValuesString;
                        break;
                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        sensorValues.humidity = sensorsValuesString;
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        sensorValues.temperature = sensorsValuesString;
                        break;
                }
            } catch (Exception e) {
            }

            // Set for every usable event, so the snapshot carries the latest accelerometer and
            // magnetic arrays, or null for one that has not been seen yet.
            sensorValues.accelerometerValues = accelerometerValues;
            sensorValues.magneticFieldValues = magneticValues;

            return sensorValues;
        }

        // A null event or one without values gives null.
        return null;
    }

    public final String orientationJson() {
        float[] values = new float[3];
        float r[] = new float[9];
        // Builds the 3x3 rotation matrix from the accelerometer and geomagnetic readings. Null is
        // passed for the inclination matrix because only the rotation matrix is used.
        SensorManager.getRotationMatrix(r, null, accelerometerValues, magneticValues);
        // Fills values with azimuth, pitch and roll in radians, in that order, which become keys
        // "0", "1" and "2".
        SensorManager.getOrientation(r, values);

        JSONObject orientationJSON = new JSONObject();
        try {
            orientationJSON.put("0", values[0]);
            orientationJSON.put("1", values[1]);
            orientationJSON.put("2", values[2]);
        } catch (JSONException e) {
            YouDaoLog.d("JSONException", e);
        }

        return orientationJSON.toString();
    }
}
