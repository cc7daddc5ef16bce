package unnamed;

import android.content.Context;

import java.io.File;

/** Downloaded images on disk, in the app's cache folder, one file per URL. */
public class InternalCache {
  public File dir;

  public InternalCache(Context context) {
    dir = new File(context.getCacheDir(), "img");
    dir.mkdirs();
  }

  public File file(String url) {
    return new File(dir, Integer.toHexString(url.hashCode()));
  }
}
