/*
 * Wraps `IabHelper` to check, buy and restore the single product named by the `pro_id` resource.
 * `init` must run first. It checks Play services, loads the product id and key, starts the
 * helper's setup, and then queries the inventory with item details. The inventory listener may set
 * `MainFragment.pro`, records `price` and marks the controller ready. `startPurchase` and
 * `startRestore` report to a caller-supplied `Handler` with a `Message` whose `Bundle` holds an
 * "action" (paid, cancel, refunded or error) and a "message" text. The purchase state is kept in
 * `MainFragment.pro` and in the private file "noads", which holds "T" or "F".
 */
package com.drabetia.dictionary.chinese.french;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drabetia.dictionary.chinese.french.util.Base64;
import com.drabetia.dictionary.chinese.french.util.Base64DecoderException;
import com.drabetia.dictionary.chinese.french.util.IabHelper;
import com.drabetia.dictionary.chinese.french.util.IabHelper.OnIabPurchaseFinishedListener;
import com.drabetia.dictionary.chinese.french.util.IabHelper.OnIabSetupFinishedListener;
import com.drabetia.dictionary.chinese.french.util.IabHelper.QueryInventoryFinishedListener;
import com.drabetia.dictionary.chinese.french.util.IabResult;
import com.drabetia.dictionary.chinese.french.util.Inventory;
import com.drabetia.dictionary.chinese.french.util.Purchase;
import com.drabetia.dictionary.chinese.french.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BillingController{
	/**
	 * Remains null when `init` returns early or has not run; `getStartFlag` then reports false.
	 */
	private IabHelper biller;
	private QueryInventoryFinishedListener mGotInventoryListener;
	OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	QueryInventoryFinishedListener mRestoreListener;
	private Activity activity;
	/**
	 * When false, the setup query still fills in `price` but never changes the pro state.
	 */
	private boolean query_inventory;
	private boolean support_billing;
	/**
	 * Becomes true once the setup inventory query has finished, whether it succeeded or failed. It
	 * stays false if Play services are missing, setup fails, or the query throws.
	 */
	private boolean ready;
	private String package_name, pro_id, public_key;
	private Handler purchaseresult_timeHandler;
	/**
	 * Static, so it is shared by all instances. It is null before any successful query and "" when
	 * the query returned no details for `pro_id`.
	 */
	private static String price;
	public BillingController(Activity m){
		activity=m;		
	}
	/**
	 * Replaces the stored activity, so files, resources and the purchase flow use the new one from
	 * then on.
	 */
	public void init(boolean query, Activity m){
		activity=m;
		init(query);
	}
	public void init(boolean query){		
		// Stops before touching any field when Play services are disabled, invalid or missing;
		// other results, such as an update being required, continue.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
				== ConnectionResult.SERVICE_DISABLED ||
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
				== ConnectionResult.SERVICE_INVALID ||
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity)
				== ConnectionResult.SERVICE_MISSING) {
			return;
		}	
		
		query_inventory=query;	
		ready=false;
		package_name=activity.getPackageName();
		pro_id=activity.getResources().getString(R.string.pro_id);
		public_key=activity.getResources().getString(R.string.public_key);
		try {
			// the key resource is stored Base64-encoded
			public_key=new String(Base64.decode(public_key));
		} catch (Base64DecoderException e1) {
			// If decoding fails, the undecoded resource string is passed to `IabHelper`.
			e1.printStackTrace();
		}
		mGotInventoryListener= new QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		        Log.i("ec-dict", "Query inventory finished.");
		        // A failure still sets `ready`, so `isReady` means the query finished, not that it
		        // succeeded; `price` keeps its old value.
		        if (result.isFailure()) {
		        	ready=true;
		        	Log.i("ec-dict", "Failed to query inventory: " + result);	       
		        }
		        else {
		        	if(query_inventory){
			        	boolean has_pro=inventory.hasPurchase(pro_id);
			        	// Only upgrades the state: `pro` is never cleared here, and the file is
			        	// written only on the change from false to true.
			        	if(has_pro && !MainFragment.pro){		        		
			        		Log.i("ec-dict", "Query inventory got.");
			        		MainFragment.pro=true;	        	
					        try {
					        	if(activity!=null && !activity.isFinishing()){
						           // `MODE_PRIVATE` replaces the file's contents, so "noads" ends
						           // up holding just "T".
						           FileOutputStream fos=activity.openFileOutput("noads",Context.MODE_PRIVATE);	
						           fos.write("T".getBytes());
						           fos.close();
					           }
					    	} 
					        catch (FileNotFoundException e) {
					    		e.printStackTrace();
							} 
					        catch (IOException e) {
								e.printStackTrace();
							}
			        	}	        	
		        	}
		        	// Reset before the lookup so that a missing product yields "" rather than a
		        	// price left from an earlier query.
		        	price="";
		        	if(inventory.hasDetails(pro_id)){
		        		SkuDetails det=inventory.getSkuDetails(pro_id);
		        		if(det!=null)
		        			price=det.getPrice();		        		
		        	}
		        	ready=true;
		        }
			}
		};


		biller = new IabHelper(activity, public_key);
		biller.enableDebugLogging(true);
		
		// Setup runs asynchronously and the inventory query is chained only after success. An
		// `IllegalStateException` from the query is swallowed and leaves `ready` false.
		biller.startSetup(new OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					support_billing=false;
				}
				else{
					support_billing=true;					   
					Log.i("ec-dict", "init query Setup successful. Querying inventory.");
					try{
						ArrayList<String> additionalSkuList = new ArrayList<String>();
						additionalSkuList.add(pro_id);
						// Passing true with a list holding only `pro_id` asks for that item's
						// details, which supply `price`.
						biller.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					}
					catch(IllegalStateException e){}
					
   	   		   }
	           
			}
		});
	}

	/**
	 * The handler is stored in a field shared with `startRestore`, so whichever call came last
	 * receives any result delivered afterwards.
	 */
	public void startPurchase(Handler handler){
		purchaseresult_timeHandler=handler;
		mPurchaseFinishedListener= new OnIabPurchaseFinishedListener(){
			public void onIabPurchaseFinished(IabResult result, 
					Purchase purchase){				

				if (result.isFailure()){
					Log.i("ec-dict", "Error purchasing: " + result);
					// An "already owned" response for `pro_id` is treated like a new purchase: the
					// file gets "T", `pro` is set and the action is "paid".
					if(result.getResponse()==IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED 
							&& purchase.getSku().equals(pro_id)==true){
						String result_msg="";
						Bundle data = new Bundle();
						try{
				        	if(activity!=null && !activity.isFinishing()){
								FileOutputStream fos=activity.openFileOutput("noads",Context.MODE_PRIVATE);	
								fos.write("T".getBytes());
								fos.close();	
				        	}
						}catch(FileNotFoundException e){
							e.printStackTrace();
						}catch(IOException e){
							e.printStackTrace();
						}
						MainFragment.pro=true;
						if(activity!=null)
							result_msg+=activity.getResources().getString(R.string.purchase_result_success);
						else
							result_msg+="Purchase is successful! Thank you!";
						data.putString("action", "paid");
						Message msg = new Message();
						data.putString("message", ""+result_msg);				
						msg.setData(data);
						if(purchaseresult_timeHandler!=null)
							purchaseresult_timeHandler.sendMessage(msg);
					}
					else{
						// Any other failure is reported with action "error" and the helper's
						// message.
						try{
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putString("message", ""+(result.getMessage()));
							data.putString("action", "error");				
							msg.setData(data);
							if(purchaseresult_timeHandler!=null)
								purchaseresult_timeHandler.sendMessage(msg);
						}catch(Exception e){}
					}
				}
				else if (purchase.getSku().equals(pro_id)){
					String result_msg="";
					Bundle data = new Bundle();
					Log.i("ec-dict", "purchase state "+purchase.getPurchaseState());
					// Purchase state 0, 1 or 2 maps to paid, cancel or refunded. For example,
					// state 2 clears `pro`, writes "F" and sends "refunded". Any other state sends
					// an empty message with no action.
					switch(purchase.getPurchaseState()){
						case 0: //purchased
							try{
					        	if(activity!=null && !activity.isFinishing()){
									FileOutputStream fos=activity.openFileOutput("noads",Context.MODE_PRIVATE);	
									fos.write("T".getBytes());
									fos.close();	
					        	}
							}catch(FileNotFoundException e){
								e.printStackTrace();
							}catch(IOException e){
								e.printStackTrace();
							}
							MainFragment.pro=true;
							if(activity!=null)
								result_msg+=activity.getResources().getString(R.string.purchase_result_success);
							else
								result_msg+="Purchase is successful! Thank you!";
							data.putString("action", "paid");
							break;
						case 1://cancelled
							// Cancelling clears `pro` but leaves the "noads" file unchanged.
							MainFragment.pro=false; 	
							if(activity!=null)
								result_msg+=activity.getResources().getString(R.string.purchase_result_cancel);
							else
								result_msg+="Purchase is cancelled!";
							data.putString("action", "cancel");
							break;
						case 2://refunded
							MainFragment.pro=false;
							if(activity!=null)
								result_msg+=activity.getResources().getString(R.string.purchase_result_refund);
							else
								result_msg+="Purchase is refunded!";	
							try{
					        	if(activity!=null && !activity.isFinishing()){
						           FileOutputStream fos=activity.openFileOutput("noads",Context.MODE_PRIVATE);	
						           fos.write("F".getBytes());
						           fos.close();
					           }
					    	        
							}catch(FileNotFoundException e){
								e.printStackTrace();
							}catch(IOException e){
								e.printStackTrace();
							}	
							data.putString("action", "refunded");
							break;
					}		
					Message msg = new Message();
					data.putString("message", ""+(result_msg));				
					msg.setData(data);
					if(purchaseresult_timeHandler!=null)
						purchaseresult_timeHandler.sendMessage(msg);
				}	
			}
		};
		try{
			Log.i("ec-dict", "straart purchase ");
			// Uses request code 100. An `IllegalStateException` is swallowed, and then no message
			// reaches the handler.
			biller.launchPurchaseFlow(activity, pro_id, 100, mPurchaseFinishedListener);
		}
		catch(IllegalStateException e){}
		
	}
	
	/**
	 * Queries owned purchases without item details and always reports the outcome to the handler.
	 */
	public void startRestore(Handler handler){
		purchaseresult_timeHandler=handler;
		mRestoreListener= new QueryInventoryFinishedListener(){
			public void onQueryInventoryFinished(IabResult result, Inventory inventory){

				Log.i("ec-dict", "Query inventory finished.");				
				if (result.isFailure()) {
					try{
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("message", ""+(result.getMessage()));
						data.putString("action", "error");				
						msg.setData(data);
						if(purchaseresult_timeHandler!=null)
							purchaseresult_timeHandler.sendMessage(msg);
					}catch(Exception e){}
				} 				
				else{ 				   
					Log.i("ec-dict", "Query inventory was successful.");
					boolean has_pro=inventory.hasPurchase(pro_id);	
					if(has_pro){
						// The file is written only when `pro` was false, but `pro` is set in
						// either case.
						if(MainFragment.pro==false){				
							try{
					        	if(activity!=null && !activity.isFinishing()){
									FileOutputStream fos=activity.openFileOutput("noads",Context.MODE_PRIVATE);	
									fos.write("T".getBytes());
									fos.close();
					        	}					    		        
							}catch(FileNotFoundException e){
								e.printStackTrace();
							}catch(IOException e){
								e.printStackTrace();
							}	
						}
						MainFragment.pro=true;
						String result_msg="";
						if(activity!=null)
							result_msg+=activity.getResources().getString(R.string.purchase_result_success_restore);
						else
							result_msg+="Purchase is restored";														
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("action", "paid");
						data.putString("message", ""+result_msg);
						msg.setData(data);
						if(purchaseresult_timeHandler!=null)
							purchaseresult_timeHandler.sendMessage(msg);
					}
					else{

						// A missing purchase is reported as action "error" with the
						// restore-failure text; `pro` is left unchanged.
						String result_msg="";
						if(activity!=null)
							result_msg+=activity.getResources().getString(R.string.purchase_result_fail_restore);
						else
							result_msg+="Purchase is not found!";																
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("action", "error");
						data.putString("message", ""+result_msg);
						msg.setData(data);
						if(purchaseresult_timeHandler!=null)
							purchaseresult_timeHandler.sendMessage(msg);
					}	

				}
			}
		};
		try{
			biller.queryInventoryAsync(mRestoreListener);
		}catch(IllegalStateException e){}
		
	}
	
	public IabHelper getBiller(){
		return biller;
	}
	public boolean getSupportBilling(){
		return support_billing;
	}
	/**
	 * True only after `init` created the helper and its setup has completed.
	 */
	public boolean getStartFlag(){
		if(biller!=null)
			return biller.isSetup();
		else
			return false;		
	}
	public boolean isReady(){
		return ready;
	}
	public String getPrice(){
		return price;
	}
	
	/**
	 * Exceptions from `dispose` are ignored. `biller` keeps its reference, so `getStartFlag` still
	 * consults the disposed helper.
	 */
	public void clear(){
		try{
			if (biller != null){ 
				biller.dispose();
			}
		}catch(Exception e){}
	}
}
