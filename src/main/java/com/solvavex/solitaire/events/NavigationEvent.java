/*
 * Carries a navigation request, either CLOSE or NEXT. The type is fixed at construction and read
 * through getType.
 */
package com.solvavex.solitaire.events;

public class NavigationEvent extends BaseEvent{

    NavigationType type;

    public enum NavigationType {
        CLOSE,
        NEXT
    }

    public NavigationType getType() {return type;}

    public NavigationEvent(Object sender, NavigationType t) {
        super(sender);
        type = t;
    }

}
