/*
 * Runs once when the 500 ms timer fires. It stops the sensor listener and freezes the event map,
 * then starts a SensorDataTask whose callback feeds the results back into the helper.
 */
package com.youdao.sdk.other;

import java.util.TimerTask;

public class SensorStopTask extends TimerTask {

    public final SensorHelper sensorHelper;

    public SensorStopTask(SensorHelper sensorHelper) {
        this.sensorHelper = sensorHelper;
    }

    @Override
    public void run() {
        sensorHelper.sm.unregisterListener(sensorHelper.listener);
        sensorHelper.mIsUnregistered = true;
        SensorDataTask sensorDataTask = new SensorDataTask(new SensorDataCallback(this), sensorHelper.mSensorTypeToEventMap);
        TaskExecutor.execute(sensorDataTask, new Void[0]);

    }
}
