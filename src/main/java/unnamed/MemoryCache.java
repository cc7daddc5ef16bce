package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The last 40 decoded images by URL. */
public class MemoryCache extends LruCache<String, Bitmap> {
  public MemoryCache() {
    super(40);
  }
}
