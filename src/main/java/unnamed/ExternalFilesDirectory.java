package unnamed;

import android.content.Context;

import java.io.File;

/** The app's files folder, where images are written while they download. */
public class ExternalFilesDirectory {
  public File dir;

  public ExternalFilesDirectory(Context context) {
    dir = context.getFilesDir();
  }
}
