/*
 * Loads server images into ImageViews with Glide, first turning the given path into a full URL
 * with Endpoints.fullUrl. Avatars are circle-cropped; full images keep their shape. Both show the
 * default avatar while loading and if loading fails.
 */
package com.zensato.app.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zensato.app.R;
import com.zensato.app.network.Endpoints;

/**
 * تحميل الصور من الخادم بـ Glide + تدوير دائري للأفاتار.
 */
public class ImageUtil {

    public static void loadAvatar(ImageView view, String path) {
        String url = Endpoints.fullUrl(path);
        // Binding Glide to the view's context ties the request to that screen's lifecycle.
        Glide.with(view.getContext())
                .load(url)
                .apply(RequestOptions.bitmapTransform(new CircleCrop())
                        .placeholder(R.drawable.ic_default_avatar)
                        .error(R.drawable.ic_default_avatar))
                .into(view);
    }

    public static void loadFull(ImageView view, String path) {
        String url = Endpoints.fullUrl(path);
        Glide.with(view.getContext())
                .load(url)
                .placeholder(R.drawable.ic_default_avatar)
                .error(R.drawable.ic_default_avatar)
                .into(view);
    }
}
