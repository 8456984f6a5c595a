// Replacement for Glide (served, but it does not compile here without androidx or the support
// library): Glide.with(activity).load(file).into(imageView) decodes the file into the view.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

public final class Glide {
    private File file;

    public static Glide with(Activity activity) {
        return new Glide();
    }

    public Glide load(File file) {
        this.file = file;
        return this;
    }

    public void into(ImageView view) {
        view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
