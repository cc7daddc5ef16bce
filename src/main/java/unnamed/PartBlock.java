package unnamed;

import java.util.List;

/** A part of a paper: title n, question ids l. */
public class PartBlock {
    public String n;
    public List<Integer> l;
}
