package unnamed;

/** A paper question's favourite flag and note from table t. */
public class AnswerRecord {
    public boolean fav;
    public String note;

    public AnswerRecord(boolean fav, String note) {
        this.fav = fav;
        this.note = note;
    }
}
