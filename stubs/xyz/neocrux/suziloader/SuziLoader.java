// Stand-in for the video-thumbnail loader SuziLoader, which is not served: it loads a video's
// thumbnail through the framework's ThumbnailUtils into the ImageView. Where the device cannot
// decode the video, the ImageView keeps what it shows.
package xyz.neocrux.suziloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

public class SuziLoader {
    private String path;
    private ImageView imageView;
    private int kind = MediaStore.Images.Thumbnails.MINI_KIND;

    public SuziLoader with(Context context) {
        return this;
    }

    public SuziLoader load(String path) {
        this.path = path;
        return this;
    }

    public SuziLoader into(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public SuziLoader type(String type) {
        kind = "micro".equals(type) ? MediaStore.Images.Thumbnails.MICRO_KIND : MediaStore.Images.Thumbnails.MINI_KIND;
        return this;
    }

    public void show() {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, kind);
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        }
    }
}
