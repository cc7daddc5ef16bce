package unnamed;

/** Whether the level-1 chapter at index of the chapter list is expanded. */
public class ChapterSelection {
  public boolean expanded;
  public int index;

  public ChapterSelection(boolean expanded, int index) {
    this.expanded = expanded;
    this.index = index;
  }
}
