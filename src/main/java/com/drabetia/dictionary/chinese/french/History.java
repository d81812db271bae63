/*
 * Shows the saved search history in a drag-sortable list. Tapping a word returns it to the caller,
 * and an edit mode lets the user reorder rows, delete single words or clear all history. Edit mode
 * is kept in two places: the edit_mode flag, and the adapter's visibility value, which the menu,
 * the click listener and the drag controller read back. Reordering changes only the adapter's
 * in-memory list; the order is written to MainFragment.historyDB when edit mode ends and in
 * onPause. The Handler given to the adapter refreshes the title's count after each single delete.
 */
package com.drabetia.dictionary.chinese.french;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class History extends DialogActivityClass {
	/**
	 * Saved across recreation under the key "search_mode"; onPrepareOptionsMenu uses it to pick
	 * the edit item's title.
	 */
	private boolean edit_mode;
	private View btnClear;
	private TextView title;
	private HistoryCursorAdapter historyCurAdapter;
	private DragSortListView historyList;
	// visibility of the row edit controls: VISIBLE while editing, GONE otherwise
	private int editable;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void onCreate(Bundle savedInstanceState) {
		edit_mode = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		// Only a restored activity reopens the shared static helpers, and only if they are gone;
		// if Typefaces.setDB returns false, historyDB stays null.
		if (savedInstanceState != null) {
			if (MainFragment.historyDB == null) {
				Log.i("ec-dict", "history load db");
				boolean find_db = Typefaces.setDB(this);

				if (find_db) {
					MainFragment.dbConnect = new MyDBHelper(
							getApplicationContext(), MainFragment.DB_PATH);
					MainFragment.dbConnect.open();
					MainFragment.dbConnect.loadIndex();
					MainFragment.dbConnect.loadDictionary();
					MainFragment.historyDB = new HistoryDBHelper(
							getApplicationContext(), MainFragment.DB_PATH);
					MainFragment.historyDB.open();
				}
			}
			// Restores edit mode so the block at the end of onCreate can show the edit controls
			// again.
			edit_mode = savedInstanceState.getBoolean("search_mode", false);
		}

		// The shared helpers can exist but be closed, so they are reopened before the query below
		// reads from them.
		if (MainFragment.dbConnect != null
				&& !MainFragment.dbConnect.isOpen()) {
			MainFragment.dbConnect.open();
			MainFragment.dbConnect.loadIndex();
		}
		if (MainFragment.historyDB != null
				&& !MainFragment.historyDB.isOpen()) {
			MainFragment.historyDB.open();
		}
		historyList = (DragSortListView) findViewById(R.id.historyList);
		// The title field is assigned further down, but this handler only runs when the adapter
		// posts a message after a delete, so title is set by then; every "%" in the string becomes
		// the current count, e.g. 12.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				title.setText(getString(R.string.history_no).replaceAll("%",
						MainFragment.historyDB.checkHistoryNum() + ""));
				super.handleMessage(msg);
			}
		};
		historyCurAdapter = new HistoryCursorAdapter(this,
				MainFragment.historyDB.query(), MainFragment.historyDB,
				historyListener, handler);
		historyCurAdapter.setVisible(View.GONE);
		historyList.setAdapter(historyCurAdapter);
		// define the drag handler

		SectionController controller = new SectionController(historyList,
				historyCurAdapter);
		historyList.setFloatViewManager(controller);
		historyList.setOnTouchListener(controller);
		historyList.setDropListener(onDrop);

		title = (TextView) findViewById(R.id.history_title).findViewById(
				R.id.result_title);

		title.setText(getString(R.string.history_no).replaceAll(
				"%",
				MainFragment.historyDB.checkHistoryNum() + ""));
		title.setShadowLayer(2f, 0f, -2f, 0xffffffff);
		btnClear = findViewById(R.id.btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					DialogInterface.OnClickListener listener_yes = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// If historyDB is null, confirming only closes the dialog and the
							// activity stays open.
							if (MainFragment.historyDB != null) {
								MainFragment.historyDB.clear();
								History.this.finish();
							}
							dialog.cancel();
						}
					};
					DialogInterface.OnClickListener listener_no = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					};

					AlertDialog.Builder lv_Builder = new AlertDialog.Builder(
							History.this);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					lv_Builder
							.setMessage(getString(R.string.del_all_his) + "?");
					lv_Builder
							.setPositiveButton(
									History.this.getResources()
											.getString(R.string.ok),
									listener_yes);
					lv_Builder.setNegativeButton(History.this
							.getResources().getString(R.string.cancel),
							listener_no);
					AlertDialog alertDialog = lv_Builder.create();
					try {
						// If R.layout.large inflates, the dialog gets a fixed 450-pixel width; if
						// inflating throws, the dialog spans the full width instead.
						View layout_large = inflater.inflate(R.layout.large,
								null);
						if (layout_large != null) {
							alertDialog.getWindow().setLayout(450,
									WindowManager.LayoutParams.WRAP_CONTENT);
						} else {
							alertDialog
									.getWindow()
									.setLayout(
											WindowManager.LayoutParams.MATCH_PARENT,
											WindowManager.LayoutParams.WRAP_CONTENT);
						}
					} catch (Exception e) {
						alertDialog.getWindow().setLayout(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
					}
					alertDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Hidden by default; edit mode below, or the edit menu item, shows it.
		btnClear.setVisibility(View.GONE);

		// Re-applies the edit-mode UI after a restore, because the adapter was created with its
		// controls hidden.
		if (edit_mode) {
			editable = View.VISIBLE;
			historyList.setDragEnabled(true);
			btnClear.setVisibility(View.VISIBLE);
			historyCurAdapter.setVisible(editable);
			historyCurAdapter.notifyDataSetChanged();
			
			
		}
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Persists the current row order: row i gets rank count - i, so with 3 rows the ranks are
		// 3, 2, 1 from top to bottom; this is skipped when the helper is null or closed.
		if (historyCurAdapter != null && MainFragment.historyDB != null
				&& MainFragment.historyDB.isOpen()) {
			for (int i = 0; i < historyCurAdapter.getCount(); i++) {
				MainFragment.historyDB.updateHistory(
						historyCurAdapter.getItem(i),
						historyCurAdapter.getCount() - i);
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		historyList = null;
		title = null;
		btnClear = null;
		historyCurAdapter = null;
		System.gc();
		Runtime.getRuntime().gc();
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("search_mode", edit_mode);
		super.onSaveInstanceState(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Rows carry their display word as the tag; only outside edit mode does a tap return it as the
	 * "searchWord" extra with RESULT_OK and close the screen.
	 */
	public View.OnClickListener historyListener = new View.OnClickListener() {
		public void onClick(View clicked) {
			if (historyCurAdapter != null) {
				editable = historyCurAdapter.getVisible();
				Log.i("ec-dict", clicked.getTag() + " click");
				if (editable == View.GONE) {
					 Intent intent = new Intent();
					 Bundle bundle = new Bundle();
					 bundle.putString("searchWord", (String) clicked.getTag());
					 intent.putExtras(bundle);
					 setResult(RESULT_OK, intent);
					History.this.finish();
				}
			}
		}
	};

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.history_options, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		if (edit_mode) {
			menu.findItem(R.id.edit_option).setTitle(R.string.done);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		// Toggles edit mode using the adapter's visibility rather than edit_mode, so both are set
		// again in each branch.
		case R.id.edit_option:
			editable = historyCurAdapter.getVisible();
			if (editable == View.VISIBLE) {
				editable = View.GONE;
				edit_mode = false;
				btnClear.setVisibility(View.GONE);
				historyList.setDragEnabled(false);
				item.setTitle(R.string.edit);
				// Leaving edit mode writes the dragged order back, using the same rank scheme as
				// onPause.
				for (int i = 0; i < historyCurAdapter.getCount(); i++) {
					MainFragment.historyDB.updateHistory(
							historyCurAdapter.getItem(i),
							historyCurAdapter.getCount() - i);
				}
			} else {
				editable = View.VISIBLE;
				edit_mode = true;
				historyList.setDragEnabled(true);
				btnClear.setVisibility(View.VISIBLE);
				item.setTitle(R.string.done);
			}
			// The adapter must redraw all rows so each shows or hides its delete label and
			// grabber.
			historyCurAdapter.setVisible(editable);
			historyCurAdapter.notifyDataSetChanged();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	/**
	 * Drops move the item only in the adapter's list; the database learns the new order later,
	 * from updateHistory.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				historyCurAdapter.updateList(from, to);
				historyCurAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Drag controller that uses each row's R.id.grabber view as the handle and turns off swipe
	 * removal.
	 */
	private class SectionController extends DragSortController {

		DragSortListView mDslv;
		private int mPos;
		private int origHeight = -1;
		private int mDivPos;
		private HistoryCursorAdapter mAdapter;

		public SectionController(DragSortListView dslv,
				HistoryCursorAdapter adapter) {
			super(dslv, R.id.grabber, 0, 0);
			setRemoveEnabled(false);
			mDslv = dslv;
			mAdapter = adapter;
			mDivPos = Integer.MAX_VALUE;
		}

		// dragging is only allowed while the list is in edit mode
		public int startDragPosition(MotionEvent ev) {
			int res;
			if (mAdapter.getVisible() != View.VISIBLE) {
				res = DragSortController.MISS;
			} else {
				// dragHandleHitPosition gives the position of the row whose grabber was touched,
				// or MISS; a hit equal to mDivPos is also rejected, and the constructor sets
				// mDivPos to Integer.MAX_VALUE.
				res = super.dragHandleHitPosition(ev);
				if (res == mDivPos) {
					res = DragSortController.MISS;
				}
			}
			return res;
		}

		/**
		 * The floating copy is a fresh row view built by the adapter for the dragged position, so
		 * it matches the row's current edit-mode look.
		 */
		public View onCreateFloatView(int position) {
			mPos = position;
			View v = mAdapter.getView(position, null, mDslv);
			return v;
		}

		public void onDragFloatView(View floatView, Point position,
				Point touch) {

			int first = mDslv.getFirstVisiblePosition();
			mDslv.getDividerHeight();

			// The height is taken only once, from the first float view dragged.
			if (origHeight == -1) {
				origHeight = floatView.getHeight();

			}

			mDslv.getChildAt(first);

		}

		public void onDestroyFloatView(View floatView) {
		}

	}
}
