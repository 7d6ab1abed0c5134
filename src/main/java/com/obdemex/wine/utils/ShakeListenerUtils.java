/*
 * Listens for accelerometer events and treats a reading above 11 on any axis as a shake. A shake
 * is accepted only when at least 3 seconds have passed since the last accepted one and status is
 * 0. An accepted shake vibrates the phone and calls loadData on the ShakeActivity passed in.
 */
package com.obdemex.wine.utils;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Vibrator;

import com.obdemex.wine.android.activity.ShakeActivity;

/**
 * @des   摇一摇
 */
public class ShakeListenerUtils implements SensorEventListener {

	//手机 加速度
	private final static float SPEED=11.0F;
	//震动
	private  Vibrator mVibrator;
	/**
	 * Starts at 0, so the very first shake always passes the 3-second check.
	 */
	private long lastShakeMills = 0;
	/**
	 * Any nonzero value blocks shakes entirely. The caller sets it, for example while data is
	 * loading.
	 */
	private int status;
	private Activity context;
	public ShakeListenerUtils(Activity context){
		// The vibrator is taken from the application context instead of the activity itself.
		mVibrator = (Vibrator) context.getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		this.context=context;
	}
	
	
	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	/**
     * 任一轴加速度超过阈值、距上次摇动超过3秒且状态为0时，震动并加载数据
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;     
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A phone at rest reads about 9.8 on the axis facing down, so 11 needs a small push
            // beyond gravity. A reading of 12.3 on values[2] qualifies.
            if ((Math.abs(values[0]) > SPEED || Math.abs(values[1]) > SPEED || Math.abs(values[2]) > SPEED)) {

                long currentTimeMillis = System.currentTimeMillis();

                // The timestamp updates only on accepted shakes. A shake at 2500 ms after the last
                // accepted one is dropped and does not restart the window.
                if (currentTimeMillis - lastShakeMills > 3000 && getStatus()==0) {
                	lastShakeMills = currentTimeMillis;
                    startVibrato();
                    // The context must really be a ShakeActivity. Any other Activity makes this
                    // cast throw a ClassCastException.
                    ShakeActivity shakeActivity=(ShakeActivity) context;
                    shakeActivity.loadData();
                }
            }
        }
    }
    
    /**
     * Vibrator.vibrate treats the pattern as alternating off and on times: wait 500 ms, vibrate
     * 200, pause 500, vibrate 200. A repeat index of -1 plays it once.
     */
    public void startVibrato(){
        //按模式震动一次，不重复
        mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
   }
}
