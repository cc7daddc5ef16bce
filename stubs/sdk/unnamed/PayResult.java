package unnamed;

/** Stand-in for the Alipay SDK demo's PayResult: resultStatus read from "resultStatus={..};memo={..};result={..}". */
public class PayResult {
    public String resultStatus;

    public PayResult(String raw) {
        for (String part : raw.split(";"))
            if (part.startsWith("resultStatus="))
                resultStatus = part.substring(14, part.length() - 1);
    }
}
