package unnamed;

import java.util.List;

/** A paper's JSON (p.d): kind t (0 past, 1 predicted), name n, parts l. */
public class PaperData {
    public int t;
    public String n;
    public List<PartBlock> l;
}
