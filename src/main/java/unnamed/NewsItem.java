package unnamed;

/** One news entry as the server sends it: title, date, url. */
public class NewsItem {
    public String t;
    public String d;
    public String u;
}
