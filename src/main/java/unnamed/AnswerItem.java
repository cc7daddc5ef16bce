package unnamed;

/** One answer of a paper attempt (ph.m): question id a, status b (0 unfinished, 1 right, 2 wrong), user answer c. */
public class AnswerItem {
    public int a;
    public int b;
    public String c;

    public AnswerItem(int a, int b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
