package com.drabetia.dictionary.chinese.french;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;

public class MyDBHelper extends SQLiteOpenHelper{
	
	public String tradToSimpChinese(String sentence)
	{
		char []character = sentence.toCharArray();
		int length = character.length;
		StringBuilder convertedSentence = new StringBuilder(length);
		for (int i=0;i<length;i++)
		{
			String tradWordCode = Integer.toHexString(character[i] | 0x10000).substring(1).toUpperCase();
			convertedSentence.append(Character.toChars(Integer.parseInt(convertTradToSimpChinese(tradWordCode), 16))[0]);
		}
		return convertedSentence.toString();
	}
	
	//convert each chinese character (ie. string) from traditional style to simplified style
	public String convertTradToSimpChinese(String tradWordCode)
	{
		if (chineseWordMap.containsKey(tradWordCode))
			return chineseWordMap.get(tradWordCode);
		else
		    return tradWordCode;
	}

	public ExampleSentenceList[] getExampleSentences(int keyWordId)
	{
		ArrayList<ExampleSentenceList> examplesArray = new ArrayList<ExampleSentenceList>();
		final String prepare_query = "SELECT " + "sentence" + ", " + "translation" + 
				" FROM " + "wordToSentence" + ", " + "sentencesList" +
				" WHERE " + "sentenceId" + " = " + "sentencesList" + "._id" + " AND " + "wordId" + " = " + keyWordId +
				" LIMIT 10";
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			examplesArray.add(new ExampleSentenceList(cursor.getString(0), cursor.getString(1)));
		cursor.close();
		return examplesArray.toArray(new ExampleSentenceList[examplesArray.size()]);
	}

	public ExplainOrderList[] getExplanationOrder(int stringListId, int chineseType)
	{
		ArrayList <ExplainOrderList> explainOrderArray = new ArrayList<ExplainOrderList>();
		final String prepare_query = "SELECT " + "_id" + ", " + "explainOrder" +
		" FROM " + "keywordsList" +
		" WHERE " + "stringId" + " = " + stringListId + " AND " + "chineseType" + " = " + chineseType;
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			explainOrderArray.add(new ExplainOrderList(cursor.getInt(0), cursor.getInt(1)));
		cursor.close();
		return explainOrderArray.toArray(new ExplainOrderList[explainOrderArray.size()]);
	}

