/*
 * Reports the device's connectivity from Android's ConnectivityManager, WifiManager and settings,
 * fetching the Context from ElvavoDB on each call. getNetworkState is the broad query: it checks
 * for an active network and falls back to isAirplaneModeOn when none exists. Otherwise it maps the
 * NetworkInfo through NetworkState.fromNetworkInfo. getCurrentIpAddress uses isWifiConnected to
 * choose between the Wi-Fi connection info and a scan of all network interfaces. Each method
 * returns a neutral value (None, false or null) when no Context has been set.
 */
package com.elvavo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.ElvavoDB;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Module utility class to provide information about current network connectivity
 */
public class ElvavoNetworkUtil {
	private static final String TAG = ElvavoNetworkUtil.class.getSimpleName();
	private static NetworkState state = NetworkState.None;

	public static NetworkState getNetworkState() {
		Context context = ElvavoDB.getContext();
		if (context == null) {
			Log.error(TAG,"isWifiConnected - No Context set to the MSME");
			return NetworkState.None;
		}

		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

		// No active network is split into AirplaneMode and None by the airplane setting, so
		// callers can tell airplane mode apart from other cases without a network.
		if (activeNetwork == null) {
			// There is no network available
			if(isAirplaneModeOn()) {
				return NetworkState.AirplaneMode;
			}
			return NetworkState.None;
		}

		// An active network that is not yet connected still maps to None inside fromNetworkInfo.
		return NetworkState.fromNetworkInfo(activeNetwork);
	}

	/**
	 * Method to check whether current mobile is connected to mobile network
	 * or wifi
	 **/
	public static boolean isNetworkConnected() {
		Context context = ElvavoDB.getContext();
		if (context == null) {
			Log.error(TAG,"isWifiConnected - No Context set to the MSME");
			return false;
		}

		ConnectivityManager connManager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo network = connManager.getActiveNetworkInfo();
		// True whenever an active network exists; unlike getNetworkState, this does not require
		// that network to be in the connected state.
		return (network != null);
	}

	/**
	 * Method to check whether current mobile is connected to Wifi.
	 * 
	 * @return true if current mobile is connected to Wifi otherwise false.
	 */
	public static boolean isWifiConnected() {
		Context context = ElvavoDB.getContext();
		if (context == null) {
			Log.error(TAG,"isWifiConnected - No Context set to the MSME");
			return false;
		}

		try {
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// A null NetworkInfo from getNetworkInfo, or any other failure, ends in the catch
			// below and gives false.
			return wifi.isConnected();
		} catch (Exception e) {
			Log.debug(TAG, "", e);
			return false;
		}
	}

	@SuppressLint("InlinedApi")
	public static boolean isAirplaneModeOn() {

		Context context = ElvavoDB.getContext();
		if (context == null) {
			Log.error(TAG,"isAirplaneModeOn - No Context set to the MSME");
			return false;
		}

		// A missing setting reads as the default 0, giving false; any non-zero value counts as on.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static String getCurrentIpAddress() {
		Context context = ElvavoDB.getContext();
		if (context == null) {
			Log.error(TAG,"getCurrentIpAddress - No Context set to the MSME");
			return null;
		}


		String ipAddressStr = null;
		if (isWifiConnected()) {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int ipAddress = Integer.reverseBytes(wm.getConnectionInfo().getIpAddress());
			try {
				ipAddressStr = InetAddress.getByAddress(
						BigInteger.valueOf(ipAddress).toByteArray())
						.getHostAddress();
				Log.debug(TAG, "return wifi ip : " + ipAddressStr);
			} catch (UnknownHostException e) {
				Log.debug(TAG, "get ByAddress, error ", e);
			}
		} else {
			Enumeration<NetworkInterface> enumSet;
			try {
				enumSet = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e) {
				Log.debug(TAG, "Got exception on get Network Interfaces", e);
				return null;
			}

			// Each interface yields its first address that is neither loopback nor link-local and
			// has non-empty text. The break leaves only the inner loop, so a later interface with
			// such an address replaces an earlier one, and the last one found is returned.
			while (enumSet.hasMoreElements()) {
				NetworkInterface inface = enumSet.nextElement();
				Enumeration<InetAddress> inetEnum = inface.getInetAddresses();
				while (inetEnum.hasMoreElements()) {
					InetAddress inetAddr = inetEnum.nextElement();
					if (!inetAddr.isLoopbackAddress()
							&& !inetAddr.isLinkLocalAddress()) {
						String currentInetAddress = inetAddr.getHostAddress();
						if (!Strings.isNullOrEmpty(currentInetAddress)) {
							ipAddressStr = currentInetAddress;
							Log.debug(TAG, "return ip address : " + currentInetAddress);
							break;
						}
					}
					// Each skipped address is logged with its classification flags; the chosen
					// address skips this line because of the break above.
					Log.debug(TAG, "ip address : " + inetAddr.getHostAddress()
							+ ", isAnyLocal : " + inetAddr.isAnyLocalAddress()
							+ ", isLinkLocal : "
							+ inetAddr.isLinkLocalAddress()
							+ ", isLoopback : " + inetAddr.isLoopbackAddress()
							+ ", isMCGlobal : " + inetAddr.isMCGlobal()
							+ ", isMCLinkLocal : " + inetAddr.isMCLinkLocal()
							+ ", isMCNodeLocal : " + inetAddr.isMCNodeLocal()
							+ ", isMCOrgLocal : " + inetAddr.isMCOrgLocal()
							+ ", isMCSiteLocal : " + inetAddr.isMCSiteLocal()
							+ ", isMulticast : " + inetAddr.isMulticastAddress()
							+ ", isSiteLocal : " + inetAddr.isSiteLocalAddress());
				}
			}
		}

		// Null when the Wi-Fi address conversion fails or no interface offers a qualifying
		// address.
		return ipAddressStr;
	}

	/**
	 * Coarse connection kinds; None covers both no active network and an unconnected one. Only
	 * getNetworkState produces AirplaneMode, never fromNetworkInfo.
	 */
	public enum NetworkState {

		None,
		Wifi,
		Mobile,
		Bluetooth,
		Ethernet,
		Others,
		AirplaneMode;
		
		public static NetworkState fromNetworkInfo(NetworkInfo info) {
			// A network that is present but not connected counts as None, whatever its type.
			if (!info.isConnected()) return None;
			switch (info.getType()) {
				case ConnectivityManager.TYPE_WIFI:
				// WiMAX is reported as Wifi, and any type not listed below falls to Others.
				case ConnectivityManager.TYPE_WIMAX:
					return Wifi;
				case ConnectivityManager.TYPE_MOBILE:
					return Mobile;
				case ConnectivityManager.TYPE_BLUETOOTH:
					return Bluetooth;
				case ConnectivityManager.TYPE_ETHERNET:
					return Ethernet;
				default:
					return Others; 
			}
		}
	}

}
