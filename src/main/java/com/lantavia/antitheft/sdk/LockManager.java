/*
 * Locks and unlocks the device through the device admin and plays a looping alarm, keeping the
 * locked flag and the saved alarm volume in the shared settings store. A single lazily created
 * instance copies the policy manager and admin component from that store, so the store must exist
 * before first use. lockDevice may start the alarm; unlockDevice stops it and clears the password,
 * lock timeout and minimum length.
 */
package com.lantavia.antitheft.sdk;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

import com.bd.android.shared.AppUtils;
import com.bd.android.shared.ErrorReporter;

final class LockManager
{
	private static LockManager instance;
	DevicePolicyManager devicePolicyManager;
	ComponentName adminComponent;
	InternalSettingsManager settings;
	private AudioManager audioManager;
	private MediaPlayer alarmPlayer;
	Context context;

	/**
	 * getInstance(null) returns null unless the settings store was created with a context earlier.
	 * Below API 8 the policy fields stay null, which makes lockDevice return 702.
	 */
	public LockManager()
	{
		devicePolicyManager = null;
		adminComponent = null;
		settings = null;
		audioManager = null;
		alarmPlayer = null;
		context = null;
		settings = InternalSettingsManager.getInstance(null);
		context = settings.getContext();
		if (android.os.Build.VERSION.SDK_INT >= 8)
		{
			devicePolicyManager = settings.getDevicePolicyManager();
			adminComponent = settings.getAdminComponent();
		}
	}

	public static LockManager getInstance()
	{
		if (instance == null)
		{
			instance = new LockManager();
		}
		return instance;
	}

	/**
	 * Returns 702 without a policy manager or active admin. With a PIN, a successful reset
	 * optionally starts the alarm, sets the lock timeout to 1 ms and locks, giving 200, or 703 if
	 * that throws; a failed reset still locks but returns 703. Without a PIN the timeout is set to
	 * 0 and 706 is returned. The locked flag follows whether lockNow threw, not the code.
	 */
	public final int lockDevice(String pin, boolean playAlarm)
	{
		int error = 702;
		if (devicePolicyManager != null)
			if (settings.isAdminActive())
			{
				if (pin != null)
				{
					boolean result = false;
					try
					{
						result = devicePolicyManager.resetPassword(pin, 0);
					}
					catch (SecurityException securityexception)
					{
					}
					if (result)
					{
						if (playAlarm)
							startAlarm();
						try
						{
							devicePolicyManager.setMaximumTimeToLock(
									adminComponent, 1L);
							devicePolicyManager.lockNow();
							settings.setDeviceLocked(true);
							error = 200;
						}
						catch (Exception x)
						{
							settings.setDeviceLocked(false);
							error = 703;
						}
					}
					else
					{
						try
						{
							devicePolicyManager.lockNow();
							settings.setDeviceLocked(true);
						}
						catch (Exception x)
						{
							settings.setDeviceLocked(false);
						}
						error = 703;
					}
				}
				else
				{
					try
					{
						devicePolicyManager.setMaximumTimeToLock(
								adminComponent, 0L);
						devicePolicyManager.lockNow();
						settings.setDeviceLocked(true);
					}
					catch (Exception x)
					{
						settings.setDeviceLocked(false);
					}
					error = 706;
				}
			}
		return error;
	}

	public final void lockWithoutPassword()
	{
		lockDevice(null, false);
	}

