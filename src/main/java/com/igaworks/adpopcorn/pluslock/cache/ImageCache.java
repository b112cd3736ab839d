/*
 * Loads, caches and stores images and videos for display, keyed by a string whose MD5 hash names
 * the file in the external-storage igaw/cache folder, with videos in its video subfolder.
 * displayImage first looks in an in-memory WeakHashMap. If the bitmap is not there, it decodes the
 * disk file at a sample size fitted to the requested bounds, and only if that fails too does it
 * start a MediaDownloadThread. The view is tagged with a transparent DownloaderDrawable, so a
 * later call for the same view can tell whether that download is still wanted. recentKeys keeps
 * keys most-recent-first and drives eviction once more than 8 bitmaps are held. saveBitmap writes
 * a second PNG copy under the blur prefix, which decodeCachedBitmap reads and decodeBitmapRetry
 * checks when choosing a pixel format.
 */
package com.igaworks.adpopcorn.pluslock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.widget.ImageView;

import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.WeakHashMap;

public class ImageCache {
    /**
     * Starting sample size for every decode; 1 means full resolution, and calculateSampleSize only
     * doubles it from here.
     */
    public static int defaultSampleSize = 1;
    /**
     * Prefix added to a key to name its blur copy, so both copies share one folder but hash to
     * different file names.
     */
    public static String blurKeyPrefix = "blur_image_";
    /**
     * In-memory bitmaps by key. Because it is a WeakHashMap, an entry may vanish once its key is
     * no longer strongly reachable, so a lookup can miss after a put; displayImage then falls back
     * to the disk file.
     */
    public static WeakHashMap bitmapCache = new WeakHashMap();
    /**
     * Keys ordered most recent first by displayImage; the last element is the one evicted when
     * bitmapCache grows past 8.
     */
    public static ArrayList recentKeys = new ArrayList();

    // Doubles the sample size while the half-size image is still taller than requested,
    // stopping as soon as the width fits.
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int output = defaultSampleSize, iCurWidth = 0, iCurHeight = 0;

        int height = options.outHeight;
        int width = options.outWidth;

        // An image that already fits both bounds keeps the default sample size.
        if ((height > reqHeight) || (width > reqWidth))
        {
            iCurHeight = height / 2;
            iCurWidth = width / 2;

            // Example: a 4000x4000 image for a 500x500 request halves to 2000x2000; at 1 and 2
            // both sides are still too big, and at 4 the height 500 is no longer above 500, so 4
            // is returned. For 2000x1000 at 500x500 the half width 500 already fits at 1, so 1 is
            // returned even though the half height is 1000.
            for (; iCurHeight / output > reqHeight; output *= 2)
            {
                if (iCurWidth / output <= reqWidth)
                    return output;
            }
        }

