// Stand-in for the AMR codec's AMR-to-WAV converter: no codec; it counts the AMR-NB frames and
// writes a WAV (8000 Hz, 16-bit mono) of silence, 160 samples per frame.
package io.kvh.media.amr.convertwav;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class Amr2wav {
    /** Frame size in bytes (header byte included) by the frame type (FT) of the header byte. */
    private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    public static void convertAmrStream(File amrFile, OutputStream out) throws IOException {
        byte[] amr = Files.readAllBytes(amrFile.toPath());
        if (!new String(amr, 0, Math.min(6, amr.length)).equals("#!AMR\n")) {
            throw new IOException("not an AMR-NB file: " + amrFile);
        }
        int frames = 0;
        for (int pos = 6; pos < amr.length; frames++) {
            pos += FRAME_SIZES[(amr[pos] >> 3) & 0x0F];
        }
        int dataLen = frames * 320;
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
        out.write(h.array());
        out.write(new byte[dataLen]);
    }
}