	public SearchResults[] searchForText(String searchTexts, int langCode, String SUGGEST)
	{	
		ArrayList <SearchResults> searchResultsArray = new ArrayList<SearchResults>();
		int resultLimit = 125;
		//Split the string into the terms joined by '+'
		if (langCode == -1 || langCode == -2)
		{
			String []combineWordArray = searchTexts.split("\\+");
			if (combineWordArray.length > 1)
				resultLimit = 5;
			for (String combineText : combineWordArray)
			{
				combineText = combineText.trim();
				String searchWord = SearchResultList.removeAccents(combineText).toLowerCase().trim();
				if (searchWord.length() > 0)
				{
			        searchWord = searchWord.toLowerCase();

			        final ArrayList <SearchResults> searchResultArray = new ArrayList<SearchResults>();
			        
			        //Split the string into separate words
			        final ArrayList <String> searchWordArray = new ArrayList<String>();
			        int startChar = 0;
			        for (int i=0;i<searchWord.length();i++)
					{
						char searchChar = searchWord.charAt(i);
						if (searchChar == 32)
						{
							if (i - startChar > 0)
								searchWordArray.add(searchWord.substring(startChar, i));
							startChar = i+1;
						}
						else if (searchChar < 33 || searchChar > 126) //each non-ASCII character becomes a word of its own
						{
							if (i - startChar > 0)
							    searchWordArray.add(searchWord.substring(startChar, i));
							searchWordArray.add(searchWord.substring(i, i+1));
							startChar = i+1;
						}
					}
					if (startChar < searchWord.length())
						searchWordArray.add(searchWord.substring(startChar, searchWord.length()));
					char singleChar = searchWordArray.get(0).charAt(0);
					SearchResultList searchFrenchArray[] = new SearchResultList[0];
					SearchResultList searchPinyinArray[] = new SearchResultList[0];
					if (combineWordArray.length == 1 && searchWordArray.size() == 1 && singleChar >= 33 && singleChar <= 126)
					{
						searchFrenchArray = searchingForSingleWord(searchWordArray.get(0), 0);
						searchPinyinArray = searchingForSingleWord(searchWordArray.get(0), 1);
						if (searchFrenchArray.length == 1)
						{
							final int[] frenchResultList = searchForSingleWord(searchFrenchArray[0].getIndexWord(), 0, true);
							searchFrenchArray = getResultList(frenchResultList, resultLimit);
						}
						if (searchPinyinArray.length == 1)
						{
							final int[] pinyinResultList = searchForSingleWord(searchPinyinArray[0].getIndexWord(), 1, true);
							searchPinyinArray = getResultList(pinyinResultList, resultLimit);
						}
						if (searchPinyinArray.length > 0)
						    searchResultArray.add(new SearchResults(1, "Pinyin", searchPinyinArray));
						if (searchFrenchArray.length > 0)
						{
							final SearchResults searchFrenchDictionary = new SearchResults(1, "French", searchFrenchArray);
							if (SUGGEST.equals("py") || SUGGEST.equals("cpy"))
							    searchResultArray.add(searchFrenchDictionary);
							else
							    searchResultArray.add(0, searchFrenchDictionary);
						}
					}
					else
					{
						final ArrayList <int[]> pinyinResultListArray = searchForWords(searchWordArray, 1);
						final ArrayList <int[]> chineseResultListArray = searchForWords(searchWordArray, 2);
						if (chineseResultListArray.size() == 0)
						{
						    final ArrayList <int[]> frenchResultListArray = searchForWords(searchWordArray, 0);
                            if (frenchResultListArray.size() == 1)
						        searchFrenchArray = getResultList(frenchResultListArray.get(0), resultLimit);
						    else if (frenchResultListArray.size() > 1)
							    searchFrenchArray = joinResultList(frenchResultListArray, resultLimit);

					        if (pinyinResultListArray.size() == 1)
						        searchPinyinArray = getResultList(pinyinResultListArray.get(0), resultLimit);
					        else if (pinyinResultListArray.size() > 1)
							    searchPinyinArray = joinResultList(pinyinResultListArray, resultLimit);
					        
					        if (pinyinResultListArray.size() > 0)
							{
								if (searchPinyinArray.length > 0) 
					                searchResultArray.add(new SearchResults(1, "Pinyin", searchPinyinArray));
							}
					        if (frenchResultListArray.size() > 0)
					        {
					        	if (searchFrenchArray.length > 0)
					        	{
					        		final SearchResults searchFrenchDictionary = new SearchResults(1, "French", searchFrenchArray);
					        		if (SUGGEST.equals("py") || SUGGEST.equals("cpy"))
					        		    searchResultArray.add(searchFrenchDictionary);
					        		else
					        		    searchResultArray.add(0, searchFrenchDictionary);
					        	}
					        }
						}
						else
						{
							final ArrayList <int[]> combineResultListArray = new ArrayList<int[]>();
							for (int i=0;i<chineseResultListArray.size();i++)
								combineResultListArray.add(chineseResultListArray.get(i));
							for (int i=0;i<pinyinResultListArray.size();i++)
								combineResultListArray.add(pinyinResultListArray.get(i));
							if (combineResultListArray.size() > 0)
							{
								final SearchResultList[] combineResultArray = joinResultList(combineResultListArray, resultLimit);
								if (combineResultArray.length > 0)
				                    searchResultArray.add(new SearchResults(1, "Mixture", combineResultArray));
							}
						}
					}

					if (combineWordArray.length == 1)
						return searchResultArray.toArray(new SearchResults[searchResultArray.size()]);
					if (searchResultArray.size() > 0)
					    searchResultsArray.add(new SearchResults(0, combineText, searchResultArray.get(0).getList()));
					else
						searchResultsArray.add(new SearchResults(0, combineText, new SearchResultList[0]));
				}
			}
		}
		else
		{
			Log.i("ec-dict",langCode + " Search " + searchTexts);
			final int[] searchResultList = searchForSingleWord(searchTexts, langCode, true);
		    final SearchResultList[] searchWordResultArray = getResultList(searchResultList, 125);
	        searchResultsArray.add(new SearchResults(searchWordResultArray));
		}
		return searchResultsArray.toArray(new SearchResults[searchResultsArray.size()]);
	}

