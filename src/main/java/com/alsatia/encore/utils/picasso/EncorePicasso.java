/*
 * Builds one process-wide Picasso instance that downloads through an OkHttp client with a 100 MB
 * disk cache in the app's cache folder, and hands it out through get(). A network interceptor
 * rewrites each response's cache-control to a randomized max-age of at least 30 days and a
 * max-stale of 180 days, so images stay in the disk cache far longer than the server may allow.
 * initPicasso must run before get(); any later calls to initPicasso return early and keep the
 * first instance.
 */
package com.alsatia.encore.utils.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class EncorePicasso {

    private EncorePicasso() {}

    private static final long PICASSO_CACHE_SIZE = 100 * 1024 * 1024; // 100M
    private static final String PICASSO_CACHE_FOLDER = "alsatia-picasso-cache";

    private static final long IMAGES_CACHE_MAX_AGE = TimeUnit.DAYS.toSeconds(30L);
    private static final long IMAGES_CACHE_MAX_STALE = TimeUnit.DAYS.toSeconds(180L);
    private static final int IMAGES_CACHE_MAX_AGE_MARGIN_DAYS = 30;

    private static Picasso sCustomPicasso;

    public static boolean isInit() {
        return sCustomPicasso != null;
    }

    /**
     * Synchronized so two threads cannot both pass the isInit() check and build separate
     * instances.
     */
    public static synchronized void initPicasso(@NonNull Context context, boolean lowMemory) {

        if (isInit()) {
            Logger.d("EncorePicasso", "EncorePicasso is already init");
            return;
        }

        final Picasso.Builder builder = new Picasso.Builder(context);
        // RGB_565 stores 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory but
        // dropping alpha.
        builder.defaultBitmapConfig(lowMemory ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);

        // Create default OkHttpClient for Picasso
        final OkHttpClient client = new OkHttpClient();

        // CacheInterceptor overrides the cache headers sent by the server
        client.networkInterceptors().add(new CacheInterceptor());
        client.setCache(new Cache(createDefaultCacheDir(context), PICASSO_CACHE_SIZE));

        builder.downloader(new OkHttpDownloader(client));
        sCustomPicasso = builder.build();

        try {
            // Also installs the instance as Picasso's global singleton so Picasso.with() returns
            // it; if a singleton was already installed, the exception is swallowed and only get()
            // returns this instance.
            Picasso.setSingletonInstance(sCustomPicasso);
        } catch (IllegalStateException e) {
            //it was already set
        }
    }

    /**
     * Use this instead of <code>Picasso.with()</code>
     *
     */
    public static Picasso get() {
        if (sCustomPicasso == null) {
            // Precondition: initPicasso must have completed first.
            throw new IllegalArgumentException("initPicasso hasn't been called yet");
        }
        return sCustomPicasso;
    }

    private static File createDefaultCacheDir(Context context) {
        // The application context's cache directory is used, so any Context passed in resolves to
        // the same folder.
        final File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE_FOLDER);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    private static final class CacheInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // Replaces the server's cache-control with a randomized max-age and a long max-stale
            final Response originalResponse = chain.proceed(chain.request());
            final Response.Builder cachedResponse = originalResponse.newBuilder();

            // max-stale is 180 days, which is 15,552,000 seconds.
            cachedResponse.header("cache-control", "max-age=" + getRandomizedCacheMaxAge() + ", max-stale=" + IMAGES_CACHE_MAX_STALE);

            return cachedResponse.build();
        }

        private long getRandomizedCacheMaxAge() {
            // The base is 30 days (2,592,000 seconds), plus a whole number of days from
            // FansSdkHelper.getRandomInt(30) converted to seconds, so images fetched together get
            // different expiries.
            return IMAGES_CACHE_MAX_AGE + TimeUnit.DAYS.toSeconds(FansSdkHelper.getRandomInt(IMAGES_CACHE_MAX_AGE_MARGIN_DAYS));
        }
    }

}
