/*
 * Yields successive feed positions, stepping one up or down from a starting index.
 */
package com.zalnomex.core.db;

class FeedIndexer {

  private int index;
  private final boolean ascending;

  FeedIndexer(int index, boolean ascending) {
    this.index = index;
    this.ascending = ascending;
  }

  /**
   * Steps before returning, so starting at 5 descending first yields 4.
   */
  int advance() {
    index += (ascending ? 1 : -1);
    return index;
  }
}
