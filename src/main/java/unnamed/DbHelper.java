/*
 * Owns one SQLiteOpenHelper for exam.db, created lazily by the synchronized getInstance. When the
 * database is first created, it runs each statement of the db.sql asset. The static helpers write
 * a question's favourite flag or answer, and toStatus turns a stored rs into the answer card's
 * state.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import edu.App;

/** The local database: created from assets/db.sql (schema and seed); the user's answers, favourites and history. */
public class DbHelper extends SQLiteOpenHelper {
    public static DbHelper instance;

    public DbHelper() {
        super(App.instance, "exam.db", null, 1);
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null)
            instance = new DbHelper();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = App.instance.getAssets().open("db.sql")) {
            // Statements are split at a semicolon that ends a line, so one statement may span
            // lines, but a semicolon followed by more text on the same line does not split it;
            // blank pieces are skipped.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
            while (scanner.hasNext()) {
                String sql = scanner.next().trim();
                if (!sql.isEmpty())
                    db.execSQL(sql);
            }
        } catch (IOException e) {
            // Rethrown unchecked because onCreate cannot throw IOException; the failure surfaces
            // to whichever caller first opens the database.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void saveFavorite(Question question) {
        getInstance().getWritableDatabase().execSQL("update t set f=" + (question.uf ? 1 : 0) + " where i=" + question.i);
    }

    /** Stores the answer: t.a, the right/wrong count, the wrong-book status rs, and a history row. */
    public static void saveAnswer(Question question) {
        // ua must be non-null here; the comparison is exact, so case and spacing count.
        boolean right = question.ua.equals(question.a);
        SQLiteDatabase db = getInstance().getWritableDatabase();
        // A right answer increments r and raises rs by one from any value of 0 or more, but sets a
        // negative rs to -2; a wrong answer increments w and sets rs to 0. E.g. rs -1 then right
        // gives -2, and rs 0 then right gives 1.
        db.execSQL("update t set a=?, " + (right ? "r=r+1, rs=case when rs>=0 then rs+1 else -2 end" : "w=w+1, rs=0")
                + " where i=" + question.i, new Object[]{question.ua});
        ContentValues values = new ContentValues();
        values.put("i", question.i);
        values.put("d", CommonUtils.now());
        values.put("r", right ? 1 : 0);
        db.insert("th", null, values);
    }

    /** rs to the answer card's state: 0 not answered, 1 right, 2 wrong. */
    public static int toStatus(int rs) {
        if (rs == -1)
            return 0;
        // E.g. rs -2 or 3 gives 1, while rs 0 gives 2, and so does any other negative besides -1
        // and -2.
        return rs == -2 || rs > 0 ? 1 : 2;
    }
}
