/*
 * Loads an image file into an ImageView with Glide, which decodes it off the main thread.
 */
package net.norlanex.myclamp.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

public abstract class GlideUtils {

    public static void showPhotoFromFile(Context context, File photo, ImageView imageComments) {
        Glide.with(context).load(photo).into(imageComments);
    }
}
