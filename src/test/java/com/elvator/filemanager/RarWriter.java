package com.elvator.filemanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;

/** Test data: writes a RAR 4 archive whose entries are stored (method 0x30, no compression). */
final class RarWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    RarWriter() {
        out.writeBytes(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        block(0x73, 0, new byte[6], new byte[0]);
    }

    /** A folder when data is null; the name takes '\' between folders, as RAR 4 does. */
    RarWriter add(String name, byte[] data) {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] d = data == null ? new byte[0] : data;
        CRC32 crc = new CRC32();
        crc.update(d);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        le(h, d.length, 4); le(h, d.length, 4); h.write(0); le(h, crc.getValue(), 4);
        le(h, 0x5a210000L, 4); h.write(20); h.write(0x30); le(h, n.length, 2);
        le(h, data == null ? 0x10 : 0x20, 4); h.writeBytes(n);
        block(0x74, 0x8000 | (data == null ? 0xe0 : 0), h.toByteArray(), d);
        return this;
    }

    void writeTo(File file) throws IOException {
        out.writeBytes(new byte[] {(byte) 0xc4, 0x3d, 0x7b, 0x00, 0x40, 0x07, 0x00});
        Files.write(file.toPath(), out.toByteArray());
    }

    private void block(int type, int flags, byte[] rest, byte[] data) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type); le(h, flags, 2); le(h, 7 + rest.length, 2); h.writeBytes(rest);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        le(out, crc.getValue(), 2);
        out.writeBytes(h.toByteArray());
        out.writeBytes(data);
    }

    private static void le(ByteArrayOutputStream o, long v, int n) {
        for (int i = 0; i < n; i++) o.write((int) (v >>> (8 * i)));
    }
}
