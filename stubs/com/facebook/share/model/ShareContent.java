/* Stand-in for the Facebook SDK's ShareContent (com.facebook.share.model), written from this app's callers:
   the common type of what ShareDialog shows (ShareLinkContent, ShareOpenGraphContent). */
package com.facebook.share.model;

public abstract class ShareContent {

    protected ShareContent() {
    }
}
