/*
 * Merges per-package scan results and app records into pending entries keyed by package name. Once
 * both halves of an entry exist it is dispatched at once; otherwise one alarm is set for 30
 * seconds later. processPending dispatches entries older than 30 seconds with whatever halves they
 * have and re-arms while any remain. All state is static and guarded by the class lock.
 */
package com.meldarex.security;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lantavia.clueful.sdk.AppRecord;
import com.lantavia.scanner.ResultInfo;
import com.meldarex.security.antimalware.ScanNotifier;
import com.meldarex.security.clueful.CluefulScanManager;

import java.util.Iterator;
import java.util.LinkedList;

public final class NotificationQueue {
	/**
	 * Null whenever nothing is pending; addEntry creates it and dispatchEntry drops it when it
	 * empties.
	 */
	private static LinkedList pending;
	
	/**
	 * True while an alarm is outstanding; only processPending clears it, so scheduleAlarm keeps at
	 * most one alarm set.
	 */
	private static boolean alarmScheduled;
	
	public static synchronized void onScanResult(ResultInfo result) {
		if(result != null) {
			boolean warned = false;
			
			// a non-zero scan result is reported right away
			if(result.result != 0) {
				ScanNotifier.notifyAppResult(BDApplication.instance, result.packageName, result.result);
				
				warned = true;
			}
			
			NotificationEntry entry = findEntry(result.packageName);
			
			if(entry == null) {
				entry = new NotificationEntry();
				
				entry.packageName = result.packageName;
				
				addEntry(entry);
			}
			
			entry.scanResult = result;
			
			// Handled stops dispatchEntry repeating a warning already shown; a later zero result
			// resets it to false even if an earlier result warned.
			entry.handled = warned;
			
			if(entry.cluefulResult != null) {
				dispatchEntry(entry);
			}
			else {
				scheduleAlarm();
			}
			
		}
	}
	
	public static synchronized void onCluefulResult(AppRecord result) {
		if(result != null) {
			NotificationEntry entry = findEntry(result.appName);
			
			if(entry == null) {
				entry = new NotificationEntry();
				
				entry.packageName = result.appName;
			
				addEntry(entry);
			}
			
			entry.cluefulResult = result;
			
			if(entry.scanResult != null) {
				dispatchEntry(entry);
			}
			else {
				scheduleAlarm();
			}
		}
	}
	
	/**
	 * A non-zero scan result wins over the app record; a zero result defers to the app record when
	 * present. The entry leaves pending whether or not it was handled.
	 */
	private static void dispatchEntry(NotificationEntry entry) {
		if(!entry.handled) {
			if(entry.scanResult != null) {
				if(entry.scanResult.result != 0) {
					ScanNotifier.notifyAppResult(BDApplication.instance, entry.scanResult.packageName, entry.scanResult.result);
				}
				else if(entry.cluefulResult != null) {
					CluefulScanManager.notifyInstalledApp(entry.cluefulResult);
				}
				else {
					ScanNotifier.notifyAppResult(BDApplication.instance, entry.scanResult.packageName, entry.scanResult.result);
				}
			}
			else if(entry.cluefulResult != null) {
				CluefulScanManager.notifyInstalledApp(entry.cluefulResult);
			}
		}
		
		if(pending != null) {
			pending.remove(entry);
			
			if(pending.size() == 0) {
				pending = null;
			}
		}
	}
	
	private static synchronized void addEntry(NotificationEntry entry) {
		if(pending == null) {
			pending = new LinkedList();
		}
		
		pending.add(entry);
	}
	
	private static NotificationEntry findEntry(String packageName) {
		NotificationEntry result = null;
		
		if(pending != null) {
			Iterator iter = pending.iterator();
			
			while(iter.hasNext()) {
				NotificationEntry entry = (NotificationEntry) iter.next();
				
				if(entry.packageName.equals(packageName)) {
					result = entry;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * i advances only for kept entries, since dispatchEntry removes the dispatched one and shifts
	 * the next into slot i; entries 40 s and 10 s old give one dispatch and a new alarm.
	 */
	protected static synchronized void processPending() {
		long time = System.currentTimeMillis();
		
		for(int i = 0; pending != null && i < pending.size();) {
			NotificationEntry entry = (NotificationEntry) pending.get(i);
			
			if((time - entry.timestamp) > 30000L) {
				dispatchEntry(entry);
			}
			else {
				i++;
			}
		}
		
		alarmScheduled = false;
		
		if(pending != null) {
			scheduleAlarm();
		}
	} 
	
	private static void scheduleAlarm() {
		if(!alarmScheduled) {
			Intent serviceIntent = new Intent(BDApplication.instance, NotificationCheckAlarmReceiver.class);
			// Request code -1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setting an
			// alarm with it replaces any earlier one.
			PendingIntent sender = PendingIntent.getBroadcast(BDApplication.instance, -1, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) BDApplication.instance.getSystemService(Context.ALARM_SERVICE);
			// RTC does not wake the device, so a sleeping device may run this later than 30
			// seconds.
			am.set(AlarmManager.RTC, System.currentTimeMillis() + 30000L, sender);
			alarmScheduled = true;
		}
	}
}
