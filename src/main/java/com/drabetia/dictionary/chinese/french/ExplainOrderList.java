/*
 * Holds a keyword id together with an explanation order number; the constructor fills both through
 * the public setters.
 */
package com.drabetia.dictionary.chinese.french;

public class ExplainOrderList {

    private int keyWordId;
	private int explainOrder;
	
	
	
	public ExplainOrderList(int KeywordId, int ExplainOrder){
		this.setKeyWordId(KeywordId);
		this.setExplainOrder(ExplainOrder);
		
	}
	

	
	public int getKeyWordId() {
		return keyWordId;
	}
	public void setKeyWordId(int keyWordId) {
		this.keyWordId = keyWordId;
	}
	
	public int getExplainOrder() {
		return explainOrder;
	}
	public void setExplainOrder(int explainOrder) {
		this.explainOrder = explainOrder;
	}
	

}
