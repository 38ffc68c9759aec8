/*
 * A single callback that takes each SensorValues reading as it is delivered.
 */
package com.youdao.sdk.other;

public interface SensorDataListener {
    void onSensorData(SensorValues sensorValues);
}
