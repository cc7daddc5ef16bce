package unnamed;

import edu.AnalysisActivity;

/** The same List<AnswerItem> type, for the analysis answer card. */
public class ChoiceAnswerListType extends AnswerListType {
    public ChoiceAnswerListType(AnalysisActivity activity) {
        super(activity);
    }
}
