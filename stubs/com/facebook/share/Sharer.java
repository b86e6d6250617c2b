/* Stand-in for the Facebook SDK's Sharer (com.facebook.share), written from this app's callers:
   holds Sharer.Result, what a finished share hands to FacebookCallback.onSuccess. */
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
