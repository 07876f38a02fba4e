/*
 * Drives a native multi-target ping engine through one lazily created instance and turns its text
 * reports into maps of Report keyed by ping id. The native report calls return newline-separated
 * records, which parseReports decodes. onReportProgress uses a numeric state code to pick which
 * map goes to the registered listener. If no listener is set when progress arrives, nothing is
 * delivered.
 */
package sdk.nextgenvpn;

import java.util.HashMap;
import java.util.Map;

public class NgvPingManager {


    private static NgvPingManager ngvPingManager;

    private OnGetPingResultListener onGetPingResult;

    public void setOnGetPingResultListener(OnGetPingResultListener onGetPingResult) {
        this.onGetPingResult = onGetPingResult;
    }

    public interface OnGetPingResultListener {
        void onGetPingResult(Map<String, Report> reports, int type);
    }


    private NgvPingManager() {
    }

    public static NgvPingManager getNgvPingManager() {
        if (ngvPingManager == null) {
            synchronized (NgvPingManager.class) {
                if (ngvPingManager == null) {
                    ngvPingManager = new NgvPingManager();
                }
            }
        }
        return ngvPingManager;
    }

    public native boolean init(int threadNum, int pingTimes, int pingTimeoutMs);

    public native void reset();

    public native void pingMulti(String s);

    public native void stopAsync();

    public native void stopSync();

    public native void test();

    public native String fetchUpdatedReportsNative();

    public native String getReportsNative();


    public Map<String, Report> fetchUpdatedReports() {
        return parseReports(fetchUpdatedReportsNative());
    }

    public Map<String, Report> getReports() {
        return parseReports(getReportsNative());
    }

    /**
     * Reads fields 0 to 3 only. valueOf throws IllegalArgumentException on a name outside the enum
     * and parseInt throws NumberFormatException; neither is caught here or in parseReports. For
     * example, "p1;Complete;Success;42;x" gives id p1, Complete, Success and 42 ms.
     */
    public static Report parseReport(String[] fields) {
        Report result = new Report();
        result.pingId = fields[0];
        result.state = ReportState.valueOf(fields[1]);
        result.result = ReportResult.valueOf(fields[2]);
        result.pingDelayMs = Integer.parseInt(fields[3]);
        return result;
    }

    /**
     * Each line must split into exactly five fields or it is skipped. That drops blank lines and,
     * because String.split discards trailing empty strings, also a line ending in "42;". When an
     * id repeats, the last line read wins.
     */
    public static Map<String, Report> parseReports(String data) {
        Map<String, Report> result = new HashMap<>();
        for (String line : data.split("\n")) {
            String[] fields = line.split(";");
            if (fields.length != 5) {
                continue;
            }
            result.put(fields[0], parseReport(fields));
        }
        return result;
    }


    public void onReportProgress(int state) {
        // Fetched on every call, before the listener check, although only state 3 uses it.
        final Map<String, Report> finalReports = getReports();
        if (onGetPingResult != null) {
            // State 2 passes the map from fetchUpdatedReports and state 3 the full map from
            // getReports; any other state notifies nothing.
            if (state == 2) {
                Map<String, Report> updatedReports = fetchUpdatedReports();
                onGetPingResult.onGetPingResult(updatedReports, state);
            } else if (state == 3) {
                onGetPingResult.onGetPingResult(finalReports, state);
            }

        }

    }


    static {
        System.loadLibrary("ngvcore");

    }


    public enum ReportState {
        None,
        Queued,
        Incomplete,
        Complete
    }

    public enum ReportResult {
        None,
        Success,
        Timeout,
        Error,
        Unknown
    }


    public static class Report {
        public String pingId;
        public ReportState state;
        public ReportResult result;
        public int pingDelayMs;
    }
}
