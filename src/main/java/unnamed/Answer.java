package unnamed;

/** A question's saved user answer and note, read from table t before its content loads. */
public class Answer {
    public String ua;
    public String un;

    public Answer(String ua, String un) {
        this.ua = ua;
        this.un = un;
    }
}
