/*
 * Finds media files on external storage whose extension matches one of the given uppercase
 * patterns, and builds a VideoLocal for each with its name, path, parent folder, duration, artist
 * and, where supported, resolution. getFilesInPattern walks the storage root, skipping dot-named
 * entries and the Android app directory, and hands each subdirectory to scanDirectory, which
 * recurses without those skips. Both methods pass every file to addSongToList, which reads the
 * metadata through a MediaMetadataRetriever. The scan runs synchronously on the caller's thread
 * and opens one retriever per matching file, so its cost grows with the number of matches.
 */
package com.dp.videoplayer.utils;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.dp.videoplayer.caching.ImageUtility;
import com.dp.videoplayer.data.VideoLocal;

import java.io.File;
import java.util.ArrayList;

public class FileFilterHelper {

    private static final String MEDIA_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

    private static final String ANDROID_APP_DIR_PATH = MEDIA_PATH + "Android";

    /**
     * Extensions are compared against upper-cased file names, so entries must be uppercase and
     * have no leading dot.
     */
    public static final String[] AUDIO_PATTERN = {
            "MP3"
    };

    public static final String[] VIDEO_PATTERN = {
            "MPEG", "MP4", "MPG", "3GP", "MKV", "WMV", "FLV", "AVI", "MOV"
    };

    /**
     * Returns a new list in directory listing order; it is empty when the root cannot be listed or
     * holds no matching files.
     */
    public static ArrayList<VideoLocal> getFilesInPattern(final String[] pattern) {
        ArrayList<VideoLocal> songsList = new ArrayList<VideoLocal>();
        if (MEDIA_PATH != null) {
            File home = new File(MEDIA_PATH);
            File[] listFiles = home.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    // Skip hidden files whose names start with a dot
                    if (file.getName().startsWith(".")) {
                        continue;
                    }

                    // Only the top-level Android directory is skipped, and scanDirectory applies
                    // neither this check nor the dot check, so dot-named files and folders below
                    // the root are still scanned.
                    if (file.isDirectory() && file.getAbsolutePath().equals(ANDROID_APP_DIR_PATH)) {
                        continue;
                    }

                    if (file.isDirectory()) {
                        scanDirectory(file, songsList, pattern);
                    } else {
                        addSongToList(file, songsList, pattern);
                    }
                }
            }
        }
        return songsList;
    }

    /**
     * Appends to songList instead of returning a list; a null dir, or a directory that cannot be
     * listed, adds nothing.
     */
    public static void scanDirectory(final File dir, final ArrayList<VideoLocal> songList, final String[] pattern) {
        if (dir != null) {
            File[] listFile = dir.listFiles();
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    if (file.isDirectory()) {
                        scanDirectory(file, songList, pattern);
                    } else {
                        addSongToList(file, songList, pattern);
                    }
                }

            }
        }
    }

    private static void addSongToList(final File song, final ArrayList<VideoLocal> songList, final String[] pattern) {
        for (String p : pattern) {
            // Example: "clip.mp4" upper-cases to "CLIP.MP4", which ends with ".MP4", so it matches
            // the VIDEO_PATTERN entry "MP4".
            if (song.getName().toUpperCase().endsWith("." + p)) {
                VideoLocal videoLocal = new VideoLocal();
                videoLocal.setName(song.getName());
                videoLocal.setPath(song.getAbsolutePath());
                videoLocal.setParentFolderPath(song.getParent());
                // Get duration, resolution, artist (if audio) of video
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(song.getAbsolutePath());
                    String strDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration becomes 0; a non-numeric value throws into the catch
                    // below and leaves only the fields set before it.
                    videoLocal.setDuration(TextUtils.isEmpty(strDuration) ? 0 : Integer.parseInt(strDuration));
                    String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    videoLocal.setArtist(artist);

                    if (ImageUtility.hasIceScreamSandwich()) {
                        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                            videoLocal.setResolution(Utils.formatResolution(width, height));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Frees the retriever's native resources, one retriever per file.
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                songList.add(videoLocal);
                // Stops at the first matching pattern so each file is added at most once.
                break;
            }
        }
    }
}
