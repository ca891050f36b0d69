/*
 * Reads device identifiers from Android system services and Build. getDeviceFingerprint
 * concatenates IMEI, model, brand and Wi-Fi MAC with no separator and hashes the result to
 * lowercase hex through hashHex. Values that cannot be read become empty strings, so a fingerprint
 * is still hashed when some identifiers are unavailable.
 */
package com.dalsaria.dangbeipaysdknew.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

public class DeviceInfo
{

	/**
	 * Any exception, such as a missing phone permission or an absent telephony service, is
	 * swallowed and gives an empty string. Spaces inside the ID are removed.
	 */
	public static String getImei(Context context)
	{
		String imei = "";
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String s = telephonyManager.getDeviceId();
			if (s != null && s.length() > 0)
			{
				imei = s.replace(" ", "");
			}
		} catch (Exception e)
		{
		}
		return imei;
	}

	public static String getModel()
	{
		String s = Build.MODEL;
		if (s != null && s.length() > 0)
		{
			return s;
		}
		return "";
	}

	/**
	 * Unlike getImei this has no try block, so exceptions from the Wi-Fi service propagate. A null
	 * connection info or a null or empty address gives an empty string.
	 */
	public static String getMacAddress(Context context)
	{
		String macAddress = "";
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wm.getConnectionInfo();
		if (winfo != null)
		{
			macAddress = winfo.getMacAddress();
			if (macAddress != null && macAddress.length() > 0)
			{

			} else
			{
				macAddress = "";
			}
		}
		return macAddress;
	}

	/**
	 * Writes each char's code in binary without leading zeros, each followed by a space; e.g. "A"
	 * gives "1000001 ".
	 */
	public static String toBinary(String metaData)
	{
		char[] tempBinaryStrs = metaData.toCharArray();
		String temp = "";
		for (int i = 0; i < tempBinaryStrs.length; i++)
		{
			temp += Integer.toBinaryString((int) tempBinaryStrs[i]) + " ";
		}
		return temp;
	}

	/**
	 * Renders each digest byte as two lowercase hex digits, padding single digits with '0' (0x0A
	 * gives "0a"). It returns an empty string if the digest algorithm cannot be obtained.
	 */
	public static String hashHex(String plainTxt)
	{
		String s = "";
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("");
		} catch (Exception e)
		{
			return s;
		}
		byte[] md = digest.digest(plainTxt.getBytes());
		StringBuffer buffer = new StringBuffer();
		for (byte b : md)
		{
			String mdstr = Integer.toHexString(b & 0xFF);
			if (mdstr.length() == 1)
			{
				buffer.append("0");
			}
			buffer.append(mdstr);
		}
		s = buffer.toString();
		return s;
	}

	public static String getBrand()
	{
		String s = Build.BRAND;

		if (s != null && s.length() > 0)
		{
			return s;
		}
		return "";
	}
	
	/**
	 * Returns the app's versionName, or an empty string when it is null or empty or the lookup
	 * throws.
	 */
	public static String getVersionName(Context context){
		String name = "";
		try
		{
			name =context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (name != null && name.length() > 0)
				return name;
		} catch (Exception e)
		{}
		return "";
	}

	public static String getDeviceFingerprint(Context context)
	{
		return hashHex(getImei(context) + getModel() + getBrand() + getMacAddress(context));
	}

}
