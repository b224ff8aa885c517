/*
 * Runs identity-account HTTP operations off the caller's thread: verifying an id, sending a
 * one-time password, creating, binding, activating and fetching a public key. Each public method
 * wraps one handler in a job on a single-thread executor, so jobs run one at a time in submission
 * order. Each job attaches the shared listener, builds the URL from the server address, this
 * device's id and the language, then calls handle. An exception thrown there is reported as
 * listener.onHandleFailed(null).
 */
package com.obvalin.teatalk.core.worker;

import android.content.Context;
import android.os.Build;

import com.dalnetix.cinclient.idam.IdamBindHandler;
import com.dalnetix.cinclient.idam.IdamCreateIdHandler;
import com.dalnetix.cinclient.idam.IdamGetPublicKeyHandler;
import com.dalnetix.cinclient.idam.IdamResetPwdHandler;
import com.dalnetix.cinclient.idam.IdamSendOTPHandler;
import com.dalnetix.cinclient.idam.IdamVerifyIdHandler;
import com.dalnetix.cinclient.register.BaseHttpHandler;

import platform.common.android.util.device.DeviceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IdamWorker {

	/**
	 * Server address comes from the galvenex.im.http system property, read once per instance, with
	 * a built-in default when that property is unset.
	 */
	private String acpAddress = System.getProperty("galvenex.im.http", "203.0.113.10:8088");
	/**
	 * One worker thread, so a later request never starts before an earlier one finishes.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private String deviceId;
	private String deviceName;
	/**
	 * Shared by every job and read when the job runs, not when it is queued, so setListener should
	 * come before the first job runs. With a null listener, the onHandleFailed call in a catch
	 * block throws NullPointerException on the worker thread.
	 */
	private BaseHttpHandler.BaseHttpListener listener;
	private Context context;
	private int language;

	/**
	 * Device id and name are captured once here, and every request reuses this id.
	 */
	public IdamWorker(Context context, int language) {
		this.context = context;
		this.language = language;
		this.deviceId = DeviceUtil.getDeviceId(context);
		this.deviceName = Build.DEVICE;
	}

	public void setListener(BaseHttpHandler.BaseHttpListener listener) {
		this.listener = listener;
	}

	/**
	 * Check if IDAM ID is able to register.
	 * 
	 * @param idamId
	 */
	public void verifyIdamId(final String idamId) {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				IdamVerifyIdHandler verifyIdHandler = new IdamVerifyIdHandler();
				verifyIdHandler.setListener(listener);
				verifyIdHandler.buildUrl(acpAddress, idamId, deviceId,
						language);
				try {
					verifyIdHandler.handle();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onHandleFailed(null);
				}

			}
		};
		executor.execute(job);
	}

	/**
	 * Send OTP to user.
	 * 
	 * @param idamId
	 * @param otpType
	 */
	public void sendIdamOpt(final String idamId, final int otpType) {
		Runnable job = new Runnable() {
			@Override
			public void run() {
				IdamSendOTPHandler sendOTPHandler = new IdamSendOTPHandler();
				sendOTPHandler.setListener(listener);
				sendOTPHandler.buildUrl(acpAddress, idamId, otpType, deviceId,
						language);
				try {
					sendOTPHandler.handle();
				} catch (Exception e) {
          listener.onHandleFailed(null);
				}

			}
		};
		executor.execute(job);
	}

	/**
	 * send ID and mobile to server for creating new IDAM.
	 * 
	 * @param idamId
	 * @param mobile
	 * @param email
	 * @param deviceInfo
	 */
	public void createIdamID(final String idamId, final String mobile,
			final String email, final IdamCreateIdHandler.IdamDeviceInfo deviceInfo) {
		Runnable job = new Runnable() {

			@Override
			public void run() {
				IdamCreateIdHandler createIdHandler = new IdamCreateIdHandler();
				createIdHandler.setListener(listener);
				createIdHandler.buildUrl(acpAddress, idamId, deviceId, mobile,
						email, language, deviceInfo);
				try {
					createIdHandler.handle();
				} catch (Exception e) {
					e.printStackTrace();
          listener.onHandleFailed(null);
				}

			}
		};
		executor.execute(job);
	}

	/**
	 * Bind IDAM Id with an existing account
	 * 
	 * @param iDAMId
	 * @param OtpPwd
	 * @param userId
	 * @param sessionToken
	 */
	public void bindIdamId(final String iDAMId, final byte[] OtpPwd,
			final long userId, final byte[] sessionToken) {
		// The one-time password and session token arrays are captured by reference, so changes the
		// caller makes to them before the job runs are seen by the request.
		Runnable job = new Runnable() {

			@Override
			public void run() {
				IdamBindHandler bindHandler = new IdamBindHandler();
				bindHandler.setListener(listener);
				bindHandler.buildUrl(acpAddress, iDAMId, OtpPwd, userId,
						sessionToken, deviceId, language);
				try {
					bindHandler.handle();
				} catch (Exception e) {
					listener.onHandleFailed(null);
				}

			}
		};
		executor.execute(job);
	}

	/**
	 * Activate new IDAM after new IDAM request has success.
	 * 
	 * @param idamId
	 * @param pwd
	 * @param otpPwd
	 */
	public void activateIdamUser(final String idamId, final byte[] pwd,
			final byte[] otpPwd) {
		Runnable job = new Runnable() {

			@Override
			public void run() {
				IdamResetPwdHandler resetHandler = new IdamResetPwdHandler();
				resetHandler.setListener(listener);
				// Activation goes through the reset-password handler with the fixed argument "0".
				resetHandler.buildUrl(acpAddress, idamId, pwd, otpPwd, "0",
						deviceId, language);
				try {
					resetHandler.handle();
				} catch (Exception e) {
					listener.onHandleFailed(null);
				}
			}
		};
		executor.execute(job);
	}

	/**
	 * get public key from server.
	 * 
	 * @param idamId
	 */
	public void getPublicKey(final String idamId) {
		Runnable job = new Runnable() {

			@Override
			public void run() {
				IdamGetPublicKeyHandler publicKeyHandler = new IdamGetPublicKeyHandler();
				publicKeyHandler.setListener(listener);
				publicKeyHandler.buildUrl(acpAddress, idamId, deviceId,
						language);
				try {
					publicKeyHandler.handle();
				} catch (Exception e) {
					listener.onHandleFailed(null);
				}
			}
		};
		executor.execute(job);
	}

}
