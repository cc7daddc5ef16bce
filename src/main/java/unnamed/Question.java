/*
 * Holds one question's server fields together with the user's state, and travels between
 * activities as a Parcelable. writeToParcel and CREATOR must handle the same twelve fields in the
 * same order, with the two booleans written as ints. A new field has to be added at the same place
 * in both, or every later field is read wrongly.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A question as the server sends it (i id, t type, m material, q stem, o options, a answer, j explanation, s score)
 * with the user's state (ua answer, un note, uf favourite, answered).
 */
public class Question implements Parcelable {
    public int i;
    public int t;
    public String m;
    public String q;
    public List<String> o;
    public String a;
    public String j;
    public float s;
    public String ua;
    public String un;
    public boolean uf;
    public boolean answered;

    public Question() {
    }

    /**
     * Types 2 and 3 count as multiple-answer; every other type value does not.
     */
    public boolean isMultiple() {
        return t == 2 || t == 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(i);
        out.writeInt(t);
        out.writeString(m);
        out.writeString(q);
        out.writeStringList(o);
        out.writeString(a);
        out.writeString(j);
        out.writeFloat(s);
        out.writeString(ua);
        out.writeString(un);
        // Booleans are written as 1 or 0, and any non-zero int reads back as true.
        out.writeInt(uf ? 1 : 0);
        out.writeInt(answered ? 1 : 0);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            Question x = new Question();
            x.i = in.readInt();
            x.t = in.readInt();
            x.m = in.readString();
            x.q = in.readString();
            x.o = in.createStringArrayList();
            x.a = in.readString();
            x.j = in.readString();
            x.s = in.readFloat();
            x.ua = in.readString();
            x.un = in.readString();
            x.uf = in.readInt() != 0;
            x.answered = in.readInt() != 0;
            return x;
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
