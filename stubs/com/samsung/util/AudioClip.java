// Stand-in for the phone's SMAF player (com.samsung.util.AudioClip), which only a Samsung
// phone has: it checks that the sound resource exists, as the phone does, and prints each
// play on standard output instead of playing it.
package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

public class AudioClip {
    public static final int TYPE_MMF = 1;
    
    private final String Name;
    
    public AudioClip(int type, String name) throws IOException {
        InputStream in = AudioClip.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException("no such sound: " + name);
        in.close();
        Name = name;
    }
    
    /**
     * Unlike the phone, ignores loop and volume.
     */
    public void play(int loop, int volume) {
        System.out.println("play " + Name);
    }
}
