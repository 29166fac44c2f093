/*
 * Loads images through Glide into an ImageView or a custom target, retrying once from a fallback
 * host when the source points at the primary host. Each public overload picks a request manager
 * and target, then loadInternal builds the main request. If a fallback model can be derived,
 * loadInternal chains a second request as Glide's error request. The optional configurator is
 * applied to both requests so they share the same options.
 */
package com.gartaria.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Unified image loader helper that applies Glide with a fallback host for image assets.
 */
public final class HotkpImageLoader {

    /**
     * Only sources on this host get a fallback, which swaps in FALLBACK_HOST.
     */
    private static final String PRIMARY_HOST = "image.assets.example";
    private static final String FALLBACK_HOST = "imga.assets.example";

    private HotkpImageLoader() {
    }

    public static void load(ImageView target, Object source) {
        load(target, source, null);
    }

    public static void load(ImageView target, Object source, RequestConfigurator configurator) {
        // Glide.with(view) ties the request to the view's lifecycle, and the ImageView is wrapped
        // in a DrawableImageViewTarget.
        RequestManager requestManager = Glide.with(target);
        Target<Drawable> viewTarget = new DrawableImageViewTarget(target);
        loadInternal(requestManager, source, viewTarget, configurator);
    }

    public static void load(Context context, Object source, Target<Drawable> target, RequestConfigurator configurator) {
        RequestManager requestManager = Glide.with(context);
        loadInternal(requestManager, source, target, configurator);
    }

    private static void loadInternal(RequestManager requestManager, Object source,
                                     Target<Drawable> target, RequestConfigurator configurator) {
        RequestBuilder<Drawable> primary = createRequest(requestManager, source, configurator);
        Object fallbackSource = resolveFallbackModel(source);
        if (fallbackSource != null) {
            RequestBuilder<Drawable> fallbackRequest = createRequest(requestManager, fallbackSource, configurator);
            // Glide starts the error request only when the primary request fails.
            primary = primary.error(fallbackRequest);
        }
        primary.into(target);
    }

    private static RequestBuilder<Drawable> createRequest(RequestManager requestManager,
                                                          Object source,
                                                          RequestConfigurator configurator) {
        RequestBuilder<Drawable> builder = requestManager.asDrawable().load(source);
        if (configurator != null) {
            configurator.configure(builder);
        }
        return builder;
    }

    private static Object resolveFallbackModel(Object source) {
        String url = extractUrl(source);
        if (url == null || !isPrimaryHost(url)) {
            return null;
        }
        String fallbackUrl = toFallbackUrl(url);
        // Equal URLs mean no substitution happened, so an identical second request is not added.
        if (fallbackUrl.equals(url)) {
            return null;
        }
        // A Uri source gets a Uri fallback; every other source, including non-string models, gets
        // a String.
        if (source instanceof Uri) {
            return Uri.parse(fallbackUrl);
        }
        return fallbackUrl;
    }

    private static String extractUrl(Object source) {
        if (source == null) {
            return null;
        }
        if (source instanceof Uri) {
            return source.toString();
        }
        if (source instanceof String) {
            return (String) source;
        }
        // Any other model type is matched against the hosts through its toString() form.
        return source.toString();
    }

    private static boolean isPrimaryHost(String url) {
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // The host match is exact and case-insensitive; a URL with no parsable host, e.g. one
            // without a scheme, falls back to a plain substring check.
            if (host != null) {
                return PRIMARY_HOST.equalsIgnoreCase(host);
            }
        } catch (Exception ignored) {
        }
        return url.contains(PRIMARY_HOST);
    }

    private static String toFallbackUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (PRIMARY_HOST.equalsIgnoreCase(uri.getHost())) {
                Uri.Builder builder = uri.buildUpon();
                builder.authority(FALLBACK_HOST);
                return builder.build().toString();
            }
        } catch (Exception ignored) {
        }
        // Text replacement for URLs the Uri path did not rewrite; every occurrence of the primary
        // host is replaced.
        return url.replace(PRIMARY_HOST, FALLBACK_HOST);
    }

    /**
     * Lets callers add options to each request before it starts; it is called once per request
     * built, so twice when a fallback exists.
     */
    public interface RequestConfigurator {
        void configure(RequestBuilder<Drawable> builder);
    }
}
