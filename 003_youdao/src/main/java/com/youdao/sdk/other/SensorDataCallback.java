/*
 * Receives the SensorValues produced after a sensor collection run and passes them to the
 * SensorHelper held by the stop task.
 */
package com.youdao.sdk.other;

public class SensorDataCallback implements SensorDataListener {
    public final SensorStopTask sensorStopTask;

    public SensorDataCallback(SensorStopTask sensorStopTask) {
        this.sensorStopTask = sensorStopTask;
    }

    @Override
    public void onSensorData(SensorValues sensorValues) {
        sensorStopTask.sensorHelper.applyData(sensorValues);
    }
}
