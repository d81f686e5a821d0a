/*
 * Stand-in for PullToRefresh 2.1's com.handmark.pulltorefresh.library.ILoadingLayout (the real
 * library is not served here): what getLoadingLayoutProxy() returns; the label it sets shows
 * under the status line of the pull header.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
}
