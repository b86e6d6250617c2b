/* Stand-in for the Facebook SDK's FacebookCallback (com.facebook), written from this app's callers:
   the result listener of login (LoginResult) and share dialogs (Sharer.Result). */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
