/*
 * Listens to the proximity sensor and switches audio output through AudioSupport: a near reading
 * calls speakOnFalse, a far one picks speakOnFalse or speakOnTrue from the user's handset setting.
 * createSenssor registers the listener once, and releaseSensor unregisters it so a later create
 * starts over.
 */
package com.obvalin.teatalk.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.utils.AudioSupport;

/***
 * 距离感应器变换管理类
 * 
 */
public class TSensorManager {
	private SensorManager mSensorManager;
	private Sensor mSensor;

	SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				float distance = event.values[0];
				// Near means a reading from 0 up to but not including the sensor's maximum range;
				// with a maximum of 5, a reading of 0 is near and 5 is far.
				boolean isClose = distance >= 0.0
						&& distance < mSensor.getMaximumRange();
				if (isClose) {
					handsetmodeMode();
				} else {
					telelectureMode();
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	private void handsetmodeMode() {
	    AudioSupport.speakOnFalse();
	}

	private void telelectureMode() {
		// Each link of the settings chain is checked, so before user settings exist a far reading
		// leaves the output unchanged.
		if (null != RCSAppContext.getInstance()
				&& null != RCSAppContext.getInstance().getSettingManager()
				&& null != RCSAppContext.getInstance().getSettingManager()
						.getUserSetting()) {
			boolean isUseHandset = RCSAppContext.getInstance()
					.getSettingManager().getUserSetting().isUseHandset();
			if (isUseHandset) {
			    AudioSupport.speakOnFalse();
			} else {
			    AudioSupport.speakOnTrue();
			}

		}

	}

	public void createSenssor() {
		// The null check makes repeated calls register the listener only once until releaseSensor
		// clears the manager.
		if (mSensorManager == null) {
		    AudioSupport.initSpeaker();
			mSensorManager = (SensorManager) RCSAppContext.getInstance()
					.getContext().getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			mSensorManager.registerListener(mSensorListener,
					mSensor, SensorManager.SENSOR_DELAY_GAME);

		}

	}

	public void releaseSensor() {
		if (mSensorManager != null && mSensorListener != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		mSensorManager = null;
	}

}
