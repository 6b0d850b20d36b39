package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/**
 * The ads' event log: format joins the parts of one event into a line, record logs it.
 */
public class AdvEventLog {
    private static final String TAG = "AdvEventLog";
    private static final AdvEventLog instance = new AdvEventLog();

    public static AdvEventLog getInstance() {
        return instance;
    }

    public String format(String... parts) {
        return String.join("|", parts);
    }

    public void record(String line) {
        ULLog.info(TAG, line);
    }
}
