/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvavex.solitaire.ui.gameboard.theme;

public class AttachedView {
}
