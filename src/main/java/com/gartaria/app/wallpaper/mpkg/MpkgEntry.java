package com.gartaria.app.wallpaper.mpkg;

/**
 * One named file inside an MPKG archive. The data is held by reference and may be replaced in
 * place, which MpkgArchive.replaceEntry relies on.
 */
public class MpkgEntry {
    private final String name;
    private byte[] data;

    public MpkgEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Size of the data in bytes; an entry without data counts as 0.
     */
    public int size() {
        return data == null ? 0 : data.length;
    }
}