        return output;
    }

    /**
     * Decodes the disk file for key, downsampled for reqWidth by reqHeight when both are non-zero.
     * retry marks the second attempt after an out-of-memory error, signal chooses whether the
     * computed options are applied at all, and scaleOnly feeds the pixel-format choice. Returns
     * null when no file exists or decoding fails.
     */
    private static Bitmap decodeBitmapRetry(Context context, String key, int reqWidth, int reqHeight, boolean retry, boolean signal, boolean scaleOnly)
    {
        Bitmap output = null;
        int sampleSize = defaultSampleSize;


        try
        {
            // Null means nothing is cached on disk yet, which displayImage treats as the cue to
            // download.
            String path = getCacheFilePath(key, false);
            if (path == null) {
                return output;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            if ((reqWidth != 0) && (reqHeight != 0))
            {
                // The bounds-only pass fills outWidth and outHeight without allocating pixels; the
                // flag must be cleared before the real decode, or that decode would return no
                // bitmap either.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;

                sampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            }


            options.inSampleSize = sampleSize;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                // Reads a stored long through PlusLockManager with 3 passed as the fallback; only
                // types 2 and 3 can get the 32-bit format, and any other value gets RGB_565.
                int sdkType = (int) PlusLockManager.getInstance(context).loadLongData(context, "pluslock_lockscreen_ux_type", 3L);

                if(sdkType == 2 || sdkType == 3){
                    // When a blur copy already exists, the source is decoded in the 16-bit format,
                    // which halves memory per pixel.
                    String blurPath = getCacheFilePath(blurKeyPrefix + key, false);
                    if(blurPath == null){

                        // outWidth and outHeight are filled only by the bounds pass above, so with
                        // a zero request size they keep their initial values and a scaleOnly call
                        // falls to RGB_565.
                        if(!scaleOnly || options.outWidth == 660 || options.outHeight == 950){
                            DebugLog.log(context, "PlusLockDownloader", "2.getBitmap Option " + "ARGB_8888", 2);
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        }else{
                            DebugLog.log(context, "PlusLockDownloader", "1.getBitmap Option " + "RGB_565", 2);
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                        }
                    }else{
                        DebugLog.log(context, "PlusLockDownloader", "3.getBitmap Option " + "RGB_565", 2);
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                    }
                }else{
                    DebugLog.log(context, "PlusLockDownloader", "4.getBitmap Option " + "RGB_565", 2);
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                }

            }else{
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            }

            // With signal false the options are not passed, so sample size and pixel format are
            // ignored and the file decodes at full size with the default configuration.
            if (signal)
                output = BitmapFactory.decodeFile(path, options);
            else
                output = BitmapFactory.decodeFile(path);

        }
        catch (OutOfMemoryError e)
        {
            Bitmap bitmap;

            e.printStackTrace();
            try
            {
                // Drop one cached bitmap before trying again
                Iterator iterator = bitmapCache.keySet().iterator();
                if ((iterator != null) && (iterator.hasNext()))
                {
                    String cacheKey = (String)iterator.next();
                    bitmap = (Bitmap)bitmapCache.get(cacheKey);
                    if (bitmap != null)
                    {
                        // Not recycled: a view may still be drawing it. Dropping the entry lets
                        // it be collected once nothing shows it.
                        bitmapCache.remove(cacheKey);
                    }
                }
                // Requests a collection so the dropped entry's memory can be reclaimed before the
                // retry.
                System.gc();

                // The retry flag allows only one second attempt, so the recursion is at most two
                // deep and a second failure yields null.
                if (!retry)
                    output = decodeBitmapRetry(context, key, reqWidth, reqHeight, true, signal, scaleOnly);
                else
                    output = null;
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Reads the copy that saveBitmap wrote under blurKeyPrefix, always as RGB_565. After an
     * out-of-memory error it drops one cached bitmap but does not retry, and returns null.
     */
    public static Bitmap decodeCachedBitmap(String key, int reqWidth, int reqHeight)
    {
        Bitmap output = null;

        try {

            // Same hash-of-key naming as getCacheFilePath, applied to the prefixed key that
            // saveBitmap writes.
            String path = getCacheFilePath(blurKeyPrefix + key, false);
            if (path == null) {
                return output;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            int sampleSize = defaultSampleSize;


            // Both request sizes must be non-zero for downsampling; otherwise the copy decodes at
            // the default sample size.
            if ((reqWidth != 0) && (reqHeight != 0))
            {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;

                sampleSize = calculateSampleSize(options, reqWidth, reqHeight);
            }


            options.inSampleSize = sampleSize;

            output = BitmapFactory.decodeFile(path, options);

            return output;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            try {
                // Drops one entry in WeakHashMap iteration order, which is not the recency order
                // kept in recentKeys.
                Iterator iterator = bitmapCache.keySet().iterator();
                if ((iterator != null) && (iterator.hasNext())) {
                    String cacheKey = (String)iterator.next();
                    Bitmap bitmap = (Bitmap)bitmapCache.get(cacheKey);
                    if (bitmap != null) {
                        bitmapCache.remove(cacheKey);
                    }
                }
                System.gc();
            }
            catch (Exception e1) {
                e1.printStackTrace();
                System.gc();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return output;
        }

        return output;
    }

    /**
     * Returns the pending download tied to the view, or null when the view shows something other
     * than a DownloaderDrawable or the weakly held thread is gone.
     */
    private static MediaDownloadThread getDownloaderOf(ImageView imageView) {
        MediaDownloadThread output = null;

        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if ((drawable instanceof ImageCache.DownloaderDrawable)) {
                output = ((ImageCache.DownloaderDrawable)drawable).getDownloader();
            }
        }


        return output;
    }

    /**
     * Returns the 32-character uppercase hex MD5 of the string's bytes in the platform default
     * charset, used as the cache file name; any exception, including one from a null input, gives
     * null.
     */
    public static String md5(String s) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            result = String.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X", messageDigest[0], messageDigest[1], messageDigest[2], messageDigest[3], messageDigest[4], messageDigest[5], messageDigest[6], messageDigest[7], messageDigest[8],
                    messageDigest[9], messageDigest[10], messageDigest[11], messageDigest[12], messageDigest[13], messageDigest[14], messageDigest[15]);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns the absolute path of key's cache file only if that file already exists, else null.
     * As a side effect it creates the folder and a .nomedia marker, which keeps Android's media
     * scanner from listing the cached files.
     */
    public static String getCacheFilePath(String key, boolean isVideo) {

        String output = null;
        String sPath = null;
        File cacheDir;
        try {
            if (isVideo) {
                sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache/video";
                cacheDir = new File(sPath);
            } else {
                sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache";
                cacheDir = new File(sPath);
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            try {
                File file = new File(cacheDir, ".nomedia");
                if (!file.exists())
                    file.createNewFile();
            }
            catch (Exception ignored) {

            }

            String md5 = md5(key);

            if ((md5 != null) && (md5.length() > 0))
            {
                File cacheFile = new File(cacheDir, md5);
                if (cacheFile.exists())
                    output = cacheFile.getAbsolutePath();
            }
        }
        catch (Exception ignored)
        {

        }

        return output;
    }

    /**
     * Empties the in-memory cache and the recency list; files on disk are left in place.
     */
    public static void clearCache() {
        try {
            String key;
            Bitmap bm;
            Object keys[] = null;

            if(bitmapCache != null){
                // Works on a copy of the keys so that removing entries does not disturb iteration
                // over the live key set.
                keys = bitmapCache.keySet().toArray();
                for (int i = 0; i < keys.length; i++) {
                    key = (String) keys[i];
                    bm = (Bitmap) bitmapCache.get(key);
                    if(bm != null){
                        bitmapCache.remove(key);
                    }
                }

                // Clears whatever the loop left, such as entries whose bitmap was already null.
                bitmapCache.clear();
            }

            if(recentKeys != null)
                recentKeys.clear();
        } catch (Exception e) {
            // If anything above throws, both collections are cleared outright instead.
            if(bitmapCache != null)
                bitmapCache.clear();
            if(recentKeys != null){
                recentKeys.clear();
            }
        }
    }

    // Deletes the oldest video files until at most 10 are left.
    public static void trimVideoCache(Context context) {
        File videoDir;
        File[] files;
        String sPath;
        try {

            sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache/video";
            videoDir = new File(sPath);

            if (videoDir != null && videoDir.exists()){
                // Example: with 13 entries, remaining starts at 13, and the oldest files are
                // deleted until it reaches 10, which is three deletions.
                if (videoDir != null && videoDir.listFiles().length > 10) {
                    int remaining = videoDir.listFiles().length;
                    DebugLog.log(context, "PlusLockDownloader", "Delete local video file : " + remaining, 2);
                    files = videoDir.listFiles();

                    Comparator comparator = new Comparator()
                    {
                        public int compareByModified(File file1, File file2)
                        {
                            // Older files sort first, so the loop below deletes starting from the
                            // oldest.
                            if(file1.lastModified() > file2.lastModified())
                                return 1;
                            else if (file1.lastModified() == file2.lastModified()){
                                return 0;
                            }

                            return -1;
                        }

                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareByModified((File) lhs, (File) rhs);
                        }

                    };

                    Arrays.sort(files, comparator);

                    for (File file : files) {
                        // Directories count toward remaining but are skipped, so they never move
                        // the counter down.
                        if (file.isFile()) {
                            file.delete();
                            if (--remaining <= 10)
                                break;
                        }
                    }
                }
            }

            return;
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Starts a background download only when no video file for key is cached yet.
     */
    public static void downloadVideo(Context context, String key) {
        MediaDownloadThread download;

        if (getCacheFilePath(key, true) != null)
            return;

        DebugLog.log(context, "PlusLockDownloader", "Video downloading...", 2);

        download = new MediaDownloadThread(context, key);

        download.start();
    }

    public static void downloadImage(Context context, String key, int reqWidth, int reqHeight, boolean scaleOnly)
    {
        MediaDownloadThread download;

        if (getCacheFilePath(key, false) != null) {
            return;
        }
        DebugLog.log(context, "PlusLockDownloader", "Image downloading...", 2);

        // Prefetches an image with no target view; the drawable is linked only to the thread and
        // is not set on any view.
        download = new MediaDownloadThread(context, key, null, reqWidth, reqHeight, true, scaleOnly);
        DownloaderDrawable d = new DownloaderDrawable(download);

        download.setDownloaderDrawable(d);
        download.start();
    }

    /**
     * Returns false when the view already carries a pending download for the same key, so no
     * duplicate is started. A pending download for a different key is told to stop and true is
     * returned, as it is for a view with no pending download.
     */
    private static boolean needsNewDownload(String key, ImageView imageView) {
        boolean output = true;

        MediaDownloadThread downloader = getDownloaderOf(imageView);
        if (downloader != null) {
            String fileName = downloader.fileName;
            if ((fileName != null) && (fileName.equals(key)))
                output = false;
            else
                downloader.setStopped(true);
        }

        return output;
    }

    /**
     * Shows key's image through callback, trying memory, then the disk file, then a download that
     * targets imageView. The callback is called here only when a bitmap is found synchronously;
     * otherwise it is handed to the download thread. Exceptions are swallowed.
     */
    public static void displayImage(Context context, String key, ImageView imageView, int reqWidth, int reqHeight, boolean scaleOnly, LoadCallback callback)
    {
        try
        {
            if (bitmapCache == null)
                bitmapCache = new WeakHashMap();
            try {
                if (recentKeys == null)
                    recentKeys = new ArrayList();
                // Moves key to the front, so recentKeys stays most-recent-first with no
                // duplicates.
                int i = recentKeys.indexOf(key);
                if (i >= 0)
                    recentKeys.remove(i);
                recentKeys.add(0, key);

            }
            catch (Exception ignored) {

            }

            Bitmap bitmap = (Bitmap)bitmapCache.get(key);
            boolean isFirst = false;
            if (bitmap == null)
            {
                bitmap = decodeBitmapRetry(context, key, reqWidth, reqHeight, false, true, scaleOnly);
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                }
                // Marks that this call tried a disk decode, whether or not it succeeded; eviction
                // below is checked only in that case.
                isFirst = true;
            }

            if (bitmap != null)
            {
                if (callback != null)
                    callback.onBitmapLoaded(bitmap, key, true);
            }
            else if (needsNewDownload(key, imageView))
            {
                // Before a download starts, the memory cache is emptied outright once it holds
                // more than 8 bitmaps.
                if (bitmapCache.size() > 8)
                    bitmapCache.clear();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                MediaDownloadThread download = new MediaDownloadThread(context, key, imageView, reqWidth, reqHeight, callback, true);
                DownloaderDrawable d = new DownloaderDrawable(download);

                imageView.setBackgroundColor(Color.TRANSPARENT);
                // The drawable is linked before start, so the link is in place by the time the
                // thread runs.
                download.setDownloaderDrawable(d);
                download.start();
            }

            // Evict the least recently used entry once the cache grows past 8
            if ((isFirst) && (bitmapCache.size() > 8))
                try {
                    // Example: with recentKeys [c, b, a] and 9 cached bitmaps, a is removed from
                    // both the map and the list.
                    int i = recentKeys.size() - 1;
                    if (bitmapCache.get(recentKeys.get(i)) != null)
                        bitmapCache.remove(recentKeys.get(i));
                    recentKeys.remove(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        catch (Exception e) {}
    }

    // Stores the bitmap as PNG under the blur key of the given name.
    public static void saveBitmap(String key, Bitmap bitmap)
    {
        OutputStream stream = null;

        try
        {
            String blurKey = blurKeyPrefix + key;

            // Same folder as getCacheFilePath, though no .nomedia marker is created here.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache");
            if (!file.exists()) {
                file.mkdirs();
            }

            String md5 = md5(blurKey);
            if ((md5 != null) && (md5.length() > 0)) {
                file = new File(file, md5);
                // An existing copy is replaced by deleting and recreating the file before the
                // stream writes it.
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                stream = new FileOutputStream(file);
                // PNG is lossless, so the encoder ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            if (stream == null)
                return;
        }
        catch (Exception e)
        {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (Exception ignored) {
                }
            }
        }
        finally {
            // Closes the stream after writing or failing; any error while closing is ignored.
            try {
                stream.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Recreates either collection if it is null, since both fields are public and non-final.
     */
    public static void ensureCollections(Context context) {
        if (bitmapCache == null)
            bitmapCache = new WeakHashMap();
        if (recentKeys == null)
            recentKeys = new ArrayList();
    }

    /**
     * Deletes key's cached file using the same folder and hash naming as getCacheFilePath; a
     * missing file or any error is ignored.
     */
    public static void deleteCacheFile(String key, boolean isVideo) {
        try {
            String sPath = null;
            File cacheDir = null;
            if (isVideo) {
                sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache/video";
                cacheDir = new File(sPath);
            } else {
                sPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/igaw/cache";
                cacheDir = new File(sPath);
            }

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            String md5 = md5(key);
            File file = null;
            if ((md5 != null) && (md5.length() > 0)) {
                file = new File(cacheDir, md5);
                if ((file != null) && (file.exists()))
                    file.delete();
            }
        } catch (Exception ignored) {


        }
    }

    /**
     * Receives a bitmap with its key; displayImage passes true as loaded when it finds the bitmap
     * in memory or on disk.
     */
    public interface LoadCallback {
        void onBitmapLoaded(Bitmap bitmap, String key, boolean loaded);
    }

    /**
     * A transparent placeholder that marks a view with its pending download. The weak
     * reference stops the drawable from keeping the thread alive.
     */
    static class DownloaderDrawable extends ColorDrawable
    {
        /**
         * Weakly held, so getDownloader returns null once the thread object has been collected.
         */
        private final WeakReference downloaderRef;

        public DownloaderDrawable(MediaDownloadThread downloader)
        {
            super(Color.TRANSPARENT);
            this.downloaderRef = new WeakReference(downloader);
        }

        public MediaDownloadThread getDownloader() {
            return (MediaDownloadThread)this.downloaderRef.get();
        }
    }
}
