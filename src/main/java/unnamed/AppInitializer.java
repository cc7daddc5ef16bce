package unnamed;

import edu.App;

/** First step of App.onCreate: keeps this device's id (CommonUtils.collectInfo). */
public class AppInitializer {
  public static final AppInitializer INSTANCE = new AppInitializer();

  public void init(App app) {
    CommonUtils.collectInfo();
  }
}
