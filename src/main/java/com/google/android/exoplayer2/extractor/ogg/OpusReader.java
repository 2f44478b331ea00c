/*
 * Parses Ogg-carried Opus. The static check compares a packet's leading bytes with the
 * identification signature. readHeaders builds a 48000 Hz audio format from the first header
 * packet, and preparePayload times each audio packet from its TOC byte. The flag c splits header
 * reading into two phases: before c is set, a packet is parsed as the identification header; after
 * that, only the tag-code comparison decides whether a packet is still a header.
 */
package com.google.android.exoplayer2.extractor.ogg;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class OpusReader extends StreamReader {
    // Signature at the start of the identification header
    private static final byte[] b = {(byte) 79, (byte) 112, (byte) 117, (byte) 115, (byte) 72, (byte) 101, (byte) 97, (byte) 100};
    // Integer code of the tag packet that follows the identification header
    private static final int a = Util.f("Opus");
    // Set once the identification header has been read
    private boolean c;

    public static boolean a(ParsableByteArray header) {
        // With too few bytes left to hold the signature there can be no match, so the method
        // returns false without reading.
        if (header.b() < b.length) {
            return false;
        }
        byte[] headerBytes = new byte[b.length];
        header.readBytes(headerBytes, 0, b.length);
        return Arrays.equals(headerBytes, b);
    }

    @Override
    protected void reset(boolean resetPosition) {
        super.reset(resetPosition);
        if (resetPosition) {
            // Only a position reset clears c, so a reset without it keeps treating packets as
            // later headers.
            this.c = false;
        }
    }

    @Override
    protected long preparePayload(ParsableByteArray packet) {
        // The duration from the TOC byte is in microseconds and is handed to the inherited b.
        return b(a(packet.data));
    }

    @Override
    protected boolean readHeaders(ParsableByteArray packet, long position, StreamReader.SetupData setupData) throws IOException, InterruptedException {
        boolean headerPacket = true;
        if (this.c) {
            // Once the identification header is read, a packet counts as a header only while
            // packet.o() equals the tag code; packet.c(0) runs on both outcomes.
            if (packet.o() != a) {
                headerPacket = false;
            }
            packet.c(0);
            return headerPacket;
        }
        byte[] headerData = Arrays.copyOf(packet.data, packet.c());
        // Channel count is byte 9, and pre-skip is the little-endian 16-bit value at bytes 10 and
        // 11: bytes 0x38 then 0x01 give 312 samples.
        int channelCount = headerData[9] & 255;
        int preskip = ((headerData[11] & 255) << 8) | (headerData[10] & 255);
        List<byte[]> initializationData = new ArrayList(3);
        initializationData.add(headerData);
        a(initializationData, preskip);
        // Initialization data ends up as the header bytes, then pre-skip in ns, then 3840 samples
        // in ns, which is 3840 * 1e9 / 48000 = 80,000,000.
        a(initializationData, 3840);
        setupData.format = Format.createAudioSampleFormat(null, "audio/opus", null, -1, -1, channelCount, 48000, initializationData, null, 0, null);
        this.c = true;
        return true;
    }

    // Appends the sample count, converted to nanoseconds at 48 kHz, as a native-order long
    private void a(List<byte[]> initializationData, int samples) {
        // Casting to long before multiplying keeps samples * 1e9 from overflowing int; 312 samples
        // gives 6,500,000 ns.
        long samplesAsNanoseconds = (((long) samples) * 1000000000) / 48000;
        initializationData.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(samplesAsNanoseconds).array());
    }

    // Packet duration in microseconds, derived from the TOC byte
    private long a(byte[] opusPacket) {
        int frames;
        int toc = opusPacket[0] & 255;
        // The low two TOC bits set the frame count: 0 means one frame, 1 or 2 mean two, and 3
        // takes the count from the low six bits of the second byte.
        switch (toc & 3) {
            case 0:
                frames = 1;
                break;
            case 1:
            case 2:
                frames = 2;
                break;
            default:
                frames = opusPacket[1] & 63;
                break;
        }
        int config = toc >> 3;
        // config runs 0..31. The per-frame length is 2500 << (config & 3) µs from 16 up, 10000 <<
        // (config & 1) for 12..15, and below 12 it is 60000 when the low bits are 3, else 10000 <<
        // them. For example, TOC 0x78 gives config 15 and code 0, so the result is 1 * 20000 µs.
        return (long) frames * (config >= 16 ? 2500 << (config & 3) : config >= 12 ? 10000 << (config & 1) : (config & 3) == 3 ? 60000 : 10000 << (config & 3));
    }
}
