/*
 * A plain holder for one snapshot of device sensor readings. Most readings are kept as
 * preformatted strings. Accelerometer and magnetic field readings are also kept as raw float
 * arrays. toString prints all of them with short labels, for logging or sending.
 */
package com.youdao.sdk.other;

import java.util.Arrays;

public class SensorValues {

    public String accelerometer;
    /**
     * 重力传感器
     */
    public String gravity;
    /**
     * 线性加速度传感器（去除重力影响后的加速度）
     */
    public String linearAcceleration;

    public String gyroscope;

    public String magnetic;

    /**
     * Raw accelerometer and magnetic field arrays, kept apart from the string fields.
     * Arrays.toString prints a null array as "null".
     */
    public float[] accelerometerValues;

    public float[] magneticFieldValues;

    public String light;

    public String pressure;

    public String temperature;

    public String humidity;

    public String orientation;

    public String proximity;

    public String rotationVector;

    public SensorValues() {
    }

    /**
     * The labels are abbreviated and in a different order from the field declarations. Unset
     * fields print as null.
     */
    @Override
    public String toString() {
        return "SensorValue{" +
                "sensorAcc='" + accelerometer + '\'' +
                ", sensorGra='" + gravity + '\'' +
                ", sensorLineacc='" + linearAcceleration + '\'' +
                ", sensorGyr='" + gyroscope + '\'' +
                ", sensorRota='" + rotationVector + '\'' +
                ", sensorLight='" + light + '\'' +
                ", sensorHumi='" + humidity + '\'' +
                ", sensorPres='" + pressure + '\'' +
                ", sensorTemp='" + temperature + '\'' +
                ", sensorProx='" + proximity + '\'' +
                ", sensorOrien='" + orientation + '\'' +
                ", sensorMagn='" + magnetic + '\'' +
                ", accelerometerValues=" + Arrays.toString(accelerometerValues) +
                ", magneticFieldValues=" + Arrays.toString(magneticFieldValues) +
                '}';
    }
}
