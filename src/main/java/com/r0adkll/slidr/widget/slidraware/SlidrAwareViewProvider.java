/*
 * Interface with one method returning a list of SlidrAwareScrollable.
 */
package com.r0adkll.slidr.widget.slidraware;

import java.util.List;

public interface SlidrAwareViewProvider {
    List<SlidrAwareScrollable> w();
}
