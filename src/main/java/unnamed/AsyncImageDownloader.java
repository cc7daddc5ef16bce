/*
 * Resolves an image URL in tiers. A MemoryCache hit is shown at once on the calling thread.
 * Otherwise a new thread takes the InternalCache file, first downloading it through
 * ApiClient.httpClient into a DownloadGuard temp file if it is missing, then decodes it, keeps the
 * bitmap in memory and posts it to the view through the handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Shows an image URL in an ImageView: from memory, else from the disk cache or the network (HttpClient) on a background thread. */
public class AsyncImageDownloader {
  public MemoryCache memory;
  public Handler handler;
  public InternalCache cache;
  public DownloadGuard guard;

  public AsyncImageDownloader(Context context, MemoryCache memory, Handler handler, InternalCache cache,
      ExternalFilesDirectory dir, DownloadGuard guard) {
    this.memory = memory;
    this.handler = handler;
    this.cache = cache;
    this.guard = guard;
  }

  public void download(String url, ImageView view) {
    Bitmap cached = memory.get(url);
    if (cached != null) {
      // A hit returns before any thread is started.
      view.setImageBitmap(cached);
      return;
    }
    new Thread(() -> {
      try {
        File file = cache.file(url);
        if (!file.exists()) {
          File part = guard.tempFile(url);
          try (OutputStream out = new FileOutputStream(part)) {
            out.write(ApiClient.httpClient.execute(url, null, null));
          }
          // Renaming only after the full write means an interrupted download is not left at the
          // cache path.
          part.renameTo(file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // A file that fails to decode leaves the view unchanged; any exception is swallowed the
        // same way, with no retry.
        if (bitmap != null) {
          memory.put(url, bitmap);
          handler.post(() -> view.setImageBitmap(bitmap));
        }
      } catch (Exception ignored) {
      }
    }).start();
  }
}
