package unnamed;

/** A chapter row of the tree: count is the number the row shows, type the chapter's total questions (n.t). */
public class Chapter {
  public boolean hasChildren;
  public String name;
  public int id;
  public int level;
  public int count;
  public int type;
}
