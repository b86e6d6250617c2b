/*
 * Serializable analytics event holding an event name, a value and a creation timestamp.
 */
package com.solvavex.networking.MHAnalytics.models;

import java.io.Serializable;

public class EventModel implements Serializable{
    public String event;
    public String value;
    public Long timestamp;

    public EventModel(){

    }
    public EventModel(String event, String value){
        this.event = event;
        this.value = value;
        // Timestamp is wall-clock milliseconds at construction; the no-arg constructor leaves
        // every field null.
        this.timestamp = System.currentTimeMillis();
    }



}
