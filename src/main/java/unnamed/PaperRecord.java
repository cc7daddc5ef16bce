package unnamed;

/** One paper attempt (a row of ph) as MyPaperActivity lists it. */
public class PaperRecord {
    public int id, subjectId, paperId, questionCount, answeredCount, correctCount;
    public String name, date;
    public float score;
}
