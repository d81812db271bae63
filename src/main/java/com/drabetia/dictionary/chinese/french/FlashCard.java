/*
 * Shows a word as swipeable cards, one per character, with a row of dot indicators below. A
 * context menu lets the user copy or search one character, the whole word, or every character.
 * onCreate reads the "word" and "pinyinSound" extras into chineseArr and finds the pager. The
 * adapter and indicators are built later, on the first window focus, because flag is still zero
 * then. The search and copy menus are opened from action bar items through the tagged buttons. A
 * chosen search term goes back to the caller as the "searchWord" result, and the activity then
 * finishes.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;

public class FlashCard extends DialogActivityClass{
	
	ViewPager pager;
	int width;
	TextView title;
	String word;
	String wordWithPlus;
	/**
	 * Counts the times the window has gained focus; the pager setup runs only while it is still
	 * zero.
	 */
	int flag;
	

	/**
	 * Row 0 holds one string per char of word; row 1 holds the pinyin syllables split on single
	 * spaces.
	 */
	private final String[][] chineseArr = new String[2][];
	/**
	 * Set by the page listener and refreshed from the pager before menus use it to pick the
	 * current character.
	 */
	private int focusedPage=0;
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		    
		
		if(hasFocus && flag == 0){
			LinearLayout indicatorHolder = (LinearLayout) findViewById(R.id.indicatorHolder);

		    ViewPagerAdapter adapter = new ViewPagerAdapter(this, chineseArr, pager);
		  	
		    pager.setAdapter(adapter);
		    indicatorHolder.removeAllViews();
		    
		    // One dot is made per char of word, the same count as the cards in row 0.
		    for(int i=0;i<word.length();i++){
		    	ImageView indicator = new ImageView(this);//create a new image view

		    	if(i == pager.getCurrentItem()){
		    		indicator.setImageResource(R.drawable.circle_fill);
		    	}else{
		    		indicator.setImageResource(R.drawable.circle_stroke);
		    	}

		    	// A weight of 1 gives each dot an equal share of the holder's width.
		    	indicatorHolder.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		    }
		    
		    indicatorHolder.setVisibility(View.VISIBLE);

		    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
		    	
	            @Override
	            public void onPageSelected(int position) {
	            	focusedPage = position;
	            	
	    		    LinearLayout indicatorHolder = (LinearLayout) findViewById(R.id.indicatorHolder);
	    		    // The dots are rebuilt rather than updated, with only the selected position
	    		    // filled.
	    		    indicatorHolder.removeAllViews();
	    		    
	    		    for(int i=0;i<word.length();i++){
	    		    	ImageView indicator = new ImageView(FlashCard.this);//create a new image view

	    		    	if(i == position){
	    		    		indicator.setImageResource(R.drawable.circle_fill);
	    		    	}else{
	    		    		indicator.setImageResource(R.drawable.circle_stroke);
	    		    	}

	    		    	indicatorHolder.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	    		    }

	            }

	        }); 

		}
		
		if(hasFocus) flag++;

		
	}

	@Override
    public void  onAttachedToWindow(){
        super.onAttachedToWindow();
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_holder);

		
		
		flag = 0;
		

	    Intent i = getIntent();
	    word = i.getStringExtra("word");
	    String pinyinSound = i.getStringExtra("pinyinSound");

	    
	    // "\\B" matches only between two word characters, so "abc" becomes "a+b+c" and a
	    // one-character word gets no '+'.
	    wordWithPlus = word.replaceAll("\\B", "+");
	    
	    Log.i("ec-dict", "card "+word+" "+wordWithPlus);
	    
        setTitle(word);

		
		char[] tempCh = word.toCharArray();

		String[] tempStr = new String[tempCh.length];
		
		for(int j=0;j<tempCh.length;j++){
			tempStr[j] = ""+tempCh[j];
		}

	
        chineseArr[0] = tempStr;
        chineseArr[1] = pinyinSound.split(" ");
        
        
		pager = (ViewPager) findViewById(R.id.viewpager);
		
		findViewById(R.id.btn_search).setTag("search");
		findViewById(R.id.btn_copy).setTag("copy");
	
	}
	

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		// The back key finishes the activity, and super is still called afterwards. Any exception
		// thrown here is mapped to a handled result of true.
		try{
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        result= super.onKeyDown(keyCode, event);

		}catch(Exception e){

			result = true;
		}
		
		return result;
    }
	
	@Override
	public	void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);

	    String curWord;
	    
	    // Only the two buttons tagged in onCreate carry a tag, so other views get no items.
	    if(v.getTag() != null){
		    if(pager != null)focusedPage = pager.getCurrentItem();
		    curWord = chineseArr[0][focusedPage];
		    
		    
		    if(v.getTag().equals("copy")){
		        // The '%' in the copy string is replaced by the quoted text. Item ids 5 and 6
		        // match the copy cases in onContextItemSelected.
		        menu.add(1, 5, 0, getResources().getString(R.string.copy).replaceAll("%", "\""+curWord+"\""));
	
		        if(word.length()>1) menu.add(1, 6, 0, getResources().getString(R.string.copy).replaceAll("%", "\""+word+"\""));
		    }else if(v.getTag().equals("search")){
		        menu.add(0, 1, 0, getResources().getString(R.string.find)+"\""+curWord+"\"");
		        
		        if(word.length()>1) menu.add(0, 2, 0, getResources().getString(R.string.find)+"\""+word+"\"");
		        
		        // "a+b" is shown as "a", "b"; the whole-word and per-character items exist only
		        // for words longer than one char.
		        if(word.length()>1)menu.add(0, 3, 0,getResources().getString(R.string.find)+"\""+wordWithPlus.replaceAll("\\+", "\", \"") +"\"");
		        
		    }
		    menu.add(0, -1, 0, getResources().getString(R.string.cancel)); 
	    }

	    
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		String curWord;
		

		if(pager != null)focusedPage = pager.getCurrentItem();
		// Cancel has id -1, which reaches default and goes to super. Ids 0 and 4 are never added
		// here and are simply consumed.
		switch (item.getItemId()) {
	        case 0:
	            break;
	            
	         
	        //search
	        case 1:
		    	curWord = chineseArr[0][focusedPage];
	        	returnResult(curWord);
	            break;
	            
	        case 2:
	        	returnResult(word);
	            break;
	        case 3:
	        	// The caller receives the '+'-joined form, for example "a+b", and not the quoted
	        	// list shown in the menu.
	        	returnResult(wordWithPlus);
	            
	            break;	            
	            
	            
            //clipboard copy
	        case 4:
	            break;
	            
	        case 5:
		    	curWord = chineseArr[0][focusedPage];
		    	copyClipboard(curWord);

	            break;
	            
	        case 6:
	    		copyClipboard(word);

	        	break;	
	       
	        
	        default:
	        	return super.onContextItemSelected(item);
		}
		
		return true;
		
	}
	
	/**
	 * The toast shows the word wrapped in quotes, while the clipboard gets the bare word.
	 */
	private void copyClipboard(String word){
		copyClipboard(word, "\""+word+"\"");
		
	}
	
	private void copyClipboard(String word, String final_word){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
		clipboard.setText(word);
		Toast.makeText(this, getResources().getString(R.string.clipboard).replace("%", final_word), Toast.LENGTH_SHORT).show();
	}
	
	private void returnResult(String searchWord){
		
		Intent i=new Intent();
		Bundle b=new Bundle(); 
		b.putString("searchWord",searchWord);
		
		i.putExtras(b); 
		setResult(RESULT_OK,i);
		finish();
		
	}
	
	@Override
	protected void  onSaveInstanceState(Bundle outState) {
	     // Adds a constant entry to the saved state before the superclass writes its own data.
	     outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
	     
	     super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	
	@Override
	public void onDestroy(){
		super.onDestroy();

		// After this, the null checks in onContextItemSelected skip reading the pager.
		pager = null;

		System.gc();
		Runtime.getRuntime().gc();
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.card_options, menu);

        return true;

    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return true;
	}
		
	@Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch(item.getItemId()) {
        	//in order to make home button usable
            case android.R.id.home:
                onBackPressed();
                return true;
                

            case R.id.search_option:
            	// The button is registered only long enough to open its menu, so a long press on
            	// the button itself shows nothing.
            	registerForContextMenu(findViewById(R.id.btn_search));
            	openContextMenu(findViewById(R.id.btn_search));
            	unregisterForContextMenu(findViewById(R.id.btn_search));
            	
            	return true;
            	
            case R.id.copy_option:
            	registerForContextMenu(findViewById(R.id.btn_copy));
            	openContextMenu(findViewById(R.id.btn_copy));
            	unregisterForContextMenu(findViewById(R.id.btn_copy));
            	
            	return true;
             	
            	
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	

}
