/*
 * Describes each dialpad key: the DTMF character it sends, the raw sound resource it plays and the
 * letters shown under it. Constants are declared row by row as on a keypad (1–9, then *, 0, #),
 * which is the order values() returns.
 */
package com.elvavo.elvavo.call;

import com.welvetra.wispiapp.R;

public enum DTMFEnum {
    KEY_1("1", R.raw.dtmf_1, null),
    KEY_2("2", R.raw.dtmf_2, "ABC"),
    KEY_3("3", R.raw.dtmf_3, "DEF"),
    KEY_4("4", R.raw.dtmf_4, "GHI"),
    KEY_5("5", R.raw.dtmf_5, "JKL"),
    KEY_6("6", R.raw.dtmf_6, "MNO"),
    KEY_7("7", R.raw.dtmf_7, "PQRS"),
    KEY_8("8", R.raw.dtmf_8, "TUV"),
    KEY_9("9", R.raw.dtmf_9, "WXYZ"),
    KEY_star("*", R.raw.dtmf_star, null),
    KEY_0("0", R.raw.dtmf_0, "+"),
    KEY_hash("#", R.raw.dtmf_hash, null);

    private final String dtmf;
    private final int soundId;
    /**
     * Null for 1, * and #, which show no second line; 0 shows "+".
     */
    private final String secondLineValue;

    DTMFEnum(String dtmf, int soundId, String secondLineValue) {
        this.dtmf = dtmf;
        this.soundId = soundId;
        this.secondLineValue = secondLineValue;
    }

    public String getDTMF() {
        return dtmf;
    }

    public int getSoundId() {
        return soundId;
    }

    public String getSecondLineValue() {
        return secondLineValue;
    }
}
