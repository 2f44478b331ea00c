/*
 * sortPairs sorts a copy of the given list by each pair's message time, newest first, so the
 * caller's list keeps its order.
 */
package com.elvavo.elvavo.notification.im;

import android.support.v4.util.Pair;

import com.elvavo.chat.ElvavoChatRoom;
import com.elvavo.chat.ElvavoMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Orders message notifications: the newest message comes first. Messages without a date go last.
 */
final class ElvavoMessagesGrader {

    private ElvavoMessagesGrader() {
    }

    static List<Pair<ElvavoMessage, ElvavoChatRoom>> sortPairs(List<Pair<ElvavoMessage, ElvavoChatRoom>> pairs) {
        List<Pair<ElvavoMessage, ElvavoChatRoom>> sorted = new ArrayList<>(pairs);
        Collections.sort(sorted, (lhs, rhs) -> Long.compare(timeOf(rhs.first), timeOf(lhs.first)));
        return sorted;
    }

    private static long timeOf(ElvavoMessage message) {
        Date date = message == null ? null : message.getDate();
        // Long.MIN_VALUE ranks a null message or date below every real time, and Long.compare
        // orders it without the overflow a subtraction of such values could cause.
        return date == null ? Long.MIN_VALUE : date.getTime();
    }
}
