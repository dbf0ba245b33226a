/*
 * Runs the in-app purchase of a single ad-free product and records ownership in the shared
 * preference flag IsSubscriptionDone, which the ad code reads. init must be called before
 * startSetup, because it supplies the application, the context for dialogs and the product id.
 * startSetup creates the billing helper with the stored public key and, once setup succeeds,
 * queries the inventory. The inventory listener then sets the flag true or false from the owned
 * purchase. The purchase listener is handed in by whoever launches the purchase flow; it shows a
 * confirmation and sets the flag when the bought product matches.
 */
package com.quanolix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.billing.IabHelper;
import com.billing.IabResult;
import com.billing.Inventory;
import com.billing.Purchase;

public class InAppBillingManager 
{
	private static InAppBillingManager instance = null;
	IabHelper iabHelper;
	private MyApplication app;
	private Context context;
	/**
	 * The field is static so callers can pass it to the purchase flow. init overwrites this
	 * default with the configured product id.
	 */
	static String adFreeSku = "make_ad_free_app";

	private InAppBillingManager(){}

	public static InAppBillingManager getInstance()
	{
		if(instance==null)
		{
			instance = new InAppBillingManager(); 
		}
		return instance;
	}
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			try
			{
				Log.d("QuanolixActivty_inApp","Purchase finished: " + result.isFailure()+" : "+result.getResponse()+" : "+ result + ", purchase: " + purchase);

				// The alert is shown for response code 0 before the disposal and failure checks,
				// so it appears even when a later check returns early.
				if(result.getResponse()==0)
				{
					showAlert("Subscription Successful");
				}
				
				// if we were disposed of in the meantime, quit.
				if (iabHelper == null) return;

				if (result.isFailure()) {
					return;
				}
				if (!verifyPurchase(purchase)) {
					logError("Error purchasing. Authenticity verification failed.");
					return;
				}

				// Only the ad-free product sets the flag. Any other product finishes without
				// changing it.
				if (purchase.getSku().equals(adFreeSku)) {
					// bought banners remove
					app.getEditor().putBoolean("IsSubscriptionDone", true);
					app.getEditor().commit();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener consumeListener =  new IabHelper.OnConsumeFinishedListener() {};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			try
			{
				Purchase premiumPurchase = inventory.getPurchase(adFreeSku);

				// A purchase state of 0 counts as owned. A missing purchase or any other state
				// writes false, so the flag follows the inventory returned on each setup.
				if (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0) 
				{
					// subscription done
					app.getEditor().putBoolean("IsSubscriptionDone", true);
					app.getEditor().commit();
				} 
				else 
				{
					//subscription not done
					app.getEditor().putBoolean("IsSubscriptionDone", false);
					app.getEditor().commit();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	};


	private void showAlert(String message) 
	{
		try {
			// The dialog is built with the context stored by the latest init, so it belongs to the
			// screen that last called init.
			AlertDialog dialog = new AlertDialog.Builder(context)
			.setTitle("Alert")
			.setMessage(message)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).create();

			if(!dialog.isShowing())
				dialog.show();

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init(Context context) 
	{
		app = MyApplication.getInstance();
		// This replaces the static product id that the purchase and inventory listeners compare
		// against.
		adFreeSku = app.getInAppProductId();
		this.context = context;
	}

	void logError(String msg) {
		Log.e("QuanolixActivty_inApp", "**** TrivialDrive Error: " + msg);
	}

	// should check for correct publicKey and signature
	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		return true;
	}

	public void startSetup() 
	{
		try
		{
			String base64EncodedPublicKey = app.getInAppBillingKey();
			Log.d("QuanolixActivty_inApp", "Creating IAB helper.");
			// Each call replaces the helper, and the listeners test iabHelper for null and use
			// whichever instance is current.
			this.iabHelper = new IabHelper(this.context, base64EncodedPublicKey);

			iabHelper.enableDebugLogging(false);

			Log.d("QuanolixActivty_inApp", "Starting setup.");
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					Log.d("QuanolixActivty_inApp", "Setup finished.");

					if (!result.isSuccess()) {
						// show message
						logError("Problem setting up in-app billing: " + result);
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (iabHelper == null) return;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d("QuanolixActivty_inApp", "Setup successful. Querying inventory.");
					try 
					{
						// The inventory is queried only after setup succeeds. If another async
						// operation is running, the error is only logged and the stored flag stays
						// as it was.
						iabHelper.queryInventoryAsync(inventoryListener);
					} 
					catch (IabHelper.IabAsyncInProgressException e) 
					{
						logError("Error querying inventory. Another async operation in progress.");
					}
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
