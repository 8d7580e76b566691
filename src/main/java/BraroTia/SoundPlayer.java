/*
 * Plays one of three built-in tunes through one shared static Sound, but only while the MIDlet's
 * sound flag is 1 and the request's priority is at least that of the tune already playing. The
 * instance registers itself as listener of the shared Sound, and its stop callback or a failed
 * play resets the priority to 0 so that any later request can play.
 */
package BraroTia;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;

public class SoundPlayer implements SoundListener {
    private Sound currentSound = null;
    private volatile int idle = 1;
    /**
     * A new request plays only if its priority is at least this; e.g. after play(3, ...), play(2,
     * ...) is ignored until a stop, while play(3, ...) restarts.
     */
    private volatile int playPriority = 0;
    private final byte[] tuneOff = new byte[]{(byte)2, (byte)74, (byte)58, (byte)105, (byte)205, (byte)209, (byte)201, (byte)165, (byte)173, (byte)149, (byte)133, (byte)209, (byte)209, (byte)132, (byte)4, (byte)0, (byte)44, (byte)217, (byte)36, (byte)145, (byte)129, (byte)56, (byte)21, (byte)65, (byte)86, (byte)21, (byte)65, (byte)88, (byte)22, (byte)129, (byte)132, (byte)24, (byte)97, (byte)132, (byte)21, (byte)129, (byte)136, (byte)40, (byte)138, (byte)8, (byte)176, (byte)154, (byte)8, (byte)192, (byte)156, (byte)10, (byte)144, (byte)0};
    static byte[] tuneFirst = new byte[]{(byte)2, (byte)74, (byte)58, (byte)101, (byte)57, (byte)189, (byte)173, (byte)165, (byte)133, (byte)209, (byte)213, (byte)185, (byte)148, (byte)4, (byte)0, (byte)11, (byte)32, (byte)195, (byte)80, (byte)45, (byte)2, (byte)112, (byte)0};
    /**
     * All instances share this Sound, and each play re-inits it, so a new tune replaces whatever
     * is loaded.
     */
    private final static Sound soundPlayer = new Sound(tuneFirst, 1);
    private final static byte[] tuneSecond = new byte[]{(byte)2, (byte)74, (byte)58, (byte)97, (byte)157, (byte)149, (byte)185, (byte)205, (byte)189, (byte)213, (byte)185, (byte)144, (byte)4, (byte)0, (byte)14, (byte)217, (byte)69, (byte)22, (byte)130, (byte)78, (byte)64, (byte)172, (byte)0, (byte)0};

    public SoundPlayer() {
        // The Sound is static, so a later instance takes over as its listener.
        soundPlayer.setSoundListener(this);
    }

    public void soundStateChanged(Sound sound, int event) {
        // Event 1 means playback stopped: allow any priority to play again
        if (sound == this.currentSound && event == 1) {
            this.setIdle(1);
            this.playPriority = 0;
        }

    }

    private synchronized void setIdle(int value) {
        this.idle = value;
    }

    public void play(int priority, byte defaultSound) {
        if (BraroTiaMidlet.soundOn == 1 && priority >= this.playPriority) {
            try {
                // A value other than 0, 1 or 2 skips init and replays the last loaded tune.
                if (defaultSound == 1) {
                    soundPlayer.init(tuneFirst, 1);
                } else if (defaultSound == 2) {
                    soundPlayer.init(tuneSecond, 1);
                } else if (defaultSound == 0) {
                    soundPlayer.init(tuneOff, 1);
                }

                // The Sound is recorded before play, so the listener's identity check can match
                // events from this play.
                this.currentSound = soundPlayer;
                soundPlayer.play(1);
                this.setIdle(0);
                this.playPriority = priority;
            } catch (Exception e) {
                // Resetting on failure keeps a failed request from blocking later lower-priority
                // ones.
                this.setIdle(1);
                this.playPriority = 0;
            }
        }

    }
}
