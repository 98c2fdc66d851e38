package com.ym.ecpark.common.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ym.ecpark.common.utils.DateUtils2;

import app.context.AppContextHolder;

/**
 * The day's steps from the device's step-counter sensor, which reports the steps since the device
 * started. Each reading adds the steps since the previous one to the day's count (all of it when
 * the counter went back, after a restart of the device); the first reading of a day starts the day
 * at 0. Day, count and last reading are kept in the "step" prefs.
 */
public class StepManager implements SensorEventListener {

    private static volatile StepManager instance;

    private final SensorManager sensorManager;
    private final Sensor stepSensor;
    private final PrefsHelper prefs;
    /**
     * Recording is on from start() on. stop() only stops listening, so restart() listens again.
     */
    private boolean started = false;
    private boolean listening = false;
    /**
     * Set when a reading changes the day's count, cleared when getStepCount hands the count out.
     */
    private volatile boolean dataChanged = false;

    private StepManager() {
        Context context = AppContextHolder.getAppContext();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        prefs = new PrefsHelper(context, "step");
    }

    public static StepManager getInstance() {
        if (instance == null) {
            synchronized (StepManager.class) {
                if (instance == null) {
                    instance = new StepManager();
                }
            }
        }
        return instance;
    }

    public boolean hasStepCounter() {
        return stepSensor != null;
    }

    /**
     * The user's choice to record steps; kept, so start() on later launches counts again.
     */
    public void setStepEnabled(boolean enabled) {
        prefs.putBoolean("step_enabled", enabled);
    }

    /**
     * Starts counting when step recording is on and the device has a step counter.
     */
    public void start() {
        if (!prefs.getBoolean("step_enabled") || !hasStepCounter()) {
            return;
        }
        started = true;
        restart();
    }

    public boolean isStarted() {
        return started;
    }

    public void restart() {
        if (started && !listening) {
            listening = sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    /**
     * Today's steps, 0 when no reading came today.
     */
    public synchronized long getStepCount() {
        dataChanged = false;
        if (!DateUtils2.formatDay(System.currentTimeMillis()).equals(prefs.getString("step_day"))) {
            return 0;
        }
        return prefs.getLong("step_count");
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        long total = (long) event.values[0];
        String day = DateUtils2.formatDay(System.currentTimeMillis());
        long last = prefs.getLong("step_last", -1);
        long count = prefs.getLong("step_count");
        if (!day.equals(prefs.getString("step_day"))) {
            prefs.putString("step_day", day);
            count = 0;
        } else if (last >= 0) {
            count += total >= last ? total - last : total;
        }
        if (count != prefs.getLong("step_count")) {
            dataChanged = true;
        }
        prefs.putLong("step_count", count);
        prefs.putLong("step_last", total);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
