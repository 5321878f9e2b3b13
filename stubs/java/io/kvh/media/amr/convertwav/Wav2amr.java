// Stand-in for the AMR codec's WAV-to-AMR converter: no codec; it writes a valid AMR-NB file of
// the right length, one NO_DATA frame per 20 ms (160 samples at 8 kHz, 16-bit mono) of WAV data.
package io.kvh.media.amr.convertwav;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class Wav2amr {
    public static void convertWav(File wavFile, File amrFile) throws IOException {
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new FileInputStream(wavFile))) {
            in.readFully(header);
        }
        int dataLen = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).getInt(40);
        byte[] frames = new byte[dataLen / 320];
        Arrays.fill(frames, (byte) 0x7C);
        try (FileOutputStream out = new FileOutputStream(amrFile)) {
            out.write("#!AMR\n".getBytes());
            out.write(frames);
        }
    }
}
