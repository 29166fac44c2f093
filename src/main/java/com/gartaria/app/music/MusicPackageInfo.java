/*
 * Immutable snapshot of one package's metadata as read by MusicPackageIO.readPackageInfo, plus
 * facts about the archive file and an optional decoded cover.
 */
package com.gartaria.app.music;

import android.graphics.Bitmap;

import java.io.File;

public final class MusicPackageInfo {

    public final File packageFile;
    public final String title;
    public final String artist;
    /**
     * Filled from the metadata's quality value by readPackageInfo.
     */
    public final String subtitle;
    public final String sourceName;
    public final String sourceId;
    public final String lyrics;
    /**
     * Decoded only when the cover was requested at read time; can be null even when
     * hasEmbeddedCover is true.
     */
    public final Bitmap coverBitmap;
    public final boolean hasEmbeddedCover;
    /**
     * Epoch milliseconds; for packages without that field it holds the file's modification time.
     */
    public final long packagedAt;
    /**
     * Length of the whole archive file, not of the audio entry.
     */
    public final long sizeBytes;
    public final String packageVersion;

    public MusicPackageInfo(File packageFile,
                            String title,
                            String artist,
                            String subtitle,
                            String sourceName,
                            String sourceId,
                            String lyrics,
                            boolean hasEmbeddedCover,
                            long packagedAt,
                            long sizeBytes,
                            String packageVersion,
                            Bitmap coverBitmap) {
        this.packageFile = packageFile;
        this.title = title;
        this.artist = artist;
        this.subtitle = subtitle;
        this.sourceName = sourceName;
        this.sourceId = sourceId;
        this.lyrics = lyrics;
        this.hasEmbeddedCover = hasEmbeddedCover;
        this.packagedAt = packagedAt;
        this.sizeBytes = sizeBytes;
        // Never null afterwards: a null version becomes "1.0", the same default MusicPackageIO
        // writes.
        this.packageVersion = packageVersion == null ? "1.0" : packageVersion;
        this.coverBitmap = coverBitmap;
    }
}
