/*
 * Plain holder of long counters for tourneys played and won and for games played and won. Each
 * counter has a getter and setter with no checks, so any value, negative included, is accepted,
 * and fields never set stay 0. Tourney counts come in five pairs: overall, this week, last week,
 * this month and last month.
 */
package com.solvavex.solitaire.social.parse;

public class StatisticsResponse {

    /**
     * Overall totals; nothing in the class sums the period pairs below or derives one field from
     * another.
     */
    long tourneysPlayed;
    long tourneysWon;

    /**
     * Each period pair holds played and won for the same span; the class never checks that won
     * stays at or below played.
     */
    long tourneysPlayedThisWeek;
    long tourneysWonThisWeek;

    long tourneysPlayedLastWeek;
    long tourneysWonLastWeek;

    long tourneysPlayedThisMonth;
    long tourneysWonThisMonth;

    long tourneysPlayedLastMonth;
    long tourneysWonlastMonth;

    /**
     * Game counters are independent of the tourney counters, and gamesWon4K is its own field
     * rather than part of gamesWon.
     */
    long gamesPlayed;
    long gamesWon;
    long gamesWon4K;

    public long getTourneysPlayed() {
        return tourneysPlayed;
    }

    public void setTourneysPlayed(long tourneysPlayed) {
        this.tourneysPlayed = tourneysPlayed;
    }

    public long getTourneysWon() {
        return tourneysWon;
    }

    public void setTourneysWon(long tourneysWon) {
        this.tourneysWon = tourneysWon;
    }

    public long getTourneysPlayedThisWeek() {
        return tourneysPlayedThisWeek;
    }

    public void setTourneysPlayedThisWeek(long tourneysPlayedThisWeek) {
        this.tourneysPlayedThisWeek = tourneysPlayedThisWeek;
    }

    public long getTourneysWonThisWeek() {
        return tourneysWonThisWeek;
    }

    public void setTourneysWonThisWeek(long tourneysWonThisWeek) {
        this.tourneysWonThisWeek = tourneysWonThisWeek;
    }

    public long getTourneysPlayedLastWeek() {
        return tourneysPlayedLastWeek;
    }

    public void setTourneysPlayedLastWeek(long tourneysPlayedLastWeek) {
        this.tourneysPlayedLastWeek = tourneysPlayedLastWeek;
    }

    public long getTourneysWonLastWeek() {
        return tourneysWonLastWeek;
    }

    public void setTourneysWonLastWeek(long tourneysWonLastWeek) {
        this.tourneysWonLastWeek = tourneysWonLastWeek;
    }

    public long getTourneysPlayedThisMonth() {
        return tourneysPlayedThisMonth;
    }

    public void setTourneysPlayedThisMonth(long tourneysPlayedThisMonth) {
        this.tourneysPlayedThisMonth = tourneysPlayedThisMonth;
    }

    public long getTourneysWonThisMonth() {
        return tourneysWonThisMonth;
    }

    public void setTourneysWonThisMonth(long tourneysWonThisMonth) {
        this.tourneysWonThisMonth = tourneysWonThisMonth;
    }

    public long getTourneysPlayedLastMonth() {
        return tourneysPlayedLastMonth;
    }

    public void setTourneysPlayedLastMonth(long tourneysPlayedLastMonth) {
        this.tourneysPlayedLastMonth = tourneysPlayedLastMonth;
    }

    public long getTourneysWonlastMonth() {
        return tourneysWonlastMonth;
    }

    public void setTourneysWonlastMonth(long tourneysWonlastMonth) {
        this.tourneysWonlastMonth = tourneysWonlastMonth;
    }

    public long getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(long gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public long getGamesWon() {
        return gamesWon;
    }

    public void setGamesWon(long gamesWon) {
        this.gamesWon = gamesWon;
    }

    public long getGamesWon4K() {
        return gamesWon4K;
    }

    public void setGamesWon4K(long gamesWon4K) {
        this.gamesWon4K = gamesWon4K;
    }
}
