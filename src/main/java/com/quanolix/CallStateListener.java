/*
 * Stops music in the screen that registered when a phone call goes off-hook, then unregisters once
 * the call ends. startListening must run first, because it stores the context and target that
 * onCallStateChanged later uses, and it subscribes to call-state changes. stopListening
 * unsubscribes directly. The callActive flag links the off-hook and idle events, so only an idle
 * that follows an off-hook ends the listening.
 */
package com.quanolix;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallStateListener extends PhoneStateListener{
	private static CallStateListener instance;
	private Context context;
	private Object target;
	private boolean callActive = false;

	public static CallStateListener getInstance() {

		// The instance is created on the first call, and every caller then shares the same
		// listener and the target it last stored.
		if (instance == null)
			instance = new CallStateListener();
		return instance;
	}

	public void stopListening(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startListening(Context context, Object object) {
		this.context = context;
		this.target = object;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
		} catch (Exception e) {
			Log.e("callMonitor", "Exception: " + e.toString());
		}

	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			Log.i("EndCallListener", "IDLE");
			// An idle state with no earlier off-hook is ignored. Only the end of a call that was
			// taken or dialled unregisters the listener.
			if (callActive) {
				callActive = false;
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:

			callActive = true;
			Log.i("EndCallListener", "OFFHOOK");
			// Any target that is not a DailyActivity is cast to MyFavoriteActivity, so
			// startListening expects one of these two screens.
			if (target instanceof DailyActivity) {
				((DailyActivity) target).stopMusicDelayed();
			} else {
				((MyFavoriteActivity) target).stopMusicDelayed();
			}

			break;
		}
	}
}
