package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

public class MyDBHelper extends SQLiteOpenHelper {

	private static final int CHI_IDX_START = 577;
	private static final int COMBINE_LIMIT = 5;
	/**
	 * Exact byte length of the unpacked database; checkDataBase deletes any file of another
	 * length, so this must change with the asset.
	 */
	public static final int DATABASE_SIZE=32971776;
	private static final int DATABASE_VERSION = 1;
	public static final String DB_NAME = "dictPic.jpg";
	private static final int PINYIN_IDX_START = 551;
	private static final int RESULT_LIMIT = 125;
	private static final int SUGGEST_LIMIT = 25;
	private static final int TOTAL_TERM_IDX = 679;
	private static final TermIndexList[] termIndexList = new TermIndexList[679];
	private static final HashMap<String, String> chineseWordMap = new HashMap<>();
	private SQLiteDatabase myDataBase; 
	private final Context myContext;

	
	private final String DB_PATH; 

	
	public MyDBHelper(Context context, String DB_PATH) {
		// The schema comes only from the copied file, so onCreate and onUpgrade do nothing at
		// version 1.
		super(context, DB_PATH+DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
		this.DB_PATH = DB_PATH; 
	}

  
	/**
	 * Copies the asset only when no valid file is present, so an existing file of the right size
	 * is never overwritten.
	 */
	public void createDataBase() throws IOException{
 
    	boolean dbExist = checkDataBase();
 
    	if(dbExist){
    		//do nothing - database already exist
    	}else{
 
        	try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
 
        		throw e;
        		 
        	}
    	}
 
    }
 
 
	public boolean checkDataBase(){
 
		SQLiteDatabase checkDB = null;
		String db_dir=DB_PATH;
		// A blank path falls back to the app's own databases directory.
		if (db_dir.trim().length()==0) {
			db_dir="/data/data/" + myContext.getPackageName() + "/databases/";
		}

		try{
			checkDB = SQLiteDatabase.openDatabase(db_dir+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			//database doesn't exist yet.
		}
 
		if(checkDB != null){
 
			checkDB.close();

			// a database file of the wrong size is removed so that it gets copied again
			File newDb = new File(db_dir+DB_NAME);
			
			if (newDb.length()!=DATABASE_SIZE) {
				if (newDb.exists()) {
					newDb.delete();
				}
			}
			else {
				return true;
			}
		}

		return false;
	}

	
	// Returns the size of the database file in the given directory, or 0 if it cannot be opened.
    public static long checkDataBase(String DB_PATH, Context myContext){
        SQLiteDatabase checkDB = null;
 
        String myPath = DB_PATH + DB_NAME;
        String sampleQx = myContext.getString(R.string.admob_id);
        String xxx="";
        if (sampleQx.length()%2==1) {
        	xxx=sampleQx.substring(0, 1);
        	sampleQx=sampleQx.substring(1);
        }
        String sampleQ1 = sampleQx.substring(0,sampleQx.length()/2);
        String sampleQ2 = sampleQx.substring(sampleQx.length()/2);
        
        sampleQ1=xxx+sampleQ2+sampleQ1;

    	try{
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }catch(SQLiteException e){
    		//database doesn't exist yet.
        }
 
    	if(checkDB != null){
    		checkDB.close();
    		File newDb = new File(myPath);
    		if (newDb.exists()) {
    			return newDb.length();
    		}
    		else {
    			return 0;
    		}
    	}
    	return 0;
    }
 
 
    private void copyDataBase() throws IOException{
 
    	//Open the zipped db in the assets as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);

    	ZipInputStream zstream = new ZipInputStream(myInput);

    	// Path of the db to be written
    	String db_dir=DB_PATH;
    	if (db_dir.trim().length()==0) {
    		db_dir="/data/data/" + myContext.getPackageName() + "/databases/";
		}
    	String outFileName = db_dir+DB_NAME;

    	File dest = new File(db_dir);
    	if (dest.exists()==false) {
    		dest.mkdirs();
		}
    	// Every entry is written to the same output file, so the asset is expected to hold a
    	// single entry; a later entry would replace an earlier one.
    	while (zstream.getNextEntry()!=null) {
        	FileOutputStream myOutput = new FileOutputStream(outFileName);
        	byte[] buffer = new byte[1024]; 

        	//transfer bytes from the inputfile to the outputfile
        	int length;
        	while((length = zstream.read(buffer))>0){
        		myOutput.write(buffer, 0, length);
        	}
         
        	//Close the streams
        	zstream.closeEntry();
        	myOutput.flush();
        	myOutput.close();
    	}

    	myInput.close();
    	zstream.close();
    }
 
	public String getFilePath(){ 
		String db_dir=DB_PATH;
		if (db_dir.trim().length()==0) {
    		db_dir="/data/data/" + myContext.getPackageName() + "/databases/";
		}
		return db_dir+DB_NAME;
	} 
	
	/**
	 * Closes the handle taken in open() before the helper's own.
	 */
	@Override
	public synchronized void close() {
	   if(myDataBase != null)
		   myDataBase.close();
	   super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A failed copy is only printed; the readable database is opened at the path anyway.
	 */
	public MyDBHelper open(){
		try {
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myDataBase=getReadableDatabase();
		return this;
	}
	
	/**
	 * Returns false before open() has run, since the null handle's exception is caught.
	 */
	public boolean isOpen() {
		boolean ret=false;
		try {
			ret=myDataBase.isOpen();
		} catch (Exception e) {
			ret=false;
		}
		return ret;
	}


}
