/* Stand-in for the China Mobile login SDK (outside code that can't be had here): runs the SDK's tasks on the main looper. */
package com.cmic.sso.sdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class u {

	public static void a(final a task) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				task.a();
			}
		});
	}

	public abstract static class a {

		public a(Context context, Bundle bundle) {
		}

		protected abstract void a();
	}
}
