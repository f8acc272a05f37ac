/*
 * Holds one Picasso instance, backed by an OkHttp client, shared across the app through an eagerly
 * created singleton. buildPicasso must run before either load method, or getPicassoDownloader
 * returns null. Both load methods prefix media-host URLs that have no scheme with https. The
 * masked variant applies CircleTransformMask, sized from the view's measurements at call time.
 */
package com.dramelio.ihm;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.dramelio.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoLoader {
    private static PicassoLoader ourInstance = new PicassoLoader();

    private Picasso picasso;

    public static PicassoLoader getInstance() {
        return ourInstance;
    }

    private PicassoLoader() {
    }

    public void loadImageMask(Context context, ImageView imageView, String url) {
        // urls given without scheme get the https prefix
        String newUrl = url.startsWith("media-host.example") ? "https://" + url : url;

        // The view's measured size is read now; if the view has not been measured yet both values
        // are 0, and scaleBitmap then leaves the bitmaps unscaled.
        getPicassoDownloader()
            .load(newUrl)
            .transform(new CircleTransformMask(context, imageView.getMeasuredWidth(), imageView.getMeasuredHeight()))
            .into(imageView);

        Log.d("size", "" + (imageView.getMeasuredWidth() + imageView.getMeasuredHeight()));
    }

    /**
     * Static, so at most one error is copied and toasted per process; later calls do nothing.
     */
    static boolean errorShown = false;
    private static void showError(Context context, String message) {

        if (!errorShown) {
            // copie du message dans le presse papier
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("error", message);
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context, "erreur copi\u00e9", Toast.LENGTH_SHORT).show();
            errorShown = true;
        }
    }

    public void loadImage(Context context, ImageView imageView, String url) {
        // urls given without scheme get the https prefix
        String newUrl = url.startsWith("media-host.example") ? "https://" + url : url;

        getPicassoDownloader().load(newUrl).into(imageView);
    }

    public void buildPicasso (Context context) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The interceptor rebuilds each request unchanged and passes it on, so it adds nothing to
        // the request.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request.Builder builder = chain.request().newBuilder();
                return chain.proceed(builder.build());
            }
        });
        // Each call replaces the shared instance, built on the given context.
        picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(builder.build()))
                .build();
    }

    public Picasso getPicassoDownloader () {
        return picasso;
    }
}
