/*
 * Moves a loaded paper between components as a Parcelable: writeToParcel writes the question list
 * and then qc, and CREATOR reads them back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A loaded paper: its questions l in paper order and the number qc of answerable ones. */
public class ExamPaper implements Parcelable {
    public List<Question> l;
    public int qc;

    public static final Creator<ExamPaper> CREATOR = new Creator<ExamPaper>() {
        @Override
        public ExamPaper createFromParcel(Parcel in) {
            ExamPaper paper = new ExamPaper();
            // Reads must follow the write order in writeToParcel; swapping these two reads would
            // misread the stream.
            paper.l = in.createTypedArrayList(Question.CREATOR);
            paper.qc = in.readInt();
            return paper;
        }

        @Override
        public ExamPaper[] newArray(int size) {
            return new ExamPaper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(l);
        dest.writeInt(qc);
    }
}
