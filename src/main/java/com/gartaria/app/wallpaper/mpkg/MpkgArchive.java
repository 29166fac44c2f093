/*
 * Reads and writes a flat archive. The header holds a little-endian int version, a four-byte
 * signature, a four-byte version string and an entry count. A table follows with one name length,
 * UTF-8 name, offset and size per entry, and then all entry data is concatenated. Offsets count
 * from the start of the data section, just after the table. Entries live in an insertion-ordered
 * map keyed by name, so write keeps the order in which entries were read or added.
 */
package com.gartaria.app.wallpaper.mpkg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MpkgArchive {
    /**
     * Written as a little-endian int ahead of the signature; reading rejects any other value.
     */
    public static final int HEADER_VERSION = 8;
    private static final byte[] SIGNATURE = new byte[]{'P', 'K', 'G', 'M'};
    private static final byte[] VERSION_BYTES = new byte[]{'0', '0', '1', '9'};

    // Compatible versions for reading
    private static final byte[][] COMPATIBLE_VERSIONS = {
        VERSION_BYTES,  // 0019
        {'0', '0', '1', '8'}  // 0018 (backward compatible)
    };

    /**
     * LinkedHashMap keeps file order, which write uses for both the table and the data layout; a
     * repeated name keeps its first position.
     */
    private final Map<String, MpkgEntry> entries = new LinkedHashMap<>();

    /**
     * Buffers the whole stream in memory before parsing; the stream is not closed here.
     */
    public static MpkgArchive read(InputStream inputStream) throws IOException {
        byte[] buffer = readAllBytes(inputStream);
        MpkgArchive archive = new MpkgArchive();
        parseInto(archive, buffer);
        return archive;
    }

    /**
     * Builds the table in memory first because each offset is the running sum of earlier sizes,
     * e.g. entries of 10 and 4 bytes get offsets 0 and 10. Null data is written as zero bytes. The
     * version written is always 0019, even for an archive read as 0018.
     */
    public void write(OutputStream outputStream) throws IOException {
        List<MpkgEntry> values = new ArrayList<>(entries.values());
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
        int currentOffset = 0;
        writeIntLE(headerStream, HEADER_VERSION);
        headerStream.write(SIGNATURE);
        headerStream.write(VERSION_BYTES);
        writeIntLE(headerStream, values.size());

        List<byte[]> precomputedNames = new ArrayList<>(values.size());
        List<byte[]> precomputedData = new ArrayList<>(values.size());
        for (MpkgEntry entry : values) {
            byte[] nameBytes = entry.getName().getBytes(StandardCharsets.UTF_8);
            byte[] data = entry.getData();
            if (data == null) {
                data = new byte[0];
            }
            precomputedNames.add(nameBytes);
            precomputedData.add(data);
            writeIntLE(headerStream, nameBytes.length);
            headerStream.write(nameBytes);
            writeIntLE(headerStream, currentOffset);
            writeIntLE(headerStream, data.length);
            currentOffset += data.length;
        }

        // Table first, then data in the same order, matching the layout parseInto expects.
        headerStream.writeTo(outputStream);
        for (byte[] data : precomputedData) {
            outputStream.write(data);
        }
    }

    /**
     * An existing name is replaced in place and keeps its original position.
     */
    public void addOrReplace(MpkgEntry entry) {
        entries.put(entry.getName(), entry);
    }

    /**
     * Mutates the existing entry object, so references from getEntry see the new data; an unknown
     * name is appended at the end.
     */
    public void replaceEntry(String name, byte[] data) {
        MpkgEntry entry = entries.get(name);
        if (entry != null) {
            entry.setData(data);
        } else {
            entries.put(name, new MpkgEntry(name, data));
        }
    }

    /**
     * Rebuilds the map so the renamed entry keeps its position; only its data is carried into the
     * new MpkgEntry. If newName already names another entry, only whichever of the two comes later
     * survives. An equal or unknown oldName changes nothing.
     */
    public void renameEntry(String oldName, String newName) {
        if (oldName.equals(newName)) return;
        MpkgEntry entry = entries.get(oldName);
        if (entry == null) return;
        LinkedHashMap<String, MpkgEntry> rebuilt = new LinkedHashMap<>();
        for (Map.Entry<String, MpkgEntry> item : entries.entrySet()) {
            if (item.getKey().equals(oldName)) {
                rebuilt.put(newName, new MpkgEntry(newName, item.getValue().getData()));
            } else {
                rebuilt.put(item.getKey(), item.getValue());
            }
        }
        entries.clear();
        entries.putAll(rebuilt);
    }

    public MpkgEntry getEntry(String name) {
        return entries.get(name);
    }

    /**
     * The list is an unmodifiable copy, but its elements are the live entry objects.
     */
    public List<MpkgEntry> listEntries() {
        return Collections.unmodifiableList(new ArrayList<>(entries.values()));
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    private static void parseInto(MpkgArchive archive, byte[] buffer) throws IOException {
        ByteArrayInputStream is = new ByteArrayInputStream(buffer);
        int headerVersion = readIntLE(is);
        byte[] signature = readExact(is, SIGNATURE.length);
        byte[] version = readExact(is, VERSION_BYTES.length);
        if (headerVersion != HEADER_VERSION || !Arrays.equals(signature, SIGNATURE) || !isCompatibleVersion(version)) {
            throw new IOException("Unsupported MPKG header");
        }
        int count = readIntLE(is);
        // Each table row needs at least 12 bytes (three ints), so a larger count cannot be real;
        // e.g. 100 remaining bytes allow at most 8 entries. This also bounds the list allocation
        // below.
        if (count < 0 || count > is.available() / 12) {
            throw new IOException("Corrupted MPKG entry count");
        }
        List<EntryDescriptor> descriptors = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int nameLen = readIntLE(is);
            if (nameLen < 0 || nameLen > is.available()) {
                throw new IOException("Corrupted MPKG entry name length");
            }
            byte[] nameBytes = readExact(is, nameLen);
            String name = new String(nameBytes, StandardCharsets.UTF_8);
            int offset = readIntLE(is);
            int size = readIntLE(is);
            descriptors.add(new EntryDescriptor(name, offset, size));
        }
        // Bytes consumed so far, which is where the data section begins.
        int dataStart = buffer.length - is.available();
        for (EntryDescriptor descriptor : descriptors) {
            int start = dataStart + descriptor.offset;
            int end = start + descriptor.size;
            // end < start catches a negative size and also int overflow of start + size.
            if (start < 0 || end < start || end > buffer.length) {
                throw new IOException("Corrupted MPKG entry range for " + descriptor.name);
            }
            byte[] data = Arrays.copyOfRange(buffer, start, end);
            // If a name repeats in the file, the later data wins and the first position is kept.
            archive.entries.put(descriptor.name, new MpkgEntry(descriptor.name, data));
        }
    }

    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] temp = new byte[8192];
        int read;
        while ((read = inputStream.read(temp)) != -1) {
            output.write(temp, 0, read);
        }
        return output.toByteArray();
    }

    private static void writeIntLE(OutputStream outputStream, int value) throws IOException {
        // Lowest byte first, e.g. 8 is written as 08 00 00 00.
        outputStream.write(value & 0xFF);
        outputStream.write((value >>> 8) & 0xFF);
        outputStream.write((value >>> 16) & 0xFF);
        outputStream.write((value >>> 24) & 0xFF);
    }

    private static int readIntLE(InputStream inputStream) throws IOException {
        byte[] bytes = readExact(inputStream, 4);
        // Masking with 0xFF stops sign extension of each byte before shifting.
        return (bytes[0] & 0xFF)
                | ((bytes[1] & 0xFF) << 8)
                | ((bytes[2] & 0xFF) << 16)
                | ((bytes[3] & 0xFF) << 24);
    }

    /**
     * Loops because read may return fewer bytes than requested; end of stream becomes an
     * IOException.
     */
    private static byte[] readExact(InputStream inputStream, int length) throws IOException {
        byte[] bytes = new byte[length];
        int offset = 0;
        while (offset < length) {
            int read = inputStream.read(bytes, offset, length - offset);
            if (read == -1) {
                throw new IOException("Unexpected end of stream");
            }
            offset += read;
        }
        return bytes;
    }

    private static boolean isCompatibleVersion(byte[] version) {
        for (byte[] compatible : COMPATIBLE_VERSIONS) {
            if (Arrays.equals(version, compatible)) return true;
        }
        return false;
    }

    /**
     * One table row as read, before its data range has been checked.
     */
    private static final class EntryDescriptor {
        final String name;
        final int offset;
        final int size;

        EntryDescriptor(String name, int offset, int size) {
            this.name = name;
            this.offset = offset;
            this.size = size;
        }
    }
}
