package com.quavatec.flashlight;

import java.util.Observable;

/**
 * Battery level in percent and temperature in tenths of a degree Celsius, as the battery
 * broadcast gives them. Each change notifies the observers, which redraw their battery views.
 */
public class Battery extends Observable {

    private int batteryLevel;
    private int batteryTemperature;

    public Battery(int batteryLevel, int batteryTemperature) {
        this.batteryLevel = batteryLevel;
        this.batteryTemperature = batteryTemperature;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        setChanged();
        notifyObservers();
    }

    public int getBatteryTemperature() {
        return batteryTemperature;
    }

    public void setBatteryTemperature(int batteryTemperature) {
        this.batteryTemperature = batteryTemperature;
        setChanged();
        notifyObservers();
    }

    /**
     * The image of the level's quarter: up to 25, 50, 75 and above.
     */
    public int getBatteryLevelImageId() {
        if (batteryLevel <= 25) {
            return R.drawable.battery_level_1;
        } else if (batteryLevel <= 50) {
            return R.drawable.battery_level_2;
        } else if (batteryLevel <= 75) {
            return R.drawable.battery_level_3;
        }
        return R.drawable.battery_level_4;
    }
}
