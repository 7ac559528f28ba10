package me.meia.meiaedu.thirdparty.alipay;

/**
 * The result text of PayTask.pay, "resultStatus={9000};memo={...};result={...}", split into the
 * parts the pay screens read. resultStatus: 9000 paid, 8000 being confirmed, 6001 cancelled,
 * anything else failed.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            int start = part.indexOf("={");
            if (start < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(start + 2, part.length() - 1);
            switch (part.substring(0, start)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
