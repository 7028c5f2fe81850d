package com.elvator.filemanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Test data: writes a RAR 4 archive whose entries are stored (method 0x30, no compression). */
final class RarWriter {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    RarWriter() {
        // Every archive starts with these fixed bytes, followed by a main header with 6 zero
        // bytes.
        out.writeBytes(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        block(0x73, 0, new byte[6], new byte[0]);
    }

    /** A folder when data is null; the name takes '\' between folders, as RAR 4 does. */
    RarWriter add(String name, byte[] data) {
        // A folder stores no data, so its packed and unpacked sizes are both 0 and its CRC is that
        // of nothing.
        byte[] d = data == null ? new byte[0] : data;
        return entry(name, d, d, data == null ? 0xe0 : 0, 20, new byte[0], data == null ? 0x10 : 0x20);
    }

    /** A file encrypted as RAR 3 does (AES-128-CBC, key and IV from SHA-1 rounds over password and salt). */
    RarWriter addEncrypted(String name, byte[] data, String password) throws Exception {
        byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.writeBytes(password.getBytes(StandardCharsets.UTF_16LE));
        raw.writeBytes(salt);
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        byte[] iv = new byte[16];
        // 0x40000 = 262144 rounds; each hashes password and salt, then the round number as 3
        // little-endian bytes.
        for (int i = 0; i < 0x40000; i++) {
            sha.update(raw.toByteArray());
            sha.update(new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16)});
            if (i % 0x4000 == 0) {
                // Every 0x4000 rounds, 16 times in all, the last byte of the running hash becomes
                // an IV byte. The clone keeps the running state, since digest() resets it.
                iv[i / 0x4000] = ((MessageDigest) sha.clone()).digest()[19];
            }
        }
        byte[] digest = sha.digest();
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Reverses the bytes within each 4-byte word: key[0]=digest[3], key[1]=digest[2],
            // key[4]=digest[7].
            key[i] = digest[i / 4 * 4 + 3 - i % 4];
        }
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NoPadding needs whole 16-byte blocks, so data is zero-filled up to one, e.g. 11 bytes
        // become 16; the unpacked size stays 11.
        byte[] packed = aes.doFinal(Arrays.copyOf(data, (data.length + 15) / 16 * 16));
        return entry(name, data, packed, 0x04 | 0x400, 29, salt, 0x20);
    }

    private RarWriter entry(String name, byte[] data, byte[] packed, int flags, int version, byte[] salt, int attr) {
        // US_ASCII turns any other character into '?', so only ASCII names come through unchanged.
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // The CRC is over the unpacked data, not the encrypted bytes.
        le(h, packed.length, 4); le(h, data.length, 4); h.write(0); le(h, crc.getValue(), 4);
        le(h, 0x5a210000L, 4); h.write(version); h.write(0x30); le(h, n.length, 2);
        le(h, attr, 4); h.writeBytes(n); h.writeBytes(salt);
        block(0x74, 0x8000 | flags, h.toByteArray(), packed);
        return this;
    }

    void writeTo(File file) throws IOException {
        // The closing block goes after all entries, so every add has to come before writeTo.
        out.writeBytes(new byte[] {(byte) 0xc4, 0x3d, 0x7b, 0x00, 0x40, 0x07, 0x00});
        Files.write(file.toPath(), out.toByteArray());
    }

    private void block(int type, int flags, byte[] rest, byte[] data) {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        // 7 counts the 2 CRC bytes, the type, the 2 flag bytes and the 2 size bytes, so the main
        // header is 13.
        h.write(type); le(h, flags, 2); le(h, 7 + rest.length, 2); h.writeBytes(rest);
        CRC32 crc = new CRC32();
        crc.update(h.toByteArray());
        // Only the low 2 bytes of the CRC32 are kept; the CRC covers the header from the type on,
        // not the data after it.
        le(out, crc.getValue(), 2);
        out.writeBytes(h.toByteArray());
        out.writeBytes(data);
    }

    private static void le(ByteArrayOutputStream o, long v, int n) {
        // Writes the low n bytes, least significant first; write(int) keeps only the low 8 bits of
        // each shift.
        for (int i = 0; i < n; i++) o.write((int) (v >>> (8 * i)));
    }
}