	private SearchResultList[] getResultList(int[] resultList, int resultLimit)
	{
		final ArrayList<SearchResultList> resultListArray = new ArrayList<SearchResultList>();
		for (int i=0;i<resultList.length;i++)
		{
			if (i < resultLimit)
			{
			    final String prepare_query = "SELECT " + "_id" + ", " + "chtWord" + ", " + "chsWord" + ", " + "pos" + ", " + "pinyin" + ", " + "explanation" +
				" FROM " + "stringList" +
				" WHERE " + "_id" + " = " + resultList[i];
		        final Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		        	resultListArray.add(new SearchResultList(cursor.getInt(0), cursor.getString(1), cursor.getString(2),cursor.getString(3),cursor.getString(4),cursor.getString(5).replace("\u0001", " / ")));
		        cursor.close();
			}
		}
		return resultListArray.toArray(new SearchResultList[resultListArray.size()]);
	}
	
	private SearchResultList[] joinResultList(ArrayList <int[]> resultList, int resultLimit)
	{
	    final int []baseArray = resultList.get(0);
	    boolean []isExist = new boolean[baseArray.length];
	    for (int i=0;i<baseArray.length;i++)
	    	isExist[i] = true;
	    for (int i=1;i<resultList.size();i++)
	    {
	    	for (int j=0;j<baseArray.length;j++)
	    	{
	    		if (isExist[j] == true)
	    		{
		    	    int k=0;
		            while (k<resultList.get(i).length)
		            {
		            	if (baseArray[j] == resultList.get(i)[k])
		            		break;
		            	k++;
		            }
		            if (resultList.get(i).length > 0 && k == resultList.get(i).length)
		            	isExist[j] = false;
	    		}
	    	}
	    }
	    int sizeOfResults = 0;
	    for (int i=0;i<baseArray.length;i++)
	    	if (isExist[i])
	    		sizeOfResults++;
        final int []uniResultList = new int[sizeOfResults];
        int j=0;
	    for (int i=0;i<baseArray.length;i++)
	    {
	    	if (isExist[i])
	    	{
	    		uniResultList[j] = baseArray[i];
	    		j++;
	    	}
	    }
		return getResultList(uniResultList, resultLimit);
	}

