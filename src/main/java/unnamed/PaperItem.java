package unnamed;

/** A row of the paper lists (table p). */
public class PaperItem {
    public int id;
    public String name;

    public PaperItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
