/*
 * Lifecycle hooks for modules; isGlobal marks modules kept across non-final destroys.
 */
package com.solvavex.solitaire.modules;

public interface IModule {
    public void onCreate();
    public void onPause();
    public void onResume();
    public void onDestroy();
    public boolean isGlobal();
}
