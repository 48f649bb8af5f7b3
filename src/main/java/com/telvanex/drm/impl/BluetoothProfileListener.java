package com.telvanex.drm.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;

/**
 * Keeps the A2DP proxy the system hands over, so DrmBroadcastReceiver can tell whether audio is
 * streamed to a Bluetooth device.
 */
final class BluetoothProfileListener implements BluetoothProfile.ServiceListener {

	private BluetoothA2dp proxy = null;

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == BluetoothProfile.A2DP) {
			this.proxy = (BluetoothA2dp) proxy;
		}
	}

	@Override
	public void onServiceDisconnected(int profile) {
		if (profile == BluetoothProfile.A2DP) {
			this.proxy = null;
		}
	}

	/**
	 * May throw SecurityException without the Bluetooth permission; the caller catches it.
	 */
	public boolean isProfileConnected() {
		BluetoothA2dp proxy = this.proxy;
		return proxy != null && !proxy.getConnectedDevices().isEmpty();
	}

	public BluetoothA2dp getProxy() {
		return proxy;
	}
}
