/*
 * One boolean method taking a SlidrPosition; SlidrAwareHorizontalScrollView implements it by
 * checking its scroll edges.
 */
package com.r0adkll.slidr.widget.slidraware;

import com.r0adkll.slidr.model.SlidrPosition;

public interface SlidrAwareScrollable {
    boolean a(SlidrPosition position);
}
