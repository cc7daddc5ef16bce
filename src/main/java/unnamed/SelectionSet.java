package unnamed;

import java.util.ArrayList;

/** The level-1 chapters of a tree, in order, each with its expanded state. */
public class SelectionSet<T> extends ArrayList<T> {
}
