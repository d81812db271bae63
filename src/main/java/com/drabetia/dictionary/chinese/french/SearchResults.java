/*
 * Bundles the result rows shown under one heading. The flag says which kind of heading the list
 * adapter should draw, and nature holds its title. The one-argument constructor builds the
 * untitled group with flag -1 and an empty nature.
 */
package com.drabetia.dictionary.chinese.french;

/**
 * A group of result rows. flag 1 is a titled language group (nature "Pinyin", "French" or
 * "Mixture"), 0 a term of a combined search titled by the term itself, -2 the history; the
 * untitled group of a single-language search gets -1.
 */
public class SearchResults {

	private int flag;
	private String nature;
	private SearchResultList[] list;

	public SearchResults(int flag, String nature, SearchResultList[] list) {
		this.flag = flag;
		this.nature = nature;
		this.list = list;
	}

	public SearchResults(SearchResultList[] list) {
		this(-1, "", list);
	}

	public int getFlag() {
		return flag;
	}

	public String getNature() {
		return nature;
	}

	public SearchResultList[] getList() {
		return list;
	}
}
