/*
 * Serializable pair of long counts, people and views, both starting at 0; the setters return this,
 * so new ViewSummary().setPeople(3).setViews(9) chains.
 */
package com.galbevio.ykt.core;

import java.io.Serializable;

public class ViewSummary implements Serializable{

	private static final long serialVersionUID = 1916316095553659715L;

	public long getPeople() {
        return people;
    }

    public ViewSummary setPeople(long people) {
        this.people = people;
        return this;
    }

    public long getViews() {
        return views;
    }

    public ViewSummary setViews(long views) {
        this.views = views;
        return this;
    }

    private long people;
    private long views;

}
