/* Stand-in for the Facebook SDK's Sharer (com.facebook.share), written from this app's callers:
   holds Sharer.Result, what a finished share hands to FacebookCallback.onSuccess (the local post id). */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId:" + postId + "}";
        }
    }
}
