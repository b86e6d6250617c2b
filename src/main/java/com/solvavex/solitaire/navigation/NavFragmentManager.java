/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.solvavex.solitaire.navigation;

public class NavFragmentManager {
}
