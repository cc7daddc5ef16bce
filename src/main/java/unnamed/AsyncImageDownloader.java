package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Shows an image URL in an ImageView: from memory, else from the disk cache or the network on a background thread. */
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
      view.setImageBitmap(cached);
      return;
    }
    new Thread(() -> {
      try {
        File file = cache.file(url);
        if (!file.exists()) {
          File part = guard.tempFile(url);
          HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
          conn.setConnectTimeout(10000);
          conn.setReadTimeout(20000);
          try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; )
              out.write(buf, 0, n);
          }
          part.renameTo(file);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
          memory.put(url, bitmap);
          handler.post(() -> view.setImageBitmap(bitmap));
        }
      } catch (Exception ignored) {
      }
    }).start();
  }
}
