// Stand-in for the JDK's removed sun.audio.AudioDevice, written from
// Modplayer's calls: it hands the streams on to a javax.sound.sampled line
// (8000 Hz, 8 bit, mono, u-law).
package sun.audio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public final class AudioDevice {
    public static final AudioDevice device = new AudioDevice();

    private final Vector<InputStream> channels = new Vector<>();
    private SourceDataLine line;

    private AudioDevice() {
    }

    public synchronized void open() {
        if (line != null) return;
        AudioFormat format = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, false);
        try {
            line = AudioSystem.getSourceDataLine(format);
            line.open(format);
            line.start();
        } catch (LineUnavailableException e) {
            throw new IllegalStateException(e);
        }
    }

    public void openChannel(InputStream in) {
        channels.addElement(in);
    }

    public void closeChannel(InputStream in) {
        channels.removeElement(in);
    }

    // Copies the open channels to the line until none is left.
    public void play() {
        byte[] b = new byte[800];
        while (!channels.isEmpty()) {
            for (InputStream in : channels.toArray(new InputStream[0])) {
                int n;
                try {
                    n = in.read(b, 0, b.length);
                } catch (IOException e) {
                    n = -1;
                }
                if (n < 0) closeChannel(in);
                else line.write(b, 0, n);
            }
        }
    }
}
