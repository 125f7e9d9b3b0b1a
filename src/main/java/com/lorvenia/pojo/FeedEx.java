/*
 * Pairs two Feed references, fristFeed and lastFeed, which the constructor sets.
 */
package com.lorvenia.pojo;

public class FeedEx {

    public Feed fristFeed;

    public Feed lastFeed;

    public FeedEx(Feed fristFeed, Feed lastFeed) {
        this.fristFeed = fristFeed;
        this.lastFeed = lastFeed;
    }
}
