/*
 * Makes a yes-or-no decision; each call may answer differently.
 */
package com.solvavex.solitaire.targeting;

public interface ISelection {
    public boolean select();
}
