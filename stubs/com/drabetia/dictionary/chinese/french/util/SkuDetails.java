// Stand-in for the in-app billing helper (SkuDetails): an item's store details; the stand-in
// store has none to give.
package com.drabetia.dictionary.chinese.french.util;

public class SkuDetails {
	private final String price;

	SkuDetails(String price) {
		// Takes only a price, not JSON.
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
