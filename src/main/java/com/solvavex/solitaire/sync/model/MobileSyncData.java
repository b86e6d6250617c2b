/*
 * Holds per-device profile values as public fields with no behaviour; the boxed types let any
 * field stay null.
 */
package com.solvavex.solitaire.sync.model;

public class MobileSyncData {

    public String device_id;
    public String segment;
    public Integer ai_level;
    public Long time_since_install;
    public Integer tourney_wins;
    public Integer first_install_version;
    public Integer paying_status;
    public Integer ftue_step;
    public Integer games_played;
    public Integer magic_free;
    public Integer magic_purchased;
}
