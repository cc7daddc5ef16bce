/*
 * Keeps one process-wide ImageLoader that setInstance stores and getInstance returns. load wraps a
 * URL in a Request, and its into hands the URL and the target view to the stored
 * AsyncImageDownloader.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** Loads an image URL into an ImageView (through AsyncImageDownloader); on failure the view keeps what it shows. */
public class ImageLoader {
  public enum DecodeConfig { DEFAULT }

  /**
   * Posts to the main thread's looper and is created when the class loads.
   */
  public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
  public static ImageLoader instance;
  public AsyncImageDownloader downloader;

  public ImageLoader(Context context, AsyncImageDownloader downloader, ExternalFilesDirectory dir, DecodeConfig config,
      Object listener, DownloadGuard guard, Object transformer, boolean indicators, boolean logging) {
    this.downloader = downloader;
  }

  public static void setInstance(ImageLoader loader) {
    instance = loader;
  }

  /**
   * Returns null until setInstance has been called.
   */
  public static ImageLoader getInstance() {
    return instance;
  }

  public Request load(String url) {
    return new Request(downloader, url);
  }

  /** One URL to load. */
  public static class Request {
    public AsyncImageDownloader downloader;
    public String url;

    public Request(AsyncImageDownloader downloader, String url) {
      this.downloader = downloader;
      this.url = url;
    }

    /**
     * into returns nothing; fetching and showing the image happen inside the downloader.
     */
    public void into(ImageView view, Object callback) {
      downloader.download(url, view);
    }
  }
}
