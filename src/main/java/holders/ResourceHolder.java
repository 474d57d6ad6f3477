/*
 * Frees memory held by the shared image loader by clearing its memory cache; disk-cached files
 * stay, and later loads simply decode again.
 */
package holders;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Releases what the editor leaves behind when it is destroyed: the full-size pictures it loaded
 * stay in the image loader's memory cache until then.
 */
public class ResourceHolder {

    public void release() {
        ImageLoader.getInstance().clearMemoryCache();
    }
}
