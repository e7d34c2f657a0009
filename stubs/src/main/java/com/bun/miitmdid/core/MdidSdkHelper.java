/* Stand-in for the MSA OAID SDK (outside code that can't be had here): gives an OAID derived from this device's
   ANDROID_ID. Codes: 0 answered, 1008612 device not supported (no ANDROID_ID), 1008615 JLibrary.InitEntry not run. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {

	public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
		if (JLibrary.sContext == null)
			return 1008615;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			listener.OnSupport(false, null);
			return 1008612;
		}
		final String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
		listener.OnSupport(true, new IdSupplier() {
			@Override
			public String getOAID() {
				return oaid;
			}
		});
		return 0;
	}
}
