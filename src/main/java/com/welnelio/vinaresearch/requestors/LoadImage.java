/*
 * Loads a remote image through the shared Volley image loader into an ImageView, ImageButton or
 * CircularImageView, with one overload for each. Every overload does nothing for a null or empty
 * URL, so the view keeps whatever it already showed. On failure each overload shows the given
 * drawable resource instead. Only the ImageView overload follows HTTP redirects, by calling itself
 * again with the URL from the response's Location header.
 */
package com.welnelio.vinaresearch.requestors;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.pkmmte.view.CircularImageView;
import com.welnelio.vinaresearch.network.VolleySingleton;

import java.net.HttpURLConnection;

public class LoadImage {
    /**
     * Taken once from the singleton when the class loads, so all three overloads share one loader.
     */
    public static ImageLoader mImageLoader = VolleySingleton.getInstance().getImageLoader();

    public static void load(final String url, final ImageView imageView, final int defaultImage) {
        if (url != null && !url.equals("")) {
            mImageLoader.get(url, new ImageListener() {
                @Override
                public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
                    imageView.setImageBitmap(imageContainer.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failure with no HTTP response has no status code to inspect, so it falls
                    // straight back to the default image.
                    if (volleyError.networkResponse == null)
                        imageView.setImageResource(defaultImage);
                    else {
                        int status = volleyError.networkResponse.statusCode;
                        // Follow redirects manually to the new location
                        if (HttpURLConnection.HTTP_MOVED_PERM == status || HttpURLConnection.HTTP_MOVED_TEMP == status || HttpURLConnection.HTTP_SEE_OTHER == status) {
                            // For 301, 302 or 303 the next URL comes from the Location header; if
                            // that header is missing, the recursive call receives null and its
                            // first check makes it do nothing, so the default is never set.
                            load(volleyError.networkResponse.headers.get("Location"), imageView, defaultImage);
                        } else {
                            imageView.setImageResource(defaultImage);
                        }
                    }

                }
            });
        }
    }

    public static void load(final String url, final ImageButton imageButton, final int defaultImage) {
        if (url != null && !url.equals("")) {
            mImageLoader.get(url, new ImageListener() {

                @Override
                public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
                    imageButton.setImageBitmap(imageContainer.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // There is no redirect handling here, so any error, including a 3xx, shows the
                    // default.
                    imageButton.setImageResource(defaultImage);
                }
            });
        }

    }

    public static void load(final String url, final CircularImageView imageView, final int defaultImage) {
        if (url != null && !url.equals("")) {
            mImageLoader.get(url, new ImageListener() {
                @Override
                public void onResponse(ImageContainer imageContainer, boolean isImmediate) {
                    // Unlike the other overloads, a null bitmap is skipped here, so the view keeps
                    // its current image when the listener reports no bitmap.
                    if (imageContainer.getBitmap() != null)
                        imageView.setImageBitmap(imageContainer.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    imageView.setImageResource(defaultImage);
                }
            });
        }
    }
}