	/**
	 * Acts only on API 11 to 13 with an active admin while the stored flag is true. If the active
	 * password falls short, the minimum goes to 0 and the password is reset twice; a
	 * SecurityException keeps the flag set and returns true, and every other path clears it and
	 * returns false.
	 */
	public final boolean enforcePasswordPolicy()
	{
		boolean isApplied = false;
		int androidVersion = android.os.Build.VERSION.SDK_INT;
		if (androidVersion < 11
				|| androidVersion > 13
				|| devicePolicyManager == null
				|| !settings.isAdminActive() 
				|| !settings.isHoneycombBugFix())
		{
			return false;
		}
		else
		{
			if (devicePolicyManager.getPasswordMinimumLength(null) <= 0)
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 1);
			if (!devicePolicyManager.isActivePasswordSufficient())
			{
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
				try
				{
					devicePolicyManager.resetPassword("0000", 0);
					devicePolicyManager.resetPassword("", 0);
				}
				catch (SecurityException e)
				{
					settings.setHoneycombBugFix(true);
					return true;
				}
			}
			settings.setHoneycombBugFix(false);
			return isApplied;
		}
	}

	public final void unlockDevice()
	{
		if (devicePolicyManager != null)
		{
			boolean isAdminActive = settings.isAdminActive();
			boolean isDeviceLocked = settings.isDeviceLocked();
			// Acts only when the settings record the device as locked; if the reset to an empty
			// password fails, the flag stays true so a later call tries again.
			if (isAdminActive && isDeviceLocked)
			{
				stopAlarm();
				devicePolicyManager.setMaximumTimeToLock(adminComponent, 0L);
				devicePolicyManager.setPasswordMinimumLength(adminComponent, 0);
				boolean result = false;
				try
				{
					result = devicePolicyManager.resetPassword("", 0);
				}
				catch (Exception x)
				{
					ErrorReporter
							.logError((new StringBuilder(
									"ATSDK - LockManager - unlockDevice: "))
									.append(x.toString()).toString());
				}
				settings.setDeviceLocked(!result);
			}
		}
	}

	/**
	 * Saves the current alarm-stream volume before raising it to maximum. An existing player is
	 * not restarted, and the call reports true. A missing sound asset returns false. Exceptions
	 * other than the three caught types still propagate after the finally cleanup.
	 */
	final boolean startAlarm()
	{
		boolean isAlarmStarted = false;
		try
		{
			if (audioManager == null)
				audioManager = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager == null)
			{
				return false;
			}
			else
			{
				int maxVolume = audioManager
						.getStreamMaxVolume(AudioManager.STREAM_ALARM);
				int curVolume = audioManager
						.getStreamVolume(AudioManager.STREAM_ALARM);
				settings.setAlarmVolume(curVolume);
				if (alarmPlayer == null)
				{
					if (settings.alarmSoundAsset == null)
					{
						return false;
					}
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);
					AssetFileDescriptor afd = context
							.getAssets().openFd(settings.alarmSoundAsset);
					FileDescriptor fileDescriptor = afd.getFileDescriptor();
					alarmPlayer = new MediaPlayer();
					try
					{
						alarmPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
					}
					finally
					{
						// The descriptor is closed once setDataSource has run, whether or not it
						// succeeded.
						afd.close();
					}
					alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					alarmPlayer.prepare();
					alarmPlayer.setLooping(true);
					alarmPlayer.start();
				}
				isAlarmStarted = true;
			}
		}
		catch (IllegalStateException x)
		{

		}
		catch (IOException x)
		{

		}
		catch (IllegalArgumentException x)
		{

		}
		finally
		{
			// A failed start drops the half-built player and puts the volume back.
			if (!isAlarmStarted)
				stopAlarm();
		}
		return isAlarmStarted;
	}

	/**
	 * Does nothing without a player; otherwise releases it and restores the volume that startAlarm
	 * saved, and logs any failure to both error outputs.
	 */
	final void stopAlarm()
	{
		try
		{
			if (alarmPlayer != null)
			{
				if (alarmPlayer.isPlaying())
				{
					alarmPlayer.stop();
				}
				alarmPlayer.release();
				alarmPlayer = null;
				if (audioManager == null)
				{
					audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
				}
				if (audioManager != null)
				{
					int volume = settings.getAlarmVolume();
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
				}
			}
		}
		catch (Exception x)
		{
			String err = (new StringBuilder(
					"ATSDK - LockManager - stopScreaming: ")).append(
					x.toString()).toString();
			ErrorReporter.logError(err);
			AppUtils.logError("ATSDK", err);
		}
	}
}