	private int[] getLineNoOfResultList(int indexListId, int startLineNoId)
	{
		final String prepare_query = "SELECT " + "startLineId" +
				" FROM " + "indexList" + " WHERE " + "_id" + " = " + (indexListId+1)
				+ " LIMIT 1";
		int endLineNoId = 0;
		Cursor cursor = myDataBase.rawQuery(prepare_query, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			endLineNoId = cursor.getInt(0);
		cursor.close();
		final int noOfResult = endLineNoId - startLineNoId;
		Log.i("ec-dict","No of Result " + noOfResult);
		if (noOfResult > 0)
		{
		    final int[] lineNoList = new int[noOfResult];
		    final String prepare_query2 = "SELECT " + "stringId" +
			    	" FROM " + "lineNoList" +
			    	" WHERE " + "_id" + " >= " + startLineNoId + " AND " + "_id" + " < " + endLineNoId;
			cursor = myDataBase.rawQuery(prepare_query2, null);
			cursor.moveToFirst();
		    for (int i=0; i<noOfResult; i++)
		    {
		        lineNoList[i] = cursor.getInt(0);
		        cursor.moveToNext();
		    }
	        cursor.close();
	        return lineNoList;
		}
		else
			return (new int[0]);
	}
	
	private ArrayList<int[]> searchForWords(ArrayList<String> searchWordArray, int langCode)
	{
        final ArrayList <int []> resultListArray = new ArrayList<int []>();
		for (int i=0;i<searchWordArray.size();i++)
		{
			final String searchWord = searchWordArray.get(i);
			if (searchWord.charAt(0) >= 33 && searchWord.charAt(0) <= 126)
			{
				if (langCode != 2)
				{
					if (i < searchWordArray.size()-1)
					    resultListArray.add(searchForSingleWord(searchWord, langCode, true));
					else if (searchWord.length() > 1)
					    resultListArray.add(searchForSingleWord(searchWord, langCode, false));
				}
			}
			else if (langCode == 2)
				resultListArray.add(searchForSingleWord(searchWord, langCode, true));
		}
		return resultListArray;
	}

	private int[] searchForSingleWord(String searchWord, int langCode, boolean fullMatch)
	{
        int indexListId = 0, startLineNoId = 0;
        int upperIndexListId = 1, lowerIndexListId = -1; //lowerIndexListId stays -1 when no index range is found, so no search is performed
        if (langCode == 2) //chinese
        {
            final char chineseCode= searchWord.charAt(0);
            int fromOffset = 577;
            int toOffset = termIndexList.length;
            for (int i=fromOffset;i<toOffset;i++)
            {
            	char indexChineseCode = termIndexList[i].getIndexWord().charAt(0);
                if (indexChineseCode > chineseCode)
                { 
            	    upperIndexListId = termIndexList[i-1].getIndexListId();
            	    lowerIndexListId = termIndexList[i].getIndexListId();
            	    break;
                }
            }
        }
        else //pinyin or french
        {
        	String subSearch;
        	if (searchWord.length() == 1 || langCode == 1)
        		subSearch= searchWord.substring(0,1);
        	else
        		subSearch= searchWord.substring(0,2);
        	
            int fromOffset =0, toOffset = 577;
            if (langCode == 0) //French
            	toOffset = 551;
            else               //pinyin
                fromOffset = 551;
            for (int i=fromOffset;i<toOffset;i++)
            {
         	    if (subSearch.equals(termIndexList[i].getIndexWord()))
         	    {
        	        upperIndexListId = termIndexList[i].getIndexListId();
        	        //A single French letter covers every index entry up to the next single-letter entry
        	        if (searchWord.length() == 1 && langCode == 0)
        	        {
        	        	for (int j=i+1;j<=toOffset;j++)
        	        	{
        	        	    if (termIndexList[j].getIndexWord().length() == 1)
        	        	    {
                	            lowerIndexListId = termIndexList[j].getIndexListId();
                	            break;
        	        	    }
        	        	}
        	        }
        	        else
        		        lowerIndexListId = termIndexList[i+1].getIndexListId();
        	        break;
         	    }
            }
        }
        if (lowerIndexListId != -1)
        {
        	//search either for words that start with the input word or for the exact word
		    Cursor cursor;
        	if (!fullMatch) //need to have linear search to find all matching
        	{
        		final String prepare_query = "SELECT " + "_id" + ", " + "startLineId" +
           		" FROM " + "indexList" +
           		" WHERE " + "_id" + " >= " + upperIndexListId +
           		" AND " + "_id" + " < " + lowerIndexListId +
           		" AND " + "indexWord" + " LIKE " + "'" + searchWord.replace("'", "") + "%'";
        	    cursor = myDataBase.rawQuery(prepare_query, null);
        	    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        	    {
            		indexListId = cursor.getInt(0);
            	    startLineNoId = cursor.getInt(1); //startLineNoId is the first result found
            	    break;
        	    }
        	    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        	    	indexListId = cursor.getInt(0); //indexListId is the last result found
                cursor.close();        	    
        	}
        	else
        	{
        		final String prepare_query = "SELECT " + "_id" + ", " + "startLineId" +
           		" FROM " + "indexList" +
           		" WHERE " + "_id" + " >= " + upperIndexListId +
           		" AND " + "_id" + " < " + lowerIndexListId +
           		" AND " + "indexWord" + " = " + "'" + searchWord.replace("'", "''") + "'" + " LIMIT 1";
        	    cursor = myDataBase.rawQuery(prepare_query, null);
        		Log.i("ec-dict","Search " + searchWord + " " + upperIndexListId + " " + lowerIndexListId + " " + cursor.getCount());
        	    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
        	    {
        		    Log.i("ec-dict","Search " + searchWord + " " + upperIndexListId + " " + lowerIndexListId);
            		indexListId = cursor.getInt(0);
            	    startLineNoId = cursor.getInt(1); //startLineNoId is the first result found
            	    break; //no need for linear search to find all matching
        	    }
                cursor.close();        	    
        	}
    	    Log.i("ec-dict","Search " + searchWord + " " + upperIndexListId + " " + lowerIndexListId + " " + indexListId + " " + startLineNoId);
    	    if (indexListId != 0)
    		    return getLineNoOfResultList(indexListId, startLineNoId);
    	    else
    		    return (new int[0]);
        }
        else
            return (new int[0]);
	}
	
	private SearchResultList[] searchingForSingleWord(String searchWord, int langCode)
	{
        int upperIndexListId = 1, lowerIndexListId = -1; //lowerIndexListId stays -1 when no index range is found, so no search is performed
        String subSearch;
        if (searchWord.length() == 1 || langCode == 1)
            subSearch= searchWord.substring(0,1);
        else
            subSearch= searchWord.substring(0,2);

        int fromOffset =0, toOffset = 577;
        if (langCode == 0) //French
        	toOffset = 551;
        else               //pinyin
            fromOffset = 551;

        for (int i=fromOffset;i<toOffset;i++)
        {
        	if (subSearch.equals(termIndexList[i].getIndexWord()))
            {
        	    upperIndexListId = termIndexList[i].getIndexListId();
        	    //A single French letter covers every index entry up to the next single-letter entry
        	    if (searchWord.length() == 1 && langCode == 0)
        	    {
        	    	for (int j=i+1;j<=toOffset;j++)
        	    	{
        	    		if (termIndexList[j].getIndexWord().length() == 1)
                    	{
            	            lowerIndexListId = termIndexList[j].getIndexListId();
                            break;
        	    	    }
        	    	}
        	    	break;
        	    }
        	    else
        	    {
        		    lowerIndexListId = termIndexList[i+1].getIndexListId();
        		    break;
        	    }
            }
        }
        final ArrayList<SearchResultList> searchResultArray = new ArrayList<SearchResultList>();
        if (lowerIndexListId != -1)
        {
        	String prepare_query = "SELECT " + "indexWord" + ", " + "displayWord" +
           		" FROM " + "indexList" +
           		" WHERE " + "_id" + " >= " + upperIndexListId +
           		" AND " + "_id" + " < " + lowerIndexListId +
           		" AND " + "indexWord" + " LIKE " + "'" + searchWord.replace("'", "") + "%'" +
           		" LIMIT " + "25";
            Log.i("ec-dict","search " + langCode + " " + searchWord);
            final Cursor cursor = myDataBase.rawQuery(prepare_query, null);
	        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
	        {
	        	boolean isExist = false;
	        	final String suggestString = cursor.getString(1);
                for (SearchResultList resultDictionary : searchResultArray)
                {
            	    if (suggestString.equals(resultDictionary.getDisplayWord()))
            	    {
            		    isExist = true;
            		    break;
            	    }
                }
                if (!isExist)
        	    {
	                final SearchResultList resultList = new SearchResultList(cursor.getString(0), cursor.getString(1)); 
	                searchResultArray.add(resultList);
        	    }
	        }
	        cursor.close();
        }
        return searchResultArray.toArray(new SearchResultList[searchResultArray.size()]);
	}

	private final static TermIndexList []termIndexList = new TermIndexList[679];
	private final static HashMap <String, String> chineseWordMap = new HashMap <String, String>();
	private SQLiteDatabase myDataBase;
}
