package unnamed;

import java.io.File;

/** Keeps half-downloaded images out of the cache: a download goes to a temporary file first. */
public class DownloadGuard {
  public ExternalFilesDirectory dir;

  public DownloadGuard(ExternalFilesDirectory dir) {
    this.dir = dir;
  }

  public File tempFile(String url) {
    return new File(dir.dir, Integer.toHexString(url.hashCode()) + ".part");
  }
}
