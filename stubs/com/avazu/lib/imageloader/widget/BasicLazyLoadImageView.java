// Stand-in for the avazu library's lazy image view (not served): fetches the image in the
// background, caches it by address and shows it.
package com.avazu.lib.imageloader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasicLazyLoadImageView extends ImageView {

	private static final Map<String, Bitmap> cache = new ConcurrentHashMap<String, Bitmap>();

	public BasicLazyLoadImageView(Context context) {
		super(context);
	}

	public void requestDisplayURL(final String url) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
