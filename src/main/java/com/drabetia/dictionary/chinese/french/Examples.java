/*
 * Shows the example sentences for one dictionary entry, with the entry's word and its translation
 * highlighted in them. onCreate first makes sure the shared MainFragment.dbConnect connection is
 * open and loaded. It then reads the entry id and a "word|translation" title from the intent and
 * fetches that id's ExampleSentenceList array. For each sentence it appends a title row, a
 * divider, the sentence row and the translation row to the examples container. Each sentence and
 * translation gets a colour span over its first case-insensitive match.
 */
package com.drabetia.dictionary.chinese.french;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

public class Examples extends DialogActivityClass  {


	Typeface translate_font;
	Typeface font;
	Typeface title_font;
	String title_str;
	TextView title;
	String word;
	String translate;
	int width;
	int id;


	@Override
	public void  onAttachedToWindow(){
        super.onAttachedToWindow();
	}


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);  
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examples);


		// A restored instance can find the static connection null; it is rebuilt only when
		// Typefaces.setDB reports that the database was found, otherwise dbConnect stays null.
		if(savedInstanceState != null && MainFragment.dbConnect == null){
			boolean find_db= Typefaces.setDB(this);
			
			if(find_db) {
				Log.i("ec-dict", "example create db "+MainFragment.DB_PATH);
				MainFragment.dbConnect = new MyDBHelper(getApplicationContext(),MainFragment.DB_PATH);
				MainFragment.dbConnect.open();
				MainFragment.dbConnect.loadIndex();
				MainFragment.dbConnect.loadDictionary();
			}
		}
		// The order open, then loadIndex, then loadDictionary is the same as in the rebuild branch
		// above, so a closed connection is reloaded the same way.
		if(MainFragment.dbConnect != null && !MainFragment.dbConnect.isOpen()){  
			MainFragment.dbConnect.open();
			MainFragment.dbConnect.loadIndex();
			MainFragment.dbConnect.loadDictionary();
		}


		Bundle extras = getIntent().getExtras();  

		this.id = extras.getInt("id");
		this.title_str = extras.getString("word");

		// The "word" extra needs at least one '|': "A|B" gives word "A", translate "B" and the
		// title "A | B"; with no '|', split_title[1] is out of range.
		String[] split_title = title_str.split("\\|");
		word = split_title[0];
		translate = split_title[1];
		this.setTitle(title_str.replaceAll("\\|", " | "));
		

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout container = (LinearLayout) findViewById(R.id.examples_container);

        // This relies on dbConnect being non-null by now; neither branch above creates it when
        // setDB returns false.
        ExampleSentenceList[] list=  MainFragment.dbConnect.getExampleSentences(this.id);

		for(int i=0;i<list.length;i++){

			String exp_title = getString(R.string.example);

			View layout = inflater.inflate(R.layout.word_list_title2, null);
			// A number is appended only when there is more than one sentence, so a single example
			// gets the plain string.
			if(list.length >1){
				((TextView)layout.findViewById(R.id.explan_title)).setText(exp_title+" "+(i+1));
			}else{
				((TextView)layout.findViewById(R.id.explan_title)).setText(exp_title);
			}
			container.addView(layout);

			layout = inflater.inflate(R.layout.divider, null);
			container.addView(layout);

			layout = inflater.inflate(R.layout.word_list_item, null);
			TextView wordView = (TextView) layout.findViewById(R.id.explanation);
			wordView.setPadding(0, 0, 0, 0);


			// The match is searched in lowercased copies, and the index is reused on the original
			// text; that holds only while lowercasing keeps the length.
			int index =  list[i].getSentence().toLowerCase().indexOf(word.toLowerCase());

			if(index > -1){



				Spannable WordtoSpan = new SpannableString(list[i].getSentence()); 

				WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlighter_fontcolor)), index, word.length()+index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
				wordView.setText(WordtoSpan);
			}else{
				wordView.setText(list[i].getSentence());
			}


			wordView.setLineSpacing(5, 1);
			layout.findViewById(R.id.icons).setVisibility(View.GONE);

			container.addView(layout);



			layout = inflater.inflate(R.layout.word_list_item, null);
			wordView = (TextView) layout.findViewById(R.id.explanation);

			wordView.setPadding(0, 0, 0, 0);



			index =  list[i].getTranslation().toLowerCase().indexOf(translate.toLowerCase());
			int word_len = translate.length();

			if(index == -1 && translate.toLowerCase().startsWith("to ")){
				index =  list[i].getTranslation().toLowerCase().indexOf(translate.toLowerCase().substring(3));
				word_len -= 3;
			}

			if(index >-1){



				String sub_word = list[i].getTranslation().substring(index + word_len).toLowerCase();

				int space_index = 0;

				for(int j=0;j<sub_word.length();j++){

					char c = sub_word.charAt(j);
																//extend the highlight over following letters a-z
					if(c >= 97 && c <= 122){
						space_index++;
					}else{
						break;
					}

				}

				Spannable WordtoSpan = new SpannableString(list[i].getTranslation()); 

				// The span ends after the matched text and any letters that follow it, so
				// inflected forms are coloured whole.
				WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlighter_fontcolor)), index, index+space_index+word_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 	
				wordView.setText(WordtoSpan);

			}else{
				wordView.setText(list[i].getTranslation());
			}



			wordView.setLineSpacing(15, 1);
			layout.findViewById(R.id.icons).setVisibility(View.GONE);

			container.addView(layout);


		}


		

		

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
		this.title_font = null;
		this.font = null;
		this.translate_font = null;
		this.title = null;

		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action bar home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	
}
