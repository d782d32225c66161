// Stand-in for the maker's Wi-Fi smart-config sender (the component that broadcasts SSID and
// password to a device waiting for network settings). Here the stand-in device with that serial
// number joins the LAN a little later, so it shows up in device searches from then on.
package com.mm.Component.SmartConfig;

import com.company.NetSDK.INetSDK;

public class SmartConfigSender {
	private static final long JOIN_DELAY_MS = 2000;
	private static Thread sThread;

	/** Starts sending; an empty SSID reaches no device. */
	public static synchronized void start(final String sn, String ssid, String pwd) {
		stop();
		if (sn == null || ssid == null || ssid.length() == 0) {
			return;
		}
		sThread = new Thread("stand-in smart config") {
			@Override
			public void run() {
				try {
					Thread.sleep(JOIN_DELAY_MS);
				} catch (InterruptedException e) {
					return;
				}
				INetSDK.joinWifi(sn);
			}
		};
		sThread.setDaemon(true);
		sThread.start();
	}

	public static synchronized void stop() {
		if (sThread != null) {
			sThread.interrupt();
			sThread = null;
		}
	}
}
