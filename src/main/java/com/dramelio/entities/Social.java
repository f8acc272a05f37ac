/*
 * Plain holder for four social texts: hashtag, verbatim, replay and teaser. Each starts as an
 * empty string, so getters return "" rather than null until a setter stores a value.
 */
package com.dramelio.entities;

public class Social {

	private String hashtag = "";

	private String verbatim = "";

	private String replay = "";
	private String teaser = "";

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public void setReplay(String replay) {
		this.replay = replay;
	}

	public void setTeaser(String teaser) {
		this.teaser = teaser;
	}

	public void setVerbatim(String verbatim) {
		this.verbatim = verbatim;
	}

	public String getHashtag() {
		return this.hashtag;
	}

	public String getReplay() {
		return replay;
	}

	public String getTeaser() {
		return teaser;
	}

	public String getVerbatim() {
		return this.verbatim;
	}

}
