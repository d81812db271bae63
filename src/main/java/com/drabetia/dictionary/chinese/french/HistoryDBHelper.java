/*
 * Keeps the dictionary's search history in a SQLite table of text, search count and an ordering
 * number, where the newest entry has the highest textOrder. open() must run first, because it sets
 * the shared database handle and compiles the reusable insert and delete statements that insert,
 * insert2 and delete rebind on each call. Recording a search deletes any earlier row with the same
 * text and inserts a fresh one at the maximum textOrder plus one, with an adjusted count, so a
 * repeated search moves to the top. The list reads group rows by text, newest first, and can
 * convert each text to simplified characters through the shared dictionary connection.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class HistoryDBHelper extends SQLiteOpenHelper{

	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards all saved
	 * history.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "search_history.db";
	/**
	 * Null until open() runs; every other method reads it, and most of them catch the resulting
	 * exception and return their default value.
	 */
	private SQLiteDatabase db;
	private static final String db_name = "history";
	/**
	 * Compiled once in open() and rebound on every call, so they stay tied to the handle that
	 * open() obtained.
	 */
	private SQLiteStatement insertStmt,delStmt;
	private static final String INSERT = "insert into "+db_name+" (searchedText, textOrder,search_count) values (?, ?,?)";
	/**
	 * GROUP BY collapses rows with the same stored text into one, and rows come out highest
	 * textOrder first, so the most recent search comes first.
	 */
	private static final String SELECT = "SELECT * FROM "+db_name+" WHERE searchedText IS NOT NULL GROUP BY searchedText ORDER BY textOrder DESC";
	private static final String SELECT2 = "SELECT * FROM "+db_name+" WHERE lower(searchedText) = ?";
	/**
	 * Matches case-insensitively, because delete() lower-cases its argument before binding; it
	 * also sweeps out any rows with empty text.
	 */
	private static final String DEL = "DELETE FROM "+db_name+" WHERE lower(searchedText) = ? or searchedText = ''";
	private static final String DEL2 = "DELETE FROM "+db_name+" WHERE searchedText IS NULL";
	private static final String DEL_ALL = "DELETE FROM "+db_name;
	private static final String SELECT3 = "SELECT max(textOrder) as max_order FROM "+db_name;
	
	public HistoryDBHelper(Context context,String DB_PATH) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Returns false instead of throwing when open() has not been called yet, because the null
	 * handle's exception is caught.
	 */
	public boolean isOpen() {
		boolean isOpen = false;
		try{
			isOpen = db.isOpen();
		} catch(Exception ex) {
		}
		return isOpen;
		//checks that the database is open
	}

	public SQLiteOpenHelper open()
	{
		// Creates the table through onCreate on first use, or rebuilds it through onUpgrade after
		// a version change.
		db = this.getWritableDatabase();
		insertStmt = db.compileStatement(INSERT);
		delStmt = db.compileStatement(DEL);
		SQLiteStatement delStmt_null = db.compileStatement(DEL2);
		// Purges rows whose text is NULL; the list queries skip them anyway through IS NOT NULL.
		delStmt_null.execute();
		return this;
	}							

	public long insert(String searchedText) {
		long return_value = -1;
		// The greedy pattern removes everything from the first '(' to the last ')', so "cat
		// (noun)" becomes "cat " and then "cat" after trimming.
		searchedText = searchedText.replaceAll("\\(.+\\)", "");
		// Quotes are stored doubled, so "l'eau" is saved as "l''eau"; the read methods turn "''"
		// back into "'", and updateHistory doubles them before its lookup.
		searchedText = searchedText.replace("'", "''");
		try {
			if(db.isOpen()&&(searchedText.trim().length()>0)) {
				// Reads the old count before the delete below removes the row, so the new row can
				// carry the count forward.
				int this_history_isExist = isExist(searchedText.trim());
				if(this_history_isExist>0) {
					// if exist
					delete(searchedText.trim());
				}
				insertStmt.bindString(1,searchedText.trim() );
				// getMaxOrder runs after the delete; if the old row was the only one, the history
				// is empty and the new order is 1, otherwise it is one above the current maximum.
				insertStmt.bindString(2, (getMaxOrder()+1)+"");
				// A text searched 3 times before is saved with 4, and a new text is saved with 1.
				insertStmt.bindString(3, (this_history_isExist+1)+"");
				//if exist increase
				return_value = insertStmt.executeInsert();
			}
		}catch(Exception ex) {
		}
		return return_value;
	}
	
	public long insert2(String searchedText) {
		long return_value = -1;
		searchedText = searchedText.replaceAll("\\(.+\\)", "");
		searchedText = searchedText.replace("'", "''");
		try {
			if(db.isOpen()&&(searchedText.trim().length()>0)) {
				int this_history_isExist = isExist(searchedText.trim());
				if(this_history_isExist>0) {
					// if exist
					delete(searchedText.trim());
				}
				insertStmt.bindString(1,searchedText.trim() );
				insertStmt.bindString(2, (getMaxOrder()+1)+"");
				// Mirrors insert but lowers the count: an existing count of 3 becomes 2, and a
				// text not yet stored is saved with -1.
				insertStmt.bindString(3, (this_history_isExist-1)+"");
				//if exist decrease
				return_value = insertStmt.executeInsert();
			}
		}catch(Exception ex) {
		}
		return return_value;
	}
	
	public int isExist(String searchText) {
		// if exist return search_count, else 0
		int return_count = 0;
		try {
			// The SQL matches by lower-casing, and the loop keeps the search_count of the last row
			// that is equal ignoring case; no match or any caught error gives 0.
			Cursor cursor = db.rawQuery(SELECT2, new String[] {searchText.toLowerCase()});
			if (cursor.moveToFirst()) {
				do {
					String word = cursor.getString(cursor.getColumnIndex("searchedText"));
					if(word.equalsIgnoreCase(searchText)){
						return_count = cursor.getInt(cursor.getColumnIndex("search_count"));
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null && !cursor.isClosed()) {
		        cursor.close();
		    }
		}
		catch(Exception ex) {
		}
		return return_count;
	}

	public void delete(String searchedText) {
		try {
			if(db.isOpen()) {
				
				// Binding the lower-cased text makes the match case-insensitive, so deleting "Cat"
				// also removes "cat".
				delStmt.bindString(1, searchedText.toLowerCase());
				delStmt.execute();
			}
		} catch(Exception ex) {
		}
	}

	public void clear() {
		try {
			if(db.isOpen()) {
				db.execSQL(DEL_ALL);
			}
		} catch(Exception ex) {
		}
	}

	public ArrayList<SearchResultList> query() {
		ArrayList<SearchResultList> return_array = new ArrayList<SearchResultList>();
		try {
			if(db.isOpen()) {
				Cursor cursor = db.rawQuery(SELECT, null);
				
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
					    do {
					        String word_original = cursor.getString(cursor.getColumnIndex("searchedText"));
					        // Undoes the quote doubling done on insert, so the caller gets the
					        // text as it was typed.
					        word_original = word_original.replace("''", "'");
					        
					        String word = word_original;
					        // Conversion happens only while the shared dictionary connection is
					        // open and the overview setting is "chs", "s" or "st"; otherwise the
					        // stored text is shown unchanged.
					        if (MainFragment.dbConnect != null && MainFragment.dbConnect.isOpen()) {
					        	if(MainFragment.setting_overview.equals("chs")||MainFragment.setting_overview.equals("s")||MainFragment.setting_overview.equals("st")) {
					        		word = MainFragment.dbConnect.tradToSimpChinese(word);
					        	}
					        }
					        // Each item carries the row id, the text to display, the stored text
					        // after unquoting, and the search count.
					        return_array.add(new SearchResultList(cursor.getInt(cursor.getColumnIndex("_id")), word,word_original,
														                							cursor.getInt(cursor.getColumnIndex("search_count"))));
					    } while (cursor.moveToNext());
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch(Exception ex) {
		}
		return return_array;
	}
	
	/**
	 * Reads the same rows with the same conversion as query(), returns them as an array, and logs
	 * each text before and after conversion.
	 */
	public SearchResultList[] query2() {
		ArrayList<SearchResultList> return_array = new ArrayList<SearchResultList>();
		try {
			if(db.isOpen()) {
				Cursor cursor = db.rawQuery(SELECT, null);
				
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
					    do {
					    	String word_original = cursor.getString(cursor.getColumnIndex("searchedText"));
							word_original = word_original.replace("''", "'");
						        
					        String word = word_original;
					        Log.i("ec-dict",MainFragment.setting_overview+" before con "+ word);
					        if (MainFragment.dbConnect != null && MainFragment.dbConnect.isOpen()) {
					        	if(MainFragment.setting_overview.equals("chs")||MainFragment.setting_overview.equals("s")||MainFragment.setting_overview.equals("st")) {
					        		word = MainFragment.dbConnect.tradToSimpChinese(word);
					        	}
					        }
					        Log.i("ec-dict",MainFragment.setting_overview+" after con "+ word);
					        return_array.add(new SearchResultList(cursor.getInt(cursor.getColumnIndex("_id")), word,word_original,
														                							cursor.getInt(cursor.getColumnIndex("search_count"))));
					    } while (cursor.moveToNext());
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} catch(Exception ex) {
		}
		return return_array.toArray(new SearchResultList[return_array.size()]);
	}

	public long updateHistory(SearchResultList searchResultList,int newTextOrder){
		long return_value = -1;
		// The index word is quote-doubled to match how insert stored it; if the row is absent or
		// its count is 0 or less, nothing is updated and -1 is returned.
		int this_history_isExist = isExist(searchResultList.getIndexWord().replace("'", "''"));
		if(this_history_isExist>0) {
			ContentValues newValues = new ContentValues();
			// Assign values for each row.
			newValues.put("textOrder", newTextOrder);
			// The row is targeted by the item's id, not its text, and the result is the number of
			// rows updated.
			return_value = db.update(db_name, newValues, "_id=?", new String[] {searchResultList.getId()+""});
		}
		return return_value;
	}
	
	public int checkHistoryNum(){
		try {
			if(db.isOpen()) {
				// Counts distinct texts rather than raw rows, because SELECT groups by text; the
				// method returns 0 when the handle is closed or an error occurs.
				Cursor cursor = db.rawQuery(SELECT, null);
				int count = cursor.getCount();
				cursor.close();
				return count; 
			}
		} catch(Exception ex) {
		}
		return 0;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		String DATABASE_CREATE_TABLE = "create table "+db_name+" (_id INTEGER PRIMARY KEY, searchedText TEXT, search_count INTEGER,textOrder INTEGER);";
		db.execSQL(DATABASE_CREATE_TABLE);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	    // Dropping the table loses all history on any version change.
	    db.execSQL("DROP TABLE IF EXISTS " + db_name);
	    onCreate(db);
	}

	public String getFirstWord(){
		// Returned when no entry qualifies, when the handle is closed, or when an error is caught.
		String first_word = "Dictionary";
		try {
			if(db.isOpen()) {
				Cursor cursor = db.rawQuery(SELECT, null);
				if (cursor.moveToFirst()) {
					do {
				        String word_original = cursor.getString(cursor.getColumnIndex("searchedText")).replace("''", "'");
				        // Lower-casing and then testing 97..122 accepts only entries that start
				        // with an ASCII letter a to z; an entry starting with a Chinese character
				        // is skipped and the next most recent one is tried.
				        char firstChar = word_original.toLowerCase().charAt(0);
				        Log.i("ec-dict","History "+word_original);
				        if(firstChar>=97&&firstChar<=122){
							first_word = word_original;
							
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							return first_word;
						}
					} while (cursor.moveToNext());
				}
				if (cursor != null && !cursor.isClosed()) {
			        cursor.close();
			    }
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return first_word;
	}
	
	private int getMaxOrder(){
		int max_order = 0;
		try {
			if(db.isOpen()) {
				// Skips the MAX query when the history is empty, so an empty table yields 0 and
				// the next entry gets order 1.
				if(checkHistoryNum()>0){
					Cursor cursor = db.rawQuery(SELECT3, null);
					if (cursor.moveToFirst()) {
						do {
							max_order = cursor.getInt(cursor.getColumnIndex("max_order"));
						} while (cursor.moveToNext());
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					return max_order;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return max_order;
	}
}
