package unnamed;

/** A subject (table n, level 0). */
public class Subject {
  public int id;
  public String name;

  /**
   * id and name are kept as given, with no check on either.
   */
  public Subject(int id, String name) {
    this.id = id;
    this.name = name;
  }
}
