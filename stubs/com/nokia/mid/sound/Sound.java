/*
 * Stand-in for the Nokia sound API's Sound, a device that no registry serves. It makes no noise: it
 * keeps the tune it was given and, once play is called, tells its listener on another thread that
 * playback stopped (event 1).
 */
package com.nokia.mid.sound;

public class Sound {

    private static final int SOUND_STOPPED = 1;

    private byte[] tune;
    private int type;
    private SoundListener listener;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.tune = data;
        this.type = type;
    }

    public void setSoundListener(SoundListener listener) {
        this.listener = listener;
    }

    public void play(int loop) {
        final SoundListener target = listener;
        if (target == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                target.soundStateChanged(Sound.this, SOUND_STOPPED);
            }
        }).start();
    }
}
