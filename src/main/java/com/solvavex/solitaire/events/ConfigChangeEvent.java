/*
 * Signals a configuration change; it carries no data besides the sender.
 */
package com.solvavex.solitaire.events;

public class ConfigChangeEvent extends BaseEvent
{
    public ConfigChangeEvent(Object sender) {
        super(sender);
    }

}
