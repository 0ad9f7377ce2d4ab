/*
 * Requests further pages for a RecyclerView laid out by a LinearLayoutManager. On each scroll it
 * compares the adapter's item count with the count it saw before. When no load is pending and the
 * last visible item is within visibleThreshold of the end, it advances the page and calls
 * onLoadMore. loading stays true until the item count grows, and resetState clears it.
 */
package com.solsario.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
  private int visibleThreshold = 10;
  private int currentPage = 0;
  private int previousTotal = 0;
  private boolean loading = true;
  private int startPage = 0;
  private LinearLayoutManager layoutManager;

  public EndlessScrollListener(LinearLayoutManager llm) {
    this.layoutManager = llm;
  }

  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {

    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
    int totalItemCount = layoutManager.getItemCount();

    // A smaller count means the list was replaced, so the page goes back to startPage; an empty
    // list also keeps loading true until items arrive.
    if (totalItemCount < previousTotal) {
      currentPage = this.startPage;
      this.previousTotal = totalItemCount;
      if (totalItemCount == 0) {
        this.loading = true;
      }
    }

    if (loading && (totalItemCount > previousTotal)) {
      loading = false;
      previousTotal = totalItemCount;
    }
    // Example: with 30 items and last visible index 20, 30 <= 30, so the next page is requested.
    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
      currentPage++;
      loading = true;
      onLoadMore(currentPage, totalItemCount);
    }

  }

  /** Lets the next scroll ask for a page again, after a page that did not load. */
  public void resetState() {
    loading = false;
  }

  public abstract void onLoadMore(int page, int totalItemCount);
}
