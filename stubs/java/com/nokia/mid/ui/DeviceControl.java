/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DeviceControl (not available for
 * MicroEmulator 2.0.4). Only the member the app calls; the emulator has no lights to set,
 * so the call does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {
    }

    /** Sets the given light (0 = display backlight) to a level 0..100; no light on this host. */
    public static void setLights(int num, int level) {
    }
}
