/*
 * Decides, from NavManager state, whether a node's event may be shown.
 */
package com.solvavex.solitaire.navigation.event;

import com.solvavex.solitaire.navigation.NavManager;

public interface EventValidator {
    boolean valid(NavManager navManagaer);
}
