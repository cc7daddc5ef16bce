package unnamed;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/** Gson type of an attempt's answers (ph.m): List<AnswerItem>. */
public class AnswerListType {
    public Type type = new TypeToken<List<AnswerItem>>() {}.getType();

    public AnswerListType(Activity activity) {
    }
}
