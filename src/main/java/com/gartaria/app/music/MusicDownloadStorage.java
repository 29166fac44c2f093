/*
 * Static helpers for the folder tree that holds music packages (regular files ending in .hmusic):
 * locating and creating the root, listing and walking folders, choosing unique names, moving,
 * deleting, exporting copies and zipping or unzipping whole folders. Name clashes are resolved by
 * adding _1, _2 and so on before the extension until a free name is found. organizeRootPackages
 * keeps the root free of loose packages by moving them into the most recently modified subfolder,
 * and getRootDirectory runs it every time the root is fetched. No state is kept between calls;
 * every method works directly on java.io.File.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers for the MusicDownloadManager root directory and the file layout it manages.
 */
public final class MusicDownloadStorage {

    /**
     * A file counts as a package only if it is a regular file whose name ends with this suffix,
     * matched case-sensitively.
     */
    public static final String PACKAGE_EXTENSION = ".hmusic";

    /**
     * ROOT_FOLDER is created under the app's music files directory. DEFAULT_ROOT_FOLDER_NAME names
     * the folder that receives loose root packages when the root has no subfolder.
     */
    private static final String ROOT_FOLDER = "MusicDownloadManager";
    private static final String DEFAULT_ROOT_FOLDER_NAME = "MusicFolder";

    private MusicDownloadStorage() {
    }

    public static File getRootDirectory(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        File baseDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }
        File root = new File(baseDir, ROOT_FOLDER);
        // A failed mkdirs is not reported. A missing root later just yields empty listings,
        // because listFiles returns null and the listers map that to an empty list.
        if (!root.exists()) {
            //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        }
        organizeRootPackages(root);
        return root;
    }

