package com.elvavo;
public class DbgLog {
    public static void on() {
        Log.setLogLevel(2); org.robolectric.shadows.ShadowLog.stream = System.out;
        Log.fileLogProxy = new Log.FileLogProxy() {
            public int verbose(String t, String m) { return p(t, m, null); }
            public int info(String t, String m) { return p(t, m, null); }
            public int verbose(String t, String m, Throwable e) { return p(t, m, e); }
            public int debug(String t, String m) { return p(t, m, null); }
            public int info(String t, String m, Throwable e) { return p(t, m, e); }
            public int debug(String t, String m, Throwable e) { return p(t, m, e); }
        };
    }
    static int p(String t, String m, Throwable e) { System.out.println("LOG " + t + ": " + m); if (e != null) e.printStackTrace(System.out); return 0; }
}
