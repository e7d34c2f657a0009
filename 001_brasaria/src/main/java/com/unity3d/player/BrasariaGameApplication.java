/*
 * Application subclass whose only startup work is delegating to the channel SDK's application base
 * class.
 */
package com.unity3d.player;

import brasaria.android.channels.Info.Brasaria_Channels_Application;

public class BrasariaGameApplication extends Brasaria_Channels_Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
