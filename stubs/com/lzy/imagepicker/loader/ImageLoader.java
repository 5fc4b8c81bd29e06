// Stands in for the ImagePicker library: a small replacement written for this project.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Draws pictures into views; supplied by the caller through ImagePicker.setImageLoader. */
public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
