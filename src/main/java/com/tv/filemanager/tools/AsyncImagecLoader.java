/*
 * Caches thumbnails for image and video paths in a map of soft references, so the garbage
 * collector may drop entries under memory pressure and they are rebuilt on the next request. A
 * cache miss starts a new thread for that call, builds the bitmap there and posts the callback to
 * the main looper. The first call for a path therefore returns null, and the caller must keep its
 * placeholder until imageLoaded arrives.
 */
package com.tv.filemanager.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tv.filemanager.MainActivity;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 异步加载图片和视频的缩略图：已缓存的立即返回，否则返回 null，缩略图读好后在 UI 线程回调.
 */
public class AsyncImagecLoader {
	private ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadDrawable(String path, ImageCallback callback) {
		return load(path, false, callback);
	}

	public Drawable loadVideoDrawable(String path, ImageCallback callback) {
		return load(path, true, callback);
	}

	private Drawable load(final String path, final boolean video, final ImageCallback callback) {
		SoftReference<Drawable> ref = imageCache.get(path);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = video
						? ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND)
						: imageThumbnail(path);
				// 读不出缩略图时保留占位图
				if (bitmap == null) {
					return;
				}
				// Resources come from MainActivity.getInstance(), so a MainActivity must have been
				// created before thumbnails load.
				final Drawable drawable = new BitmapDrawable(MainActivity.getInstance().getResources(), bitmap);
				imageCache.put(path, new SoftReference<Drawable>(drawable));
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, path);
					}
				});
			}
		}).start();
		return null;
	}

	/** 按网格格子的大小（360×263）缩小解码. */
	private Bitmap imageThumbnail(String path) {
		int w = Config.scaleX(360);
		int h = Config.scaleY(263);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Decodes at a reduced scale before the exact crop; e.g. a 4000×3000 photo for a 360×263
		// cell on a 1920×1080 screen gives min(11, 11) = 11, and images smaller than the cell keep
		// 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
	}
}
