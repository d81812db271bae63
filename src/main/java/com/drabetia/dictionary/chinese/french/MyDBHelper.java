package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

/**
 * Database helper that also keeps a fixed prefix table in memory. The table is static, so all
 * instances share one copy, holding whatever the last call to loadIndex wrote.
 */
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
    /**
     * The length 679 must equal the highest index written in loadIndex plus one (678 + 1). Adding
     * a row without enlarging this array throws ArrayIndexOutOfBoundsException at that row.
     * Enlarging it without adding rows leaves null slots at the end. The reference is final but
     * the slots are not, and every slot stays null until loadIndex has run once.
     */
	private static final TermIndexList[] termIndexList = new TermIndexList[TOTAL_TERM_IDX];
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
    	try {
    		while (zstream.getNextEntry()!=null) {
    			FileOutputStream myOutput = new FileOutputStream(outFileName);
    			try {
    				byte[] buffer = new byte[1024]; 

    				//transfer bytes from the inputfile to the outputfile
    				int length;
    				while((length = zstream.read(buffer))>0){
    					myOutput.write(buffer, 0, length);
    				}

    				zstream.closeEntry();
    				myOutput.flush();
    			} finally {
    				//Close the streams, also when the copy fails
    				myOutput.close();
    			}
    		}
    	} finally {
    		myInput.close();
    		zstream.close();
    	}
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


    // Fills the table of term prefixes and the numbers they are indexed with.
    public void loadIndex()
    {
        // Rows are written by index from 0 to 678 with no gaps. Across the whole table the numbers
        // rise strictly from 1 to 77773, including where the prefixes start over. When inserting a
        // row, shift every later index up by one and give it a number that lies between its
        // neighbours. Calling this again replaces each slot with a new object holding the same
        // values. A prefix alone does not identify a row, because several prefixes appear more
        // than once.
        termIndexList[0] = new TermIndexList("a", 1);
        // Each first-letter block opens with the bare letter, whose number is exactly one below
        // the first two-letter prefix after it. For example, "a" is 1 and "aa" is 2, and "b" is
        // 4994 and "ba" is 4995.
        termIndexList[1] = new TermIndexList("aa", 2);
        // The gap between neighbouring numbers differs from row to row. Here "aa" to "ab" is 18 −
        // 2 = 16, while "ac" to "ad" is 576 − 240 = 336.
        termIndexList[2] = new TermIndexList("ab", 18);
        termIndexList[3] = new TermIndexList("ac", 240);
        termIndexList[4] = new TermIndexList("ad", 576);
        termIndexList[5] = new TermIndexList("ae", 796);
        termIndexList[6] = new TermIndexList("af", 866);
        termIndexList[7] = new TermIndexList("ag", 983);
        termIndexList[8] = new TermIndexList("ah", 1158);
        termIndexList[9] = new TermIndexList("ai", 1174);
        termIndexList[10] = new TermIndexList("aj", 1313);
        termIndexList[11] = new TermIndexList("ak", 1338);
        termIndexList[12] = new TermIndexList("al", 1393);
        termIndexList[13] = new TermIndexList("am", 1981);
        // Within one first letter, prefixes whose second character is outside a–z come after the
        // a–z ones and keep the rising numbers. Here "az" at 4910 is followed by 4972.
        termIndexList[14] = new TermIndexList("an", 2331);
        termIndexList[15] = new TermIndexList("ao", 3074);
        termIndexList[16] = new TermIndexList("ap", 3090);
        termIndexList[17] = new TermIndexList("aq", 3337);
        termIndexList[18] = new TermIndexList("ar", 3363);
        termIndexList[19] = new TermIndexList("as", 3883);
        termIndexList[20] = new TermIndexList("at", 4221);
        termIndexList[21] = new TermIndexList("au", 4400);
        termIndexList[22] = new TermIndexList("av", 4708);
        // The next block starts at 4994, one above the last "a" row at 4993. The same pattern
        // links every block: the bare letter follows the previous block's last number.
        termIndexList[23] = new TermIndexList("aw", 4846);
        termIndexList[24] = new TermIndexList("ax", 4856);
        termIndexList[25] = new TermIndexList("ay", 4872);
        termIndexList[26] = new TermIndexList("az", 4910);
        termIndexList[27] = new TermIndexList("a\u0080", 4972);
        termIndexList[28] = new TermIndexList("a\u0088", 4974);
        termIndexList[29] = new TermIndexList("a\u0089", 4975);
        termIndexList[30] = new TermIndexList("a\u008c", 4978);
        termIndexList[31] = new TermIndexList("a\u008e", 4982);
        termIndexList[32] = new TermIndexList("a\u0090", 4984);
        termIndexList[33] = new TermIndexList("a\u00a0", 4985);
        termIndexList[34] = new TermIndexList("a©", 4990);
        termIndexList[35] = new TermIndexList("a¿", 4993);
        termIndexList[36] = new TermIndexList("b", 4994);
        termIndexList[37] = new TermIndexList("ba", 4995);
        termIndexList[38] = new TermIndexList("bb", 5856);
        termIndexList[39] = new TermIndexList("bc", 5857);
        // Two-letter combinations with no row, such as "bd" between "bc" and "be", are simply left
        // out. An exact match on such a prefix finds nothing in this table.
        termIndexList[40] = new TermIndexList("be", 5858);
        termIndexList[41] = new TermIndexList("bg", 6356);
        termIndexList[42] = new TermIndexList("bh", 6358);
        termIndexList[43] = new TermIndexList("bi", 6380);
        termIndexList[44] = new TermIndexList("bj", 6788);
        termIndexList[45] = new TermIndexList("bk", 6792);
        termIndexList[46] = new TermIndexList("bl", 6793);
        termIndexList[47] = new TermIndexList("bm", 6952);
        termIndexList[48] = new TermIndexList("bn", 6954);
        termIndexList[49] = new TermIndexList("bo", 6955);
        termIndexList[50] = new TermIndexList("bp", 7540);
        termIndexList[51] = new TermIndexList("br", 7543);
        termIndexList[52] = new TermIndexList("bs", 8017);
        termIndexList[53] = new TermIndexList("bt", 8018);
        termIndexList[54] = new TermIndexList("bu", 8022);
        termIndexList[55] = new TermIndexList("bv", 8269);
        termIndexList[56] = new TermIndexList("bw", 8271);
        termIndexList[57] = new TermIndexList("by", 8272);
        termIndexList[58] = new TermIndexList("c", 8291);
        termIndexList[59] = new TermIndexList("ca", 8292);
        termIndexList[60] = new TermIndexList("cb", 9366);
        termIndexList[61] = new TermIndexList("cc", 9367);
        termIndexList[62] = new TermIndexList("cd", 9370);
        termIndexList[63] = new TermIndexList("ce", 9372);
        termIndexList[64] = new TermIndexList("cf", 9707);
        termIndexList[65] = new TermIndexList("cg", 9711);
        termIndexList[66] = new TermIndexList("ch", 9712);
        termIndexList[67] = new TermIndexList("ci", 10900);
        termIndexList[68] = new TermIndexList("ck", 11134);
        termIndexList[69] = new TermIndexList("cl", 11135);
        termIndexList[70] = new TermIndexList("cm", 11381);
        termIndexList[71] = new TermIndexList("cn", 11383);
        termIndexList[72] = new TermIndexList("co", 11391);
        termIndexList[73] = new TermIndexList("cp", 13320);
        termIndexList[74] = new TermIndexList("cr", 13322);
        termIndexList[75] = new TermIndexList("cs", 13687);
        termIndexList[76] = new TermIndexList("ct", 13690);
        termIndexList[77] = new TermIndexList("cu", 13701);
        termIndexList[78] = new TermIndexList("cv", 13885);
        termIndexList[79] = new TermIndexList("cw", 13888);
        termIndexList[80] = new TermIndexList("cy", 13890);
        termIndexList[81] = new TermIndexList("cz", 14043);
        termIndexList[82] = new TermIndexList("cæ", 14048);
        termIndexList[83] = new TermIndexList("d", 14051);
        termIndexList[84] = new TermIndexList("da", 14052);
        termIndexList[85] = new TermIndexList("dc", 14995);
        termIndexList[86] = new TermIndexList("de", 14996);
        termIndexList[87] = new TermIndexList("df", 16827);
        termIndexList[88] = new TermIndexList("dh", 16828);
        termIndexList[89] = new TermIndexList("di", 16935);
        termIndexList[90] = new TermIndexList("dj", 17912);
        termIndexList[91] = new TermIndexList("dl", 17934);
        termIndexList[92] = new TermIndexList("dm", 17936);
        termIndexList[93] = new TermIndexList("dn", 17937);
        termIndexList[94] = new TermIndexList("do", 17941);
        termIndexList[95] = new TermIndexList("dr", 18506);
        termIndexList[96] = new TermIndexList("ds", 18629);
        termIndexList[97] = new TermIndexList("dt", 18630);
        termIndexList[98] = new TermIndexList("du", 18632);
        termIndexList[99] = new TermIndexList("dv", 18849);
        termIndexList[100] = new TermIndexList("dw", 18854);
        termIndexList[101] = new TermIndexList("dy", 18857);
        termIndexList[102] = new TermIndexList("dz", 18893);
        termIndexList[103] = new TermIndexList("d\u0092", 18902);
        termIndexList[104] = new TermIndexList("dø", 18904);
        termIndexList[105] = new TermIndexList("e", 18905);
        termIndexList[106] = new TermIndexList("ea", 18906);
        termIndexList[107] = new TermIndexList("eb", 18927);
        termIndexList[108] = new TermIndexList("ec", 18968);
        termIndexList[109] = new TermIndexList("ed", 19218);
        termIndexList[110] = new TermIndexList("ee", 19302);
        termIndexList[111] = new TermIndexList("ef", 19305);
        termIndexList[112] = new TermIndexList("eg", 19367);
        termIndexList[113] = new TermIndexList("eh", 19422);
        termIndexList[114] = new TermIndexList("ei", 19425);
        termIndexList[115] = new TermIndexList("ej", 19457);
        termIndexList[116] = new TermIndexList("ek", 19463);
        termIndexList[117] = new TermIndexList("el", 19466);
        termIndexList[118] = new TermIndexList("em", 19767);
        termIndexList[119] = new TermIndexList("en", 20022);
        termIndexList[120] = new TermIndexList("eo", 20560);
        termIndexList[121] = new TermIndexList("ep", 20574);
        termIndexList[122] = new TermIndexList("eq", 20742);
        termIndexList[123] = new TermIndexList("er", 20799);
        termIndexList[124] = new TermIndexList("es", 20943);
        termIndexList[125] = new TermIndexList("et", 21135);
        termIndexList[126] = new TermIndexList("eu", 21329);
        termIndexList[127] = new TermIndexList("ev", 21463);
        termIndexList[128] = new TermIndexList("ew", 21562);
        termIndexList[129] = new TermIndexList("ex", 21568);
        termIndexList[130] = new TermIndexList("ey", 21947);
        termIndexList[131] = new TermIndexList("ez", 21954);
        termIndexList[132] = new TermIndexList("f", 21961);
        termIndexList[133] = new TermIndexList("fa", 21962);
        termIndexList[134] = new TermIndexList("fb", 22417);
        termIndexList[135] = new TermIndexList("fc", 22418);
        termIndexList[136] = new TermIndexList("fe", 22421);
        termIndexList[137] = new TermIndexList("ff", 22729);
        termIndexList[138] = new TermIndexList("fh", 22731);
        termIndexList[139] = new TermIndexList("fi", 22732);
        termIndexList[140] = new TermIndexList("fj", 22994);
        termIndexList[141] = new TermIndexList("fk", 22995);
        termIndexList[142] = new TermIndexList("fl", 22996);
        termIndexList[143] = new TermIndexList("fm", 23227);
        termIndexList[144] = new TermIndexList("fo", 23228);
        termIndexList[145] = new TermIndexList("fr", 23578);
        termIndexList[146] = new TermIndexList("fs", 23922);
        termIndexList[147] = new TermIndexList("ft", 23923);
        termIndexList[148] = new TermIndexList("fu", 23925);
        termIndexList[149] = new TermIndexList("fy", 24157);
        termIndexList[150] = new TermIndexList("g", 24160);
        termIndexList[151] = new TermIndexList("ga", 24161);
        termIndexList[152] = new TermIndexList("gb", 24637);
        termIndexList[153] = new TermIndexList("gd", 24641);
        termIndexList[154] = new TermIndexList("ge", 24645);
        termIndexList[155] = new TermIndexList("gh", 25015);
        termIndexList[156] = new TermIndexList("gi", 25038);
        termIndexList[157] = new TermIndexList("gj", 25190);
        termIndexList[158] = new TermIndexList("gl", 25195);
        termIndexList[159] = new TermIndexList("gm", 25347);
        termIndexList[160] = new TermIndexList("gn", 25353);
        termIndexList[161] = new TermIndexList("go", 25371);
        termIndexList[162] = new TermIndexList("gp", 25679);
        termIndexList[163] = new TermIndexList("gr", 25681);
        termIndexList[164] = new TermIndexList("gs", 26085);
        termIndexList[165] = new TermIndexList("gt", 26087);
        termIndexList[166] = new TermIndexList("gu", 26089);
        termIndexList[167] = new TermIndexList("gw", 26364);
        termIndexList[168] = new TermIndexList("gy", 26382);
        termIndexList[169] = new TermIndexList("h", 26418);
        termIndexList[170] = new TermIndexList("ha", 26419);
        termIndexList[171] = new TermIndexList("hc", 27055);
        termIndexList[172] = new TermIndexList("hd", 27056);
        termIndexList[173] = new TermIndexList("he", 27058);
        termIndexList[174] = new TermIndexList("hg", 27560);
        termIndexList[175] = new TermIndexList("hh", 27561);
        termIndexList[176] = new TermIndexList("hi", 27562);
        termIndexList[177] = new TermIndexList("hj", 27787);
        termIndexList[178] = new TermIndexList("hk", 27788);
        termIndexList[179] = new TermIndexList("hl", 27789);
        termIndexList[180] = new TermIndexList("hm", 27792);
        termIndexList[181] = new TermIndexList("ho", 27796);
        termIndexList[182] = new TermIndexList("hp", 28223);
        termIndexList[183] = new TermIndexList("hr", 28224);
        termIndexList[184] = new TermIndexList("hs", 28226);
        termIndexList[185] = new TermIndexList("ht", 28254);
        termIndexList[186] = new TermIndexList("hu", 28257);
        termIndexList[187] = new TermIndexList("hv", 28579);
        termIndexList[188] = new TermIndexList("hw", 28580);
        termIndexList[189] = new TermIndexList("hy", 28583);
        termIndexList[190] = new TermIndexList("i", 28829);
        termIndexList[191] = new TermIndexList("ia", 28830);
        termIndexList[192] = new TermIndexList("ib", 28844);
        termIndexList[193] = new TermIndexList("ic", 28859);
        termIndexList[194] = new TermIndexList("id", 28888);
        termIndexList[195] = new TermIndexList("ie", 28940);
        termIndexList[196] = new TermIndexList("if", 28967);
        termIndexList[197] = new TermIndexList("ig", 28971);
        termIndexList[198] = new TermIndexList("ii", 28999);
        termIndexList[199] = new TermIndexList("ij", 29003);
        termIndexList[200] = new TermIndexList("ik", 29007);
        termIndexList[201] = new TermIndexList("il", 29030);
        termIndexList[202] = new TermIndexList("im", 29098);
        termIndexList[203] = new TermIndexList("in", 29364);
        termIndexList[204] = new TermIndexList("io", 30498);
        termIndexList[205] = new TermIndexList("ip", 30533);
        termIndexList[206] = new TermIndexList("iq", 30547);
        termIndexList[207] = new TermIndexList("ir", 30550);
        termIndexList[208] = new TermIndexList("is", 30653);
        termIndexList[209] = new TermIndexList("it", 30815);
        termIndexList[210] = new TermIndexList("iu", 30858);
        termIndexList[211] = new TermIndexList("iv", 30860);
        termIndexList[212] = new TermIndexList("iw", 30878);
        termIndexList[213] = new TermIndexList("ix", 30891);
        termIndexList[214] = new TermIndexList("iy", 30895);
        termIndexList[215] = new TermIndexList("iz", 30896);
        termIndexList[216] = new TermIndexList("i³", 30902);
        termIndexList[217] = new TermIndexList("j", 30903);
        termIndexList[218] = new TermIndexList("ja", 30904);
        termIndexList[219] = new TermIndexList("jc", 31170);
        termIndexList[220] = new TermIndexList("je", 31171);
        termIndexList[221] = new TermIndexList("jf", 31316);
        termIndexList[222] = new TermIndexList("jh", 31319);
        termIndexList[223] = new TermIndexList("ji", 31321);
        termIndexList[224] = new TermIndexList("jj", 31616);
        termIndexList[225] = new TermIndexList("jn", 31617);
        termIndexList[226] = new TermIndexList("jo", 31618);
        termIndexList[227] = new TermIndexList("jp", 31823);
        termIndexList[228] = new TermIndexList("jr", 31824);
        termIndexList[229] = new TermIndexList("ju", 31825);
        termIndexList[230] = new TermIndexList("jy", 32037);
        termIndexList[231] = new TermIndexList("k", 32042);
        termIndexList[232] = new TermIndexList("ka", 32043);
        termIndexList[233] = new TermIndexList("kb", 32472);
        termIndexList[234] = new TermIndexList("kc", 32473);
        termIndexList[235] = new TermIndexList("ke", 32474);
        termIndexList[236] = new TermIndexList("kf", 32639);
        termIndexList[237] = new TermIndexList("kg", 32641);
        termIndexList[238] = new TermIndexList("kh", 32643);
        termIndexList[239] = new TermIndexList("ki", 32712);
        termIndexList[240] = new TermIndexList("kj", 32943);
        termIndexList[241] = new TermIndexList("kl", 32944);
        termIndexList[242] = new TermIndexList("km", 32969);
        termIndexList[243] = new TermIndexList("kn", 32972);
        termIndexList[244] = new TermIndexList("ko", 32986);
        termIndexList[245] = new TermIndexList("kp", 33253);
        termIndexList[246] = new TermIndexList("kr", 33255);
        termIndexList[247] = new TermIndexList("ks", 33321);
        termIndexList[248] = new TermIndexList("kt", 33326);
        termIndexList[249] = new TermIndexList("ku", 33327);
        termIndexList[250] = new TermIndexList("kv", 33466);
        termIndexList[251] = new TermIndexList("kw", 33469);
        termIndexList[252] = new TermIndexList("ky", 33482);
        termIndexList[253] = new TermIndexList("l", 33512);
        termIndexList[254] = new TermIndexList("la", 33513);
        termIndexList[255] = new TermIndexList("lb", 34351);
        termIndexList[256] = new TermIndexList("lc", 34352);
        termIndexList[257] = new TermIndexList("le", 34354);
        termIndexList[258] = new TermIndexList("lg", 34974);
        termIndexList[259] = new TermIndexList("lh", 34978);
        termIndexList[260] = new TermIndexList("li", 35044);
        termIndexList[261] = new TermIndexList("lj", 35794);
        termIndexList[262] = new TermIndexList("ll", 35797);
        termIndexList[263] = new TermIndexList("lo", 35803);
        termIndexList[264] = new TermIndexList("lt", 36276);
        termIndexList[265] = new TermIndexList("lu", 36277);
        termIndexList[266] = new TermIndexList("lv", 36591);
        termIndexList[267] = new TermIndexList("ly", 36595);
        termIndexList[268] = new TermIndexList("lz", 36681);
        termIndexList[269] = new TermIndexList("l\u0092", 36682);
        termIndexList[270] = new TermIndexList("lµ", 36684);
        termIndexList[271] = new TermIndexList("l\u00e6", 36685);
        termIndexList[272] = new TermIndexList("m", 36687);
        termIndexList[273] = new TermIndexList("ma", 36688);
        termIndexList[274] = new TermIndexList("mb", 38297);
        termIndexList[275] = new TermIndexList("mc", 38302);
        termIndexList[276] = new TermIndexList("md", 38326);
        termIndexList[277] = new TermIndexList("me", 38328);
        termIndexList[278] = new TermIndexList("mf", 39161);
        termIndexList[279] = new TermIndexList("mg", 39162);
        termIndexList[280] = new TermIndexList("mi", 39165);
        termIndexList[281] = new TermIndexList("ml", 39867);
        termIndexList[282] = new TermIndexList("mm", 39870);
        termIndexList[283] = new TermIndexList("mn", 39871);
        termIndexList[284] = new TermIndexList("mo", 39875);
        termIndexList[285] = new TermIndexList("mp", 40684);
        termIndexList[286] = new TermIndexList("mr", 40687);
        termIndexList[287] = new TermIndexList("ms", 40689);
        termIndexList[288] = new TermIndexList("mt", 40693);
        termIndexList[289] = new TermIndexList("mu", 40696);
        termIndexList[290] = new TermIndexList("mv", 41029);
        termIndexList[291] = new TermIndexList("mw", 41030);
        termIndexList[292] = new TermIndexList("my", 41031);
        termIndexList[293] = new TermIndexList("mz", 41141);
        termIndexList[294] = new TermIndexList("m\u00d7", 41142);
        termIndexList[295] = new TermIndexList("mø", 41143);
        termIndexList[296] = new TermIndexList("n", 41144);
        termIndexList[297] = new TermIndexList("na", 41145);
        termIndexList[298] = new TermIndexList("nb", 41666);
        termIndexList[299] = new TermIndexList("nc", 41669);
        termIndexList[300] = new TermIndexList("nd", 41672);
        termIndexList[301] = new TermIndexList("ne", 41676);
        termIndexList[302] = new TermIndexList("nf", 42078);
        termIndexList[303] = new TermIndexList("ng", 42079);
        termIndexList[304] = new TermIndexList("nh", 42095);
        termIndexList[305] = new TermIndexList("ni", 42104);
        termIndexList[306] = new TermIndexList("nj", 42367);
        termIndexList[307] = new TermIndexList("nk", 42368);
        termIndexList[308] = new TermIndexList("nm", 42369);
        termIndexList[309] = new TermIndexList("nn", 42370);
        termIndexList[310] = new TermIndexList("no", 42371);
        termIndexList[311] = new TermIndexList("ns", 42816);
        termIndexList[312] = new TermIndexList("nt", 42817);
        termIndexList[313] = new TermIndexList("nu", 42820);
        termIndexList[314] = new TermIndexList("nv", 42942);
        termIndexList[315] = new TermIndexList("nx", 42943);
        termIndexList[316] = new TermIndexList("ny", 42944);
        termIndexList[317] = new TermIndexList("n°", 42989);
        termIndexList[318] = new TermIndexList("næ", 42990);
        termIndexList[319] = new TermIndexList("o", 42991);
        termIndexList[320] = new TermIndexList("oa", 42992);
        termIndexList[321] = new TermIndexList("ob", 43000);
        termIndexList[322] = new TermIndexList("oc", 43112);
        termIndexList[323] = new TermIndexList("od", 43200);
        termIndexList[324] = new TermIndexList("oe", 43239);
        termIndexList[325] = new TermIndexList("of", 43264);
        termIndexList[326] = new TermIndexList("og", 43307);
        termIndexList[327] = new TermIndexList("oh", 43333);
        termIndexList[328] = new TermIndexList("oi", 43346);
        termIndexList[329] = new TermIndexList("oj", 43376);
        termIndexList[330] = new TermIndexList("ok", 43378);
        termIndexList[331] = new TermIndexList("ol", 43404);
        termIndexList[332] = new TermIndexList("om", 43485);
        termIndexList[333] = new TermIndexList("on", 43536);
        termIndexList[334] = new TermIndexList("oo", 43624);
        termIndexList[335] = new TermIndexList("op", 43625);
        termIndexList[336] = new TermIndexList("or", 43733);
        termIndexList[337] = new TermIndexList("os", 43997);
        termIndexList[338] = new TermIndexList("ot", 44086);
        termIndexList[339] = new TermIndexList("ou", 44128);
        termIndexList[340] = new TermIndexList("ov", 44259);
        termIndexList[341] = new TermIndexList("ow", 44287);
        termIndexList[342] = new TermIndexList("ox", 44292);
        termIndexList[343] = new TermIndexList("oy", 44328);
        termIndexList[344] = new TermIndexList("oz", 44332);
        termIndexList[345] = new TermIndexList("o\u00a0", 44342);
        termIndexList[346] = new TermIndexList("p", 44347);
        termIndexList[347] = new TermIndexList("pa", 44348);
        termIndexList[348] = new TermIndexList("pc", 45330);
        termIndexList[349] = new TermIndexList("pd", 45334);
        termIndexList[350] = new TermIndexList("pe", 45337);
        termIndexList[351] = new TermIndexList("pf", 46058);
        termIndexList[352] = new TermIndexList("ph", 46068);
        termIndexList[353] = new TermIndexList("pi", 46412);
        termIndexList[354] = new TermIndexList("pl", 46822);
        termIndexList[355] = new TermIndexList("pm", 47140);
        termIndexList[356] = new TermIndexList("pn", 47143);
        termIndexList[357] = new TermIndexList("po", 47157);
        termIndexList[358] = new TermIndexList("pr", 47930);
        termIndexList[359] = new TermIndexList("ps", 48899);
        termIndexList[360] = new TermIndexList("pt", 48971);
        termIndexList[361] = new TermIndexList("pu", 48992);
        termIndexList[362] = new TermIndexList("pv", 49195);
        termIndexList[363] = new TermIndexList("py", 49196);
        termIndexList[364] = new TermIndexList("q", 49266);
        termIndexList[365] = new TermIndexList("qa", 49267);
        termIndexList[366] = new TermIndexList("qc", 49286);
        termIndexList[367] = new TermIndexList("qe", 49287);
        termIndexList[368] = new TermIndexList("qi", 49288);
        termIndexList[369] = new TermIndexList("qn", 49425);
        termIndexList[370] = new TermIndexList("qo", 49427);
        termIndexList[371] = new TermIndexList("qq", 49432);
        termIndexList[372] = new TermIndexList("qu", 49437);
        termIndexList[373] = new TermIndexList("r", 49709);
        termIndexList[374] = new TermIndexList("ra", 49710);
        termIndexList[375] = new TermIndexList("rc", 50338);
        termIndexList[376] = new TermIndexList("rd", 50340);
        termIndexList[377] = new TermIndexList("re", 50343);
        termIndexList[378] = new TermIndexList("rg", 51695);
        termIndexList[379] = new TermIndexList("rh", 51696);
        termIndexList[380] = new TermIndexList("ri", 51778);
        termIndexList[381] = new TermIndexList("rj", 51992);
        termIndexList[382] = new TermIndexList("rk", 51993);
        termIndexList[383] = new TermIndexList("rl", 51994);
        termIndexList[384] = new TermIndexList("rm", 51996);
        termIndexList[385] = new TermIndexList("rn", 51998);
        termIndexList[386] = new TermIndexList("ro", 52000);
        termIndexList[387] = new TermIndexList("rp", 52433);
        termIndexList[388] = new TermIndexList("rt", 52434);
        termIndexList[389] = new TermIndexList("ru", 52435);
        termIndexList[390] = new TermIndexList("rw", 52624);
        termIndexList[391] = new TermIndexList("ry", 52628);
        termIndexList[392] = new TermIndexList("rz", 52660);
        termIndexList[393] = new TermIndexList("s", 52661);
        termIndexList[394] = new TermIndexList("sa", 52662);
        termIndexList[395] = new TermIndexList("sb", 53712);
        termIndexList[396] = new TermIndexList("sc", 53713);
        termIndexList[397] = new TermIndexList("sd", 53972);
        termIndexList[398] = new TermIndexList("se", 53974);
        termIndexList[399] = new TermIndexList("sf", 54732);
        termIndexList[400] = new TermIndexList("sg", 54733);
        termIndexList[401] = new TermIndexList("sh", 54735);
        termIndexList[402] = new TermIndexList("si", 55300);
        termIndexList[403] = new TermIndexList("sj", 55776);
        termIndexList[404] = new TermIndexList("sk", 55779);
        termIndexList[405] = new TermIndexList("sl", 55823);
        termIndexList[406] = new TermIndexList("sm", 55856);
        termIndexList[407] = new TermIndexList("sn", 55881);
        termIndexList[408] = new TermIndexList("so", 55907);
        termIndexList[409] = new TermIndexList("sp", 56645);
        termIndexList[410] = new TermIndexList("sq", 56883);
        termIndexList[411] = new TermIndexList("sr", 56899);
        termIndexList[412] = new TermIndexList("ss", 56909);
        termIndexList[413] = new TermIndexList("st", 56914);
        termIndexList[414] = new TermIndexList("su", 57385);
        termIndexList[415] = new TermIndexList("sv", 58087);
        termIndexList[416] = new TermIndexList("sw", 58108);
        termIndexList[417] = new TermIndexList("sy", 58136);
        termIndexList[418] = new TermIndexList("sz", 58289);
        termIndexList[419] = new TermIndexList("sø", 58295);
        termIndexList[420] = new TermIndexList("t", 58298);
        termIndexList[421] = new TermIndexList("ta", 58299);
        termIndexList[422] = new TermIndexList("tb", 58901);
        termIndexList[423] = new TermIndexList("tc", 58902);
        termIndexList[424] = new TermIndexList("te", 58948);
        termIndexList[425] = new TermIndexList("tg", 59479);
        termIndexList[426] = new TermIndexList("th", 59480);
        termIndexList[427] = new TermIndexList("ti", 59775);
        termIndexList[428] = new TermIndexList("tj", 60058);
        termIndexList[429] = new TermIndexList("tk", 60059);
        termIndexList[430] = new TermIndexList("tl", 60060);
        termIndexList[431] = new TermIndexList("tm", 60063);
        termIndexList[432] = new TermIndexList("tn", 60064);
        termIndexList[433] = new TermIndexList("to", 60067);
        termIndexList[434] = new TermIndexList("tr", 60588);
        termIndexList[435] = new TermIndexList("ts", 61318);
        termIndexList[436] = new TermIndexList("tu", 61393);
        termIndexList[437] = new TermIndexList("tv", 61565);
        termIndexList[438] = new TermIndexList("tw", 61570);
        termIndexList[439] = new TermIndexList("ty", 61583);
        termIndexList[440] = new TermIndexList("tz", 61642);
        termIndexList[441] = new TermIndexList("tø", 61644);
        termIndexList[442] = new TermIndexList("u", 61645);
        termIndexList[443] = new TermIndexList("ub", 61646);
        termIndexList[444] = new TermIndexList("uc", 61657);
        termIndexList[445] = new TermIndexList("ud", 61663);
        termIndexList[446] = new TermIndexList("ue", 61671);
        termIndexList[447] = new TermIndexList("ug", 61683);
        termIndexList[448] = new TermIndexList("uh", 61684);
        termIndexList[449] = new TermIndexList("uj", 61685);
        termIndexList[450] = new TermIndexList("uk", 61687);
        termIndexList[451] = new TermIndexList("ul", 61695);
        termIndexList[452] = new TermIndexList("um", 61735);
        termIndexList[453] = new TermIndexList("un", 61751);
        termIndexList[454] = new TermIndexList("up", 61856);
        termIndexList[455] = new TermIndexList("ur", 61874);
        termIndexList[456] = new TermIndexList("us", 61950);
        termIndexList[457] = new TermIndexList("ut", 61986);
        termIndexList[458] = new TermIndexList("uu", 62029);
        termIndexList[459] = new TermIndexList("uv", 62030);
        termIndexList[460] = new TermIndexList("ux", 62038);
        termIndexList[461] = new TermIndexList("uy", 62039);
        termIndexList[462] = new TermIndexList("uz", 62040);
        termIndexList[463] = new TermIndexList("v", 62042);
        termIndexList[464] = new TermIndexList("va", 62043);
        termIndexList[465] = new TermIndexList("vc", 62386);
        termIndexList[466] = new TermIndexList("ve", 62389);
        termIndexList[467] = new TermIndexList("vf", 62747);
        termIndexList[468] = new TermIndexList("vh", 62749);
        termIndexList[469] = new TermIndexList("vi", 62750);
        termIndexList[470] = new TermIndexList("vl", 63217);
        termIndexList[471] = new TermIndexList("vm", 63227);
        termIndexList[472] = new TermIndexList("vo", 63228);
        termIndexList[473] = new TermIndexList("vr", 63430);
        termIndexList[474] = new TermIndexList("vs", 63445);
        termIndexList[475] = new TermIndexList("vt", 63450);
        termIndexList[476] = new TermIndexList("vu", 63451);
        termIndexList[477] = new TermIndexList("vy", 63477);
        termIndexList[478] = new TermIndexList("w", 63481);
        termIndexList[479] = new TermIndexList("wa", 63482);
        termIndexList[480] = new TermIndexList("wb", 63694);
        termIndexList[481] = new TermIndexList("wc", 63695);
        termIndexList[482] = new TermIndexList("we", 63696);
        termIndexList[483] = new TermIndexList("wg", 63856);
        termIndexList[484] = new TermIndexList("wh", 63857);
        termIndexList[485] = new TermIndexList("wi", 63885);
        termIndexList[486] = new TermIndexList("wl", 64023);
        termIndexList[487] = new TermIndexList("wm", 64025);
        termIndexList[488] = new TermIndexList("wo", 64027);
        termIndexList[489] = new TermIndexList("wr", 64092);
        termIndexList[490] = new TermIndexList("wt", 64102);
        termIndexList[491] = new TermIndexList("wu", 64103);
        termIndexList[492] = new TermIndexList("ww", 64190);
        termIndexList[493] = new TermIndexList("wx", 64192);
        termIndexList[494] = new TermIndexList("wy", 64193);
        termIndexList[495] = new TermIndexList("x", 64198);
        termIndexList[496] = new TermIndexList("xa", 64199);
        termIndexList[497] = new TermIndexList("xd", 64220);
        termIndexList[498] = new TermIndexList("xe", 64221);
        termIndexList[499] = new TermIndexList("xf", 64237);
        termIndexList[500] = new TermIndexList("xh", 64238);
        termIndexList[501] = new TermIndexList("xi", 64240);
        termIndexList[502] = new TermIndexList("xl", 64512);
        termIndexList[503] = new TermIndexList("xm", 64514);
        termIndexList[504] = new TermIndexList("xo", 64516);
        termIndexList[505] = new TermIndexList("xr", 64518);
        termIndexList[506] = new TermIndexList("xu", 64519);
        termIndexList[507] = new TermIndexList("xv", 64565);
        termIndexList[508] = new TermIndexList("xx", 64570);
        termIndexList[509] = new TermIndexList("xy", 64576);
        termIndexList[510] = new TermIndexList("y", 64586);
        termIndexList[511] = new TermIndexList("ya", 64587);
        termIndexList[512] = new TermIndexList("ye", 64816);
        termIndexList[513] = new TermIndexList("yg", 64859);
        termIndexList[514] = new TermIndexList("yi", 64860);
        termIndexList[515] = new TermIndexList("yl", 64950);
        termIndexList[516] = new TermIndexList("ym", 64953);
        termIndexList[517] = new TermIndexList("yn", 64955);
        termIndexList[518] = new TermIndexList("yo", 64960);
        termIndexList[519] = new TermIndexList("yp", 65151);
        termIndexList[520] = new TermIndexList("ys", 65153);
        termIndexList[521] = new TermIndexList("yt", 65157);
        termIndexList[522] = new TermIndexList("yu", 65159);
        termIndexList[523] = new TermIndexList("yv", 65331);
        termIndexList[524] = new TermIndexList("z", 65339);
        termIndexList[525] = new TermIndexList("za", 65340);
        termIndexList[526] = new TermIndexList("zb", 65436);
        termIndexList[527] = new TermIndexList("ze", 65437);
        // From here the prefixes begin with characters outside a–z. Their numbers keep rising
        // after "zy" at 65922.
        termIndexList[528] = new TermIndexList("zg", 65522);
        termIndexList[529] = new TermIndexList("zh", 65523);
        termIndexList[530] = new TermIndexList("zi", 65709);
        termIndexList[531] = new TermIndexList("zl", 65787);
        termIndexList[532] = new TermIndexList("zm", 65788);
        termIndexList[533] = new TermIndexList("zn", 65789);
        termIndexList[534] = new TermIndexList("zo", 65790);
        termIndexList[535] = new TermIndexList("zr", 65874);
        termIndexList[536] = new TermIndexList("zt", 65875);
        termIndexList[537] = new TermIndexList("zu", 65876);
        // The single letters "a" through "z" appear a second time here, with numbers above 65939.
        // A lookup that stops at the first equal prefix therefore reaches the rows near the top of
        // the table, not these. The gaps vary here too: "a" at 65940 to "b" at 65963 is 23.
        termIndexList[538] = new TermIndexList("zv", 65908);
        termIndexList[539] = new TermIndexList("zw", 65911);
        termIndexList[540] = new TermIndexList("zy", 65922);
        termIndexList[541] = new TermIndexList("«", 65929);
        termIndexList[542] = new TermIndexList("\u00ade", 65930);
        termIndexList[543] = new TermIndexList("®k", 65932);
        termIndexList[544] = new TermIndexList("°", 65933);
        termIndexList[545] = new TermIndexList("º", 65934);
        termIndexList[546] = new TermIndexList("»", 65935);
        termIndexList[547] = new TermIndexList("×", 65936);
        termIndexList[548] = new TermIndexList("×s", 65937);
        termIndexList[549] = new TermIndexList("ði", 65938);
        termIndexList[550] = new TermIndexList("\u00f8r", 65939);
        termIndexList[551] = new TermIndexList("a", 65940);
        termIndexList[552] = new TermIndexList("b", 65963);
        termIndexList[553] = new TermIndexList("c", 66044);
        termIndexList[554] = new TermIndexList("d", 66207);
        termIndexList[555] = new TermIndexList("e", 66304);
        termIndexList[556] = new TermIndexList("f", 66322);
        termIndexList[557] = new TermIndexList("g", 66369);
        termIndexList[558] = new TermIndexList("h", 66454);
        termIndexList[559] = new TermIndexList("i", 66550);
        termIndexList[560] = new TermIndexList("j", 66551);
        termIndexList[561] = new TermIndexList("k", 66618);
        termIndexList[562] = new TermIndexList("l", 66689);
        termIndexList[563] = new TermIndexList("m", 66810);
        // "a" appears a third time, at 67825. From this row to index 676 the numbers grow in fixed
        // steps of 100, so index i holds 67825 + 100 × (i − 577). For example, index 676 gets
        // 67825 + 9900 = 77725. A row inserted inside this run breaks that formula for every row
        // after it.
        termIndexList[564] = new TermIndexList("n", 66900);
        // From here each prefix is a single escaped character, and the escapes rise in code-unit
        // order down to index 677. Keep that order when inserting, just as the numbers must keep
        // rising.
        termIndexList[565] = new TermIndexList("o", 66994);
        termIndexList[566] = new TermIndexList("p", 67001);
        termIndexList[567] = new TermIndexList("q", 67081);
        termIndexList[568] = new TermIndexList("r", 67152);
        termIndexList[569] = new TermIndexList("s", 67198);
        termIndexList[570] = new TermIndexList("t", 67353);
        termIndexList[571] = new TermIndexList("u", 67453);
        termIndexList[572] = new TermIndexList("v", 67455);
        termIndexList[573] = new TermIndexList("w", 67456);
        termIndexList[574] = new TermIndexList("x", 67504);
        termIndexList[575] = new TermIndexList("y", 67579);
        termIndexList[576] = new TermIndexList("z", 67662);
        termIndexList[577] = new TermIndexList("a", 67825);
        termIndexList[578] = new TermIndexList("\u4e57", 67925);
        termIndexList[579] = new TermIndexList("\u4efd", 68025);
        termIndexList[580] = new TermIndexList("\u4fa8", 68125);
        termIndexList[581] = new TermIndexList("\u508d", 68225);
        termIndexList[582] = new TermIndexList("\u5162", 68325);
        termIndexList[583] = new TermIndexList("\u5212", 68425);
        termIndexList[584] = new TermIndexList("\u52d0", 68525);
        termIndexList[585] = new TermIndexList("\u537b", 68625);
        termIndexList[586] = new TermIndexList("\u5423", 68725);
        termIndexList[587] = new TermIndexList("\u54c8", 68825);
        termIndexList[588] = new TermIndexList("\u5594", 68925);
        termIndexList[589] = new TermIndexList("\u564e", 69025);
        termIndexList[590] = new TermIndexList("\u5723", 69125);
        termIndexList[591] = new TermIndexList("\u5820", 69225);
        termIndexList[592] = new TermIndexList("\u591f", 69325);
        termIndexList[593] = new TermIndexList("\u59de", 69425);
        termIndexList[594] = new TermIndexList("\u5b0c", 69525);
        termIndexList[595] = new TermIndexList("\u5be1", 69625);
        termIndexList[596] = new TermIndexList("\u5c8c", 69725);
        termIndexList[597] = new TermIndexList("\u5ddd", 69825);
        termIndexList[598] = new TermIndexList("\u5e97", 69925);
        termIndexList[599] = new TermIndexList("\u5f5d", 70025);
        termIndexList[600] = new TermIndexList("\u601b", 70125);
        termIndexList[601] = new TermIndexList("\u60df", 70225);
        termIndexList[602] = new TermIndexList("\u61c2", 70325);
        termIndexList[603] = new TermIndexList("\u627e", 70425);
        termIndexList[604] = new TermIndexList("\u6339", 70525);
        termIndexList[605] = new TermIndexList("\u640a", 70625);
        termIndexList[606] = new TermIndexList("\u64d0", 70725);
        termIndexList[607] = new TermIndexList("\u65a9", 70825);
        termIndexList[608] = new TermIndexList("\u6682", 70925);
        termIndexList[609] = new TermIndexList("\u676d", 71025);
        termIndexList[610] = new TermIndexList("\u6822", 71125);
        termIndexList[611] = new TermIndexList("\u68f9", 71225);
        termIndexList[612] = new TermIndexList("\u69fb", 71325);
        termIndexList[613] = new TermIndexList("\u6b37", 71425);
        termIndexList[614] = new TermIndexList("\u6c10", 71525);
        termIndexList[615] = new TermIndexList("\u6cb9", 71625);
        termIndexList[616] = new TermIndexList("\u6d6e", 71725);
        termIndexList[617] = new TermIndexList("\u6e32", 71825);
        termIndexList[618] = new TermIndexList("\u6f23", 71925);
        termIndexList[619] = new TermIndexList("\u700b", 72025);
        termIndexList[620] = new TermIndexList("\u7113", 72125);
        termIndexList[621] = new TermIndexList("\u7235", 72225);
        termIndexList[622] = new TermIndexList("\u7319", 72325);
        termIndexList[623] = new TermIndexList("\u73e9", 72425);
        termIndexList[624] = new TermIndexList("\u74ff", 72525);
        termIndexList[625] = new TermIndexList("\u75c5", 72625);
        termIndexList[626] = new TermIndexList("\u7678", 72725);
        termIndexList[627] = new TermIndexList("\u7750", 72825);
        termIndexList[628] = new TermIndexList("\u7837", 72925);
        termIndexList[629] = new TermIndexList("\u7942", 73025);
        termIndexList[630] = new TermIndexList("\u7a20", 73125);
        termIndexList[631] = new TermIndexList("\u7b15", 73225);
        termIndexList[632] = new TermIndexList("\u7bdd", 73325);
        termIndexList[633] = new TermIndexList("\u7ccd", 73425);
        termIndexList[634] = new TermIndexList("\u7db1", 73525);
        termIndexList[635] = new TermIndexList("\u7ea0", 73625);
        termIndexList[636] = new TermIndexList("\u7f14", 73725);
        termIndexList[637] = new TermIndexList("\u7fc5", 73825);
        termIndexList[638] = new TermIndexList("\u80a0", 73925);
        termIndexList[639] = new TermIndexList("\u8158", 74025);
        termIndexList[640] = new TermIndexList("\u8216", 74125);
        termIndexList[641] = new TermIndexList("\u82d3", 74225);
        termIndexList[642] = new TermIndexList("\u8378", 74325);
        termIndexList[643] = new TermIndexList("\u8452", 74425);
        termIndexList[644] = new TermIndexList("\u8539", 74525);
        termIndexList[645] = new TermIndexList("\u863c", 74625);
        termIndexList[646] = new TermIndexList("\u870a", 74725);
        termIndexList[647] = new TermIndexList("\u8802", 74825);
        termIndexList[648] = new TermIndexList("\u88f4", 74925);
        termIndexList[649] = new TermIndexList("\u8a0c", 75025);
        termIndexList[650] = new TermIndexList("\u8ae2", 75125);
        termIndexList[651] = new TermIndexList("\u8bbf", 75225);
        termIndexList[652] = new TermIndexList("\u8c2e", 75325);
        termIndexList[653] = new TermIndexList("\u8cf5", 75425);
        termIndexList[654] = new TermIndexList("\u8d91", 75525);
        termIndexList[655] = new TermIndexList("\u8e67", 75625);
        termIndexList[656] = new TermIndexList("\u8f6b", 75725);
        termIndexList[657] = new TermIndexList("\u9003", 75825);
        termIndexList[658] = new TermIndexList("\u90a8", 75925);
        termIndexList[659] = new TermIndexList("\u9161", 76025);
        termIndexList[660] = new TermIndexList("\u921e", 76125);
        termIndexList[661] = new TermIndexList("\u931a", 76225);
        termIndexList[662] = new TermIndexList("\u9435", 76325);
        termIndexList[663] = new TermIndexList("\u94d2", 76425);
        // The fixed step of 100 ends before this row: 77772 − 77725 = 47.
        termIndexList[664] = new TermIndexList("\u9553", 76525);
        // "**" closes the table with 77773, one above the row before, so it holds the largest
        // number. Index 678 is also the last slot the array of 679 can hold.
        termIndexList[665] = new TermIndexList("\u9600", 76625);
        termIndexList[666] = new TermIndexList("\u96b1", 76725);
        termIndexList[667] = new TermIndexList("\u9774", 76825);
        termIndexList[668] = new TermIndexList("\u9875", 76925);
        termIndexList[669] = new TermIndexList("\u9913", 77025);
        termIndexList[670] = new TermIndexList("\u99dc", 77125);
        termIndexList[671] = new TermIndexList("\u9aa5", 77225);
        termIndexList[672] = new TermIndexList("\u9baa", 77325);
        termIndexList[673] = new TermIndexList("\u9ca6", 77425);
        termIndexList[674] = new TermIndexList("\u9dba", 77525);
        termIndexList[675] = new TermIndexList("\u9e75", 77625);
        termIndexList[676] = new TermIndexList("\u9f6a", 77725);
        termIndexList[677] = new TermIndexList("\uff58", 77772);
        termIndexList[678] = new TermIndexList("**", 77773);
    }

	// Fills chineseWordMap from the entries whose two scripts differ, pairing the characters at the
	// same place when both forms have the same length. Keys and values are 4-digit upper-case hex codes.
	public void loadDictionary()
	{
		final Cursor cursor = myDataBase.rawQuery("SELECT chtWord, chsWord FROM stringList WHERE chtWord <> chsWord", null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
		{
			final String cht = cursor.getString(0), chs = cursor.getString(1);
			if (cht.length() != chs.length())
				continue;
			for (int i=0;i<cht.length();i++)
				if (cht.charAt(i) != chs.charAt(i))
					chineseWordMap.put(Integer.toHexString(cht.charAt(i) | 0x10000).substring(1).toUpperCase(),
							Integer.toHexString(chs.charAt(i) | 0x10000).substring(1).toUpperCase());
		}
		cursor.close();
		Log.i("ec-dict", "dictionary map " + chineseWordMap.size());
	}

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
		int resultLimit = RESULT_LIMIT;
		//Split the string into the terms joined by '+'
		if (langCode == -1 || langCode == -2)
		{
			String []combineWordArray = searchTexts.split("\\+");
			if (combineWordArray.length > 1)
				resultLimit = COMBINE_LIMIT;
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
		    final SearchResultList[] searchWordResultArray = getResultList(searchResultList, RESULT_LIMIT);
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
            int fromOffset = CHI_IDX_START;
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
        	
            int fromOffset =0, toOffset = CHI_IDX_START;
            if (langCode == 0) //French
            	toOffset = PINYIN_IDX_START;
            else               //pinyin
                fromOffset = PINYIN_IDX_START;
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

        int fromOffset =0, toOffset = CHI_IDX_START;
        if (langCode == 0) //French
        	toOffset = PINYIN_IDX_START;
        else               //pinyin
            fromOffset = PINYIN_IDX_START;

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

}
