/*
 * Takes a one-time snapshot of the battery state from the ACTION_BATTERY_CHANGED broadcast and
 * stores it in public fields. register must be called first; until the receiver runs, the fields
 * keep their Java defaults (0, false, null). The receiver copies each extra and then unregisters
 * itself, so later battery changes are not tracked.
 */
package com.youdao.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class BatteryHelper {

    public int batteryPlu;
    public int batteryStaus;
    public int batteryHealth;
    public boolean batterypresent;
    public int batteryvol;     // 电池电压
    public String batterytechnology;// 电池类型

    /**
     * Raw level on the scale held in batteryScale; for example, level 45 with scale 100 means 45%.
     */
    public int batteryLevel;
    public int batteryScale;
    public int batttemp;

    public void register(Context mContext) {
        mContext.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Missing extras fall back to 0, the UNKNOWN status and health constants, a null technology
     * and present = true.
     */
    public BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                //电池当前的电量
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                //电池的标记数据
                batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                //电池的电压
                batteryvol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                //电池的温度
                batttemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                //电池的充电状态
                batteryStaus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                //电池的健康程度
                batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                //电池类型
                batterytechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                //是否有电池
                batterypresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
                //充电方式
                batteryPlu = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

                //取消broadcast receiver
                try {
                    // Unregistering makes the snapshot one-shot; any exception here, such as for a
                    // receiver already removed, is swallowed so the values already read are kept.
                    context.unregisterReceiver(mBatInfoReceiver);
                } catch (Exception e) {
                }
            }
        }
    };
}
