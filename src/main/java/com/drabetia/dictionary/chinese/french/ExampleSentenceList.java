/*
 * Holds an example sentence with its translation; both are set once in the constructor and only
 * read afterwards.
 */
package com.drabetia.dictionary.chinese.french;

/**
 * An example sentence (Chinese) and its French translation.
 */
public class ExampleSentenceList {

	private String sentence;
	private String translation;

	public ExampleSentenceList(String sentence, String translation) {
		this.sentence = sentence;
		this.translation = translation;
	}

	public String getSentence() {
		return sentence;
	}

	public String getTranslation() {
		return translation;
	}
}
