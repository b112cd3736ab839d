/*
 * Tests ImageCache and MediaDownloadThread against LockServer on port 18472 and two throwaway
 * HttpServers: one promises more bytes than it sends, the other redirects every path back to
 * LockServer. They check the memory and disk caches after a display, the blurred copy written by a
 * scaled prefetch, that a short download leaves no file, and that redirected image and video
 * downloads are still stored.
 */
package com.igaworks.adpopcorn.pluslock.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.igaworks.adpopcorn.pluslock.LockTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest extends LockTestSupport {

	@Test
	public void displayedImageIsCachedInMemoryAndOnDisk() throws Exception {
		String url = "http://127.0.0.1:18472/image/cache-test.png";
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		ImageCache.displayImage(app, url, new ImageView(app), 720, 1280, false, (bitmap, key, ok) -> loaded.add(bitmap));
		waitFor(() -> loaded.size() == 1);
		// The view size passed is 720 x 1280, yet the loaded bitmap is 360 wide.
		assertEquals(360, loaded.get(0).getWidth());
		assertNotNull(ImageCache.getCacheFilePath(url, false));
		// The memory cache holds the very same Bitmap object, keyed by the URL.
		assertSame(loaded.get(0), ImageCache.bitmapCache.get(url));

		ImageCache.displayImage(app, url, new ImageView(app), 720, 1280, false, (bitmap, key, ok) -> loaded.add(bitmap));
		// No waitFor here: the second display answers from memory, so the callback has already run
		// with the same object when displayImage returns.
		assertSame(loaded.get(0), loaded.get(1));
	}

	@Test
	public void prefetchWithScaleOnlyStoresABlurredCopy() throws Exception {
		String url = "http://127.0.0.1:18472/image/blur-test.png";
		// The final true asks for the scaled copy; the test then waits until the cached file
		// decodes at 180 x 320.
		ImageCache.downloadImage(app, url, 0, 0, true);
		// the blurred copy, once written whole, is half the size of the 360 x 640 download
		waitFor(() -> {
			Bitmap blurred = ImageCache.decodeCachedBitmap(url, 0, 0);
			return blurred != null && blurred.getWidth() == 180 && blurred.getHeight() == 320;
		});
		assertNotNull(ImageCache.getCacheFilePath(url, false));
	}

	@Test
	public void downloadShortOfItsLengthLeavesNoFile() throws Exception {
		HttpServer shortServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		shortServer.createContext("/", exchange -> {
			// Announces a 1000-byte body but writes only 10 before closing, so the client reads
			// less than the Content-Length.
			exchange.sendResponseHeaders(200, 1000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[10]);
			out.flush();
			exchange.close();
		});
		shortServer.start();
		try {
			String url = "http://127.0.0.1:" + shortServer.getAddress().getPort() + "/short.png";
			MediaDownloadThread download = new MediaDownloadThread(app, url, null, 0, 0, null, true);
			// Called directly on this thread, so the cache can be checked right after it returns.
			download.downloadBitmap(url, 0, 0, true);
			assertNull(ImageCache.getCacheFilePath(url, false));
		} finally {
			shortServer.stop(0);
		}
	}

	@Test
	public void redirectedImageAndVideoAreKept() throws Exception {
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", "http://127.0.0.1:18472" + exchange.getRequestURI().getPath());
			// Every path gets a 302 pointing to the same path on LockServer, with a small body the
			// client must skip.
			exchange.sendResponseHeaders(302, 5);
			exchange.getResponseBody().write("moved".getBytes());
			exchange.close();
		});
		moved.start();
		try {
			String base = "http://127.0.0.1:" + moved.getAddress().getPort();
			String image = base + "/image/moved.png", video = base + "/video/moved.mp4";
			new MediaDownloadThread(app, image, null, 0, 0, null, true).downloadBitmap(image, 0, 0, true);
			assertNotNull(ImageCache.getCacheFilePath(image, false));
			// The video is looked up with true, in the video cache, unlike the image above it.
			new MediaDownloadThread(app, video).downloadVideo(video);
			assertNotNull(ImageCache.getCacheFilePath(video, true));
		} finally {
			moved.stop(0);
		}
	}
}
