// Stand-in for the phone's vibrator (com.samsung.util.Vibration), which only a Samsung
// phone has: it prints each call on standard output instead of vibrating.
package com.samsung.util;

public class Vibration {
    public static void start(int duration, int strength) {
        System.out.println("vibrate " + duration + " " + strength);
    }
}
