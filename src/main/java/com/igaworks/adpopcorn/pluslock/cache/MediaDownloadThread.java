/*
 * Downloads an image or video over HTTP on its own thread, saves it in a cache directory on
 * external storage under an MD5 key of the URL, and hands images back on the main thread. run
 * picks the path: video mode calls downloadVideo, which only writes the file; otherwise
 * downloadBitmap opens the stream through openStream, which follows redirects by hand, writes and
 * decodes it in saveToCache, and deliverBitmap posts the result. saveToCache sets the shared
 * cached flag only when the written size equals the reply's Content-Length, and that flag gates
 * blurring and is passed to the listener.
 */
package com.igaworks.adpopcorn.pluslock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.adpopcorn.pluslock.core2.BlurUtils;
import com.igaworks.adpopcorn.pluslock.core2.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class MediaDownloadThread extends Thread {
	public String url;
	public String fileName;


	/**
	 * Drawable whose downloader is compared with this thread in deliverBitmap; it is set from
	 * outside through setDownloaderDrawable.
	 */
	private ImageCache.DownloaderDrawable downloaderDrawable;
	/**
	 * Weak so a pending download does not keep the image view alive; get() may return null by
	 * delivery time.
	 */
	private WeakReference viewRef;
	private ImageCache.LoadCallback loadListener;
	private Context context;
	private Handler handler;
	/**
	 * Set through setStopped; only the posted delivery reads it, so the download itself still runs
	 * to the end.
	 */
	private boolean stopped = false;
	private boolean noCache = false;
	private boolean isImage = true;
	private boolean videoMode = false;
	/**
	 * True only after saveToCache wrote a file whose length equals the expected length.
	 */
	private boolean cached = false;
	private boolean blurEnabled = false;


	/**
	 * Appended to the external storage root path; video files go in a subdirectory of the image
	 * directory.
	 */
	private final String imageCacheDir = "/igaw/cache";
	private final String videoCacheDir = "/igaw/cache/video";


	private int width, height;
	// Content-Length of the reply that openStream's stream belongs to, after any redirects.
	private int streamLength = -1;
	/**
	 * Chooses delivery in deliverBitmap: listener callback when true, image view otherwise.
	 */
	private boolean useListener;
	/**
	 * Always this thread; deliverBitmap compares it by identity with the view's registered
	 * downloader.
	 */
	private MediaDownloadThread currentTask;


	// Image download whose result is handed to a listener
	public MediaDownloadThread(Context context, String urls,
							   ImageView imageView, int width, int height, ImageCache.LoadCallback loadListener, boolean isImage) {
		// noCache and blurEnabled keep their false defaults here, so the bitmap is cached and
		// never blurred.
		this.context = context;
		this.url = urls;
		this.viewRef = new WeakReference(imageView);
		this.loadListener = loadListener;
		this.useListener = true;
		this.stopped = false;
		this.currentTask = this;
		this.isImage = isImage;
		this.width = width;
		this.height = height;
		this.videoMode = false;
		this.cached = false;
	}

	// Image download whose result is set on the image view
	public MediaDownloadThread(Context context, String urls,
							   ImageView imageView, int width, int height, boolean noCache, boolean blurEnable) {
		// noCache skips the memory cache, and blurEnable allows blurring once the file is fully
		// cached.
		this.context = context;
		this.url = urls;
		this.viewRef = new WeakReference(imageView);
		this.loadListener = null;
		this.useListener = false;
		this.stopped = false;
		this.currentTask = this;
		this.isImage = true;
		this.width = width;
		this.height = height;
		this.noCache = noCache;
		this.videoMode = false;
		this.cached = false;
		this.blurEnabled = blurEnable;
	}


	public MediaDownloadThread(Context context, String url) {

		// Video mode: run saves the file without decoding or delivering, so no view, listener or
		// size is set.
		this.context = context;
		this.url = url;
		this.useListener = true;
		this.stopped = false;
		this.currentTask = this;
		this.videoMode = true;
		this.cached = false;
	}

	/**
	 * A null view gives null, which never equals currentTask, so delivery then only updates the
	 * cache.
	 */
	private MediaDownloadThread findTaskForView(ImageView imageView) {
		if (imageView != null) {
			return this.downloaderDrawable.getDownloader();
		}
		return null;
	}


	/**
	 * Follows redirects by hand so each hop can be checked: status 300 to 303, 305 and 307 count,
	 * while 304 and 306 are returned as ordinary replies. A relative Location is resolved against
	 * the current URL; a missing Location, a scheme other than http or https, or a sixth redirect
	 * (redirects already 5) yields null. Each new connection copies the old timeouts. On success
	 * streamLength takes the final reply's Content-Length, which is -1 without that header; early
	 * returns leave it unchanged.
	 */
	private InputStream openStream(URLConnection urlConnection) {
		InputStream inputStream = null;
		int redirects=0;
		String location;

		boolean redirect;
		do {
			try{
				if (urlConnection instanceof HttpURLConnection) {
					((HttpURLConnection)urlConnection).setInstanceFollowRedirects(false);
				}
				inputStream = urlConnection.getInputStream();

				if (urlConnection instanceof HttpURLConnection) {
					HttpURLConnection http = (HttpURLConnection) urlConnection;
					int stat = http.getResponseCode();
					if (stat  >= 300 && stat <=307 && stat != 306 && stat != HttpURLConnection.HTTP_NOT_MODIFIED ) {
						URL base = http.getURL();
						location = http.getHeaderField("Location");
						URL target = null;
						if (location != null) {
							target = new URL(base, location);
						}
						http.disconnect();
						// The redirect reply's stream is gone with its connection.
						inputStream = null;

						if (target == null || !(target.getProtocol().equals("http") || target.getProtocol().equals("https")) || redirects >= 5) {
							return null;
						}
						else {
							urlConnection = target.openConnection();
							urlConnection.setConnectTimeout(http.getConnectTimeout());
							urlConnection.setReadTimeout(http.getReadTimeout());
							redirects++;
							redirect = true;
						}
					}
					else {
						redirect = false;
					}
				}else{
					redirect = false;
				}
			}catch(Exception ex){
				// Any failure ends the loop and returns the current reply's stream, which is null
				// after a redirect. Callers treat null as nothing to save.
				return inputStream;
			}
		} while (redirect);

		streamLength = urlConnection.getContentLength();
		return inputStream;
	}


	/**
	 * Streams the reply into a file named by hashKey, replacing any old one, then decodes an image
	 * from that file with the given options or defaults. A file whose size differs from length is
	 * deleted in the finally block; for example a length of -1 from a missing header never
	 * matches, so the file is removed and cached stays false. The bitmap decoded before that check
	 * is still returned.
	 */
	private Bitmap saveToCache(String urls, InputStream inputStream, int length, boolean isImageFile, BitmapFactory.Options bitmapOption){
		File cacheFile = null;
		FileOutputStream fileOutputStream = null;
		Bitmap bitmap = null;

		try {


			DebugLog.log(context, "PlusLockDownloaderThread", "saveFileCache isImageFile : " + isImageFile, 2);

			File cacheDir;


			if(isImageFile){
				cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +  imageCacheDir);
			}else{
				cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +  videoCacheDir);
			}



			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}


			String fileName = hashKey(urls);
			// hashKey returns null when hashing fails; then nothing is written or decoded and null
			// is returned.
			if(fileName != null && fileName.length() > 0){
				cacheFile = new File(cacheDir, fileName);


				if(cacheFile.exists()){
					cacheFile.delete();
					cacheFile.createNewFile();
				}



				fileOutputStream = new FileOutputStream(cacheFile);

				final byte[] buffer = new byte[1024];
				int len;

				// read returns -1 at end of stream; a zero-length read also ends the loop.
				while ((len = inputStream.read(buffer)) > 0) {
					fileOutputStream.write(buffer, 0, len);
				}
			}

			if(cacheFile != null && isImageFile){
				if(bitmapOption != null){
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), bitmapOption);
				}else{
					bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				}
			}


		} catch (Exception ex) {
			ex.printStackTrace();
			// A failed write or decode removes the partial file.
			if(cacheFile != null){
				cacheFile.delete();
			}
		} finally {

			try {
				if (fileOutputStream != null) {
					// Flushed and closed before the size check so cacheFile.length() counts every
					// written byte.
					fileOutputStream.flush();
					fileOutputStream.close();
				}



				// An incomplete download is discarded
				if(cacheFile != null){
					long fileSize = cacheFile.length();
					DebugLog.log(context, "PlusLockDownloaderThread", "saveFileCache : " + fileSize, 2);

					if(cacheFile.length() != length){
						cacheFile.delete();
					}else{
						cached = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}



		if(isImageFile){
			DebugLog.log(context, "PlusLockDownloaderThread", "bitmap : " + bitmap, 2);
		}
		return bitmap;
	}



	/**
	 * Returns the decoded bitmap, or null when the stream cannot be opened, hashing or decoding
	 * fails, or memory runs out.
	 */
	public Bitmap downloadBitmap(String urls, int width, int height, boolean isImageFile) {

		Bitmap bmp = null;
		try {


			final URL uri = new URL(urls);
			final HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");

			urlConnection.setDoInput(true);
			// Read timeout 5 s and connect timeout 3 s; openStream copies both onto each redirect
			// connection.
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(3000);
			InputStream inputStream = openStream(urlConnection);
			// Read right after openStream, which sets it from the connection it finally used.
			int contentLength = streamLength;

			DebugLog.log(this.context, "PlusLockDownloaderThread", "downloadBitmap urls : " + urls, 2);
			DebugLog.log(this.context, "PlusLockDownloaderThread", "downloadBitmap getContentLength : " + contentLength, 2);

			if (inputStream != null) {
				BitmapFactory.Options option = null;

				try {
					try {

						option = new BitmapFactory.Options();

						// ARGB_8888 from API 17 on, RGB_565 before, which halves memory per pixel
						// on older devices.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
							option.inPreferredConfig = Bitmap.Config.ARGB_8888;
						}else{
							option.inPreferredConfig = Bitmap.Config.RGB_565;
						}

						// Sample size 1 decodes at full size; the 32 KB array is scratch space for
						// the decoder.
						option.inSampleSize = 1;
						option.inTempStorage = new byte[32768]; // 32K
						option.inDither = true;
						if (isImageFile) {
							bmp = saveToCache(urls, inputStream, contentLength, true, option);

							// Blurring runs only on a fully cached file, with the URL passed along
							// to BlurUtils.
							if(blurEnabled && cached){
								BlurUtils.blurBitmap(this.context, bmp, 0, 20.0F, 20, 1.0, 1.0, urls, true);
							}


						} else {
							// Still saved to the image directory and decoded, only with default
							// decode options instead of the tuned ones.
							bmp = saveToCache(urls, inputStream, contentLength, true, null);

							if(blurEnabled && cached){
								BlurUtils.blurBitmap(this.context, bmp, 0, 20.0F, 20, 1.0, 1.0, urls, true);
							}

						}
						return bmp;




					}catch(OutOfMemoryError ome){
						ome.printStackTrace();
						System.gc();
					}finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}catch(OutOfMemoryError ome){
					ome.printStackTrace();
					System.gc();
				}finally {
					if (inputStream != null) {
						inputStream.close();
					}

					// Below API 8 HTTP keep-alive is switched off for the whole process before
					// disconnecting.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
						System.setProperty("http.keepAlive", "false");
					}
					urlConnection.disconnect();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	/**
	 * Turns the URL into a 32-character uppercase hex MD5 string used as the cache file name, so
	 * one URL maps to one file; each byte prints as two digits, for example 10 as 0A and -1 as FF.
	 * Any failure gives null.
	 */
	private String hashKey(String url) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(url.getBytes());
			byte[] messageDigest = digest.digest();
			return String.format(
					"%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
					messageDigest[0], messageDigest[1], messageDigest[2], messageDigest[3],
					messageDigest[4], messageDigest[5], messageDigest[6], messageDigest[7],
					messageDigest[8], messageDigest[9], messageDigest[10], messageDigest[11],
					messageDigest[12], messageDigest[13], messageDigest[14], messageDigest[15]
			);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Posts to the main looper because the view and listener are touched there; the handler is
	 * created on first use. A null bitmap is still posted but never set on a view or passed to the
	 * listener.
	 */
	public void deliverBitmap(final Bitmap bmp) {
		try {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Checked on the main thread, so a stop requested after the download but
						// before this runs still drops the result.
						if (!MediaDownloadThread.this.stopped) {
							if (!MediaDownloadThread.this.useListener) {
								if (MediaDownloadThread.this.viewRef != null) {

									ImageView imageView = (ImageView) MediaDownloadThread.this.viewRef
											.get();
									MediaDownloadThread bitmapWorkerTask = MediaDownloadThread.this
											.findTaskForView(imageView);


									// Identity match means the view still belongs to this
									// download; otherwise the view has moved on and a non-null
									// bitmap only goes into the cache when caching is allowed.
									if (MediaDownloadThread.this.currentTask == bitmapWorkerTask) {
										if (!MediaDownloadThread.this.noCache) {
											ImageCache.bitmapCache.put(
													MediaDownloadThread.this.url, bmp);
										}

										if(bmp != null){
											imageView.setImageBitmap(bmp);
										}

									} else if (bmp != null && !MediaDownloadThread.this.noCache) {
										ImageCache.bitmapCache.put(MediaDownloadThread.this.url,
												bmp);
									}



								}
							} else if (bmp != null) {
								if (!MediaDownloadThread.this.noCache) {
									ImageCache.bitmapCache.put(MediaDownloadThread.this.url,
											bmp);
								}
								if (MediaDownloadThread.this.loadListener != null) {
									// cached tells the listener whether the file on disk matched
									// the expected length.
									MediaDownloadThread.this.loadListener.onBitmapLoaded(bmp, MediaDownloadThread.this.url, MediaDownloadThread.this.cached);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
		}
	}

	public void setDownloaderDrawable(ImageCache.DownloaderDrawable downloaderDrawable) {
		this.downloaderDrawable = downloaderDrawable;
	}

	/**
	 * Same connection setup and redirect handling as downloadBitmap, but the reply is only written
	 * to the video directory; nothing is decoded, returned or delivered.
	 */
	public void downloadVideo(String urls) {
		HttpURLConnection urlConnection = null;


		try {

			final URL uri = new URL(urls);
			urlConnection = (HttpURLConnection) uri.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setReadTimeout(5000);
			urlConnection.setConnectTimeout(3000);

			InputStream inputStream = openStream(urlConnection);
			int contentLength = streamLength;

			DebugLog.log(this.context, "PlusLockDownloaderThread", "downloadVideo urls : " + urls, 2);
			DebugLog.log(this.context, "PlusLockDownloaderThread", "downloadVideo getContentLength : " + contentLength, 2);

			if (inputStream != null) {
				try {
					try {

						saveToCache(urls, inputStream, contentLength, false, null);


					}catch(OutOfMemoryError ome){
						ome.printStackTrace();
						System.gc();
					}finally {
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}catch(OutOfMemoryError ome){
					ome.printStackTrace();
					System.gc();
				}finally {
					if (inputStream != null) {
						inputStream.close();
					}

					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO){
						System.setProperty("http.keepAlive", "false");
					}
					urlConnection.disconnect();

				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}
	
	@Override
	public void run() {
		// Thread.run does nothing here, since no Runnable is given to the superclass constructor.
		super.run();

		if (this.videoMode) {
			downloadVideo(this.url);
		} else {
			// The result goes to deliverBitmap even when null, and it is filtered there.
			Bitmap bitmap = downloadBitmap(this.url, this.width, height, this.isImage);
			deliverBitmap(bitmap);
		}
	}

}