    /**
     * Compares canonical paths as strings by prefix. Any exception while resolving them yields
     * false.
     */
    public static boolean isInsideRoot(File root, File candidate) {
        try {
            String rootPath = root.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            return candidatePath.startsWith(rootPath);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: with root /a/M and current /a/M/x/y the result is "/x/y". A path outside the root
     * is returned as its full absolute path.
     */
    public static String describePath(File root, File current) {
        String rootPath = root.getAbsolutePath();
        String currentPath = current.getAbsolutePath();
        if (currentPath.equals(rootPath)) {
            return "/";
        }
        if (currentPath.startsWith(rootPath)) {
            String relative = currentPath.substring(rootPath.length());
            return relative.replace(File.separatorChar, '/');
        }
        return currentPath;
    }

    /**
     * Example: for "Song" in a folder that already holds Song.hmusic and Song_1.hmusic, the result
     * is Song_2.hmusic. Only a File object is returned; nothing is created on disk.
     */
    public static File createUniquePackageFile(File directory, String baseName) {
        String sanitized = sanitizeFileName(baseName);
        if (TextUtils.isEmpty(sanitized)) {
            sanitized = "music_package";
        }
        File target = new File(directory, sanitized + PACKAGE_EXTENSION);
        int index = 1;
        while (target.exists()) {
            target = new File(directory, sanitized + "_" + index + PACKAGE_EXTENSION);
            index++;
        }
        return target;
    }

    /**
     * Trims the input and maps an empty result to "music". Each of the characters \ / : * ? " < >
     * | is replaced with an underscore, and the result is cut to 60 characters. Example: "  a/b?
     * " becomes "a_b_". Null input throws on trim.
     */
    public static String sanitizeFileName(String input) {
        String value = input.trim();
        if (value.isEmpty()) {
            return "music";
        }
        value = value.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (value.length() > 60) {
            value = value.substring(0, 60);
        }
        return value;
    }

    /**
     * Returns true when the folder exists as a directory afterwards, including when it already
     * did. Returns false when a regular file holds the name or mkdirs fails.
     */
    public static boolean createFolder(File parent, String name) {
        String sanitizedName = sanitizeFileName(name);
        if (TextUtils.isEmpty(sanitizedName)) {
            sanitizedName = "NewFolder";
        }
        File folder = new File(parent, sanitizedName);
        if (folder.exists()) {
            return folder.isDirectory();
        }
        return folder.mkdirs();
    }

    /**
     * Relies on File.renameTo and returns null when that fails or the target folder cannot be
     * made; otherwise returns the new location. Example: moving a.hmusic into a folder that
     * already holds a.hmusic and a_1.hmusic gives a_2.hmusic.
     */
    public static File moveFileWithResult(File source, File targetDirectory) {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            return null;
        }
        File target = new File(targetDirectory, source.getName());
        int duplicateIndex = 1;
        while (target.exists()) {
            String newName = String.format(
                    Locale.CHINA,
                    "%s_%d%s",
                    stripExtension(source.getName()),
                    duplicateIndex,
                    getExtension(source.getName()));
            target = new File(targetDirectory, newName);
            duplicateIndex++;
        }
        boolean success = source.renameTo(target);
        return success ? target : null;
    }

    public static boolean moveFile(File source, File targetDirectory) {
        return moveFileWithResult(source, targetDirectory) != null;
    }

    /**
     * Moves every package directly in the root into the subfolder with the newest modification
     * time, creating MusicFolder when there is none. The chosen folder's time is bumped so the
     * next sweep picks it again. A failed move is ignored, and that file stays at the root.
     */
    public static void organizeRootPackages(File root) {
        if (!root.exists()) {
            return;
        }
        List<File> packages = listPackages(root);
        if (packages.isEmpty()) {
            return;
        }
        List<File> directories = listDirectories(root);
        File latestDirectory = null;
        if (directories.isEmpty()) {
            latestDirectory = createUniqueFolder(root, DEFAULT_ROOT_FOLDER_NAME);
        } else {
            // Picks the subfolder with the largest lastModified; on ties Collections.max keeps the
            // first one in listFiles order.
            latestDirectory = java.util.Collections.max(directories, (a, b) ->
                    Long.compare(a.lastModified(), b.lastModified()));
        }
        if (latestDirectory == null) {
            return;
        }
        latestDirectory.setLastModified(System.currentTimeMillis());
        for (File file : packages) {
            moveFile(file, latestDirectory);
        }
    }

    /**
     * An existing directory with the name is reused. Only a regular file with that name makes it
     * try name_1, name_2 and so on. Returns null if mkdirs fails.
     */
    private static File createUniqueFolder(File parent, String baseName) {
        String sanitized = sanitizeFileName(baseName);
        if (TextUtils.isEmpty(sanitized)) {
            sanitized = "Folder";
        }
        File folder = new File(parent, sanitized);
        int index = 1;
        while (folder.exists() && !folder.isDirectory()) {
            folder = new File(parent, sanitized + "_" + index);
            index++;
        }
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        return folder;
    }

    /**
     * Example: "song.hmusic" gives "song". A name with no dot, or with only a leading dot, is
     * returned unchanged.
     */
    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Returns the text from the last dot on, dot included, e.g. ".hmusic", or an empty string when
     * the name has no dot.
     */
    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    /**
     * listFiles returns null for a missing or unreadable folder, and both listers turn that into
     * an immutable empty list, so callers must not add to the result.
     */
    public static List<File> listDirectories(File parent) {
        File[] files = parent.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> directories = new ArrayList<>();
        for (File file : files) {
            if (file.isDirectory()) {
                directories.add(file);
            }
        }
        return directories;
    }

    public static List<File> listPackages(File parent) {
        File[] files = parent.listFiles();
        if (files == null) {
            return Collections.emptyList();
        }
        List<File> packages = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(PACKAGE_EXTENSION)) {
                packages.add(file);
            }
        }
        return packages;
    }

    /**
     * Walks the tree with an explicit stack: the root comes first, then subfolders in depth-first
     * order, with the last child listed visited first. Unreadable folders are included but not
     * descended into.
     */
    public static List<File> collectAllDirectories(File root) {
        if (!root.exists()) {
            return Collections.emptyList();
        }
        List<File> directories = new ArrayList<>();
        Deque<File> queue = new ArrayDeque<>();
        queue.push(root);
        while (!queue.isEmpty()) {
            File current = queue.pop();
            directories.add(current);
            File[] children = current.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    queue.push(child);
                }
            }
        }
        return directories;
    }

    /**
     * Children are removed before their parent because File.delete only removes empty directories.
     * A child that fails to delete is ignored, so the parent's delete returns false.
     */
    public static boolean deleteRecursive(File target) {
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return target.delete();
    }

    /**
     * Falls back to an exports folder in internal storage when external storage is unavailable. A
     * failed mkdirs is not checked here; exportFile and exportFolder try again and throw on
     * failure.
     */
    public static File getExportDirectory(Context context) {
        File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            downloadDir = new File(context.getFilesDir(), "exports");
        }
        File exportDir = new File(downloadDir, "MusicExports");
        if (!exportDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            exportDir.mkdirs();
        }
        return exportDir;
    }

    /**
     * Copies rather than moves, so the source stays in place. On a name clash, _1, _2 and so on go
     * before the extension, as in moveFileWithResult.
     */
    public static File exportFile(File source, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create export directory");
        }
        File target = new File(targetDirectory, source.getName());
        int index = 1;
        while (target.exists()) {
            String newName = String.format(Locale.CHINA, "%s_%d%s",
                    stripExtension(source.getName()), index, getExtension(source.getName()));
            target = new File(targetDirectory, newName);
            index++;
        }
        copyFile(source, target);
        return target;
    }

    /**
     * Writes name.hfolder using the sanitized folder name. The entries inside are rooted at the
     * folder's unsanitized name, so unzipToDirectory recreates a folder of that name.
     */
    public static File exportFolder(File sourceFolder, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create export directory");
        }
        String safeName = sanitizeFileName(sourceFolder.getName());
        File zipFile = new File(targetDirectory, safeName + FOLDER_ARCHIVE_EXTENSION);
        int index = 1;
        while (zipFile.exists()) {
            zipFile = new File(targetDirectory, safeName + "_" + index + FOLDER_ARCHIVE_EXTENSION);
            index++;
        }
        zipFolder(sourceFolder, zipFile, sourceFolder.getName());
        return zipFile;
    }

    /**
     * Every entry path is checked by resolveZipEntry before anything is written. Parent folders
     * are created on demand because an archive need not contain directory entries. Existing files
     * at the same path are overwritten.
     */
    public static void unzipToDirectory(File zipFile, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create target dir");
        }
        try (ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File outFile = resolveZipEntry(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    if (!outFile.exists() && !outFile.mkdirs()) {
                        throw new IOException("Unable to create directory: "
                                + outFile.getAbsolutePath());
                    }
                } else {
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("Unable to create parent: "
                                + parent.getAbsolutePath());
                    }
                    try (BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(outFile))) {
                        copy(zis, bos);
                    }
                }
                zis.closeEntry();
            }
        }
    }

    private static File resolveZipEntry(File targetDirectory, String entryName)
            throws IOException {
        File outFile = new File(targetDirectory, entryName);
        // Canonical paths resolve ".." parts and links, so the check compares real locations. The
        // added separator stops a sibling such as "target2" from matching "target".
        String canonicalPath = targetDirectory.getCanonicalPath();
        String outPath = outFile.getCanonicalPath();
        // The entry must resolve to the target itself or a path below it
        if (!outPath.equals(canonicalPath)
                && !outPath.startsWith(canonicalPath + File.separator)) {
            throw new IOException("Zip entry outside target dir");
        }
        return outFile;
    }

    private static void copyFile(File source, File target) throws IOException {
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(source));
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target))) {
            copy(bis, bos);
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream. Neither stream is closed here, so the zip streams
     * stay usable for further entries.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
    }

    /**
     * Extension for exported folder archives, which are written as standard zip data.
     */
    public static final String FOLDER_ARCHIVE_EXTENSION = ".hfolder";

    private static void zipFolder(File folder, File zipFile, String baseName) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            zipRecursive(folder, baseName, zos);
        }
    }

    /**
     * Entry names use "/" at every level. An empty or unreadable folder is stored as a single
     * entry ending in "/", so it survives extraction, while a folder with children gets no entry
     * of its own. Example: Music/a.hmusic and Music/sub/.
     */
    private static void zipRecursive(File file, String entryName, ZipOutputStream zos) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                ZipEntry entry = new ZipEntry(entryName + "/");
                zos.putNextEntry(entry);
                zos.closeEntry();
                return;
            }
            for (File child : children) {
                zipRecursive(child, entryName + "/" + child.getName(), zos);
            }
        } else {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                ZipEntry zipEntry = new ZipEntry(entryName);
                zos.putNextEntry(zipEntry);
                copy(bis, zos);
                zos.closeEntry();
            }
        }
    }
}
