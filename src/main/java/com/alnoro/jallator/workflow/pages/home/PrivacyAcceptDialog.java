/*
 * Asks the user to accept terms in a dialog tied to a StartActivity. Accepting dismisses it and
 * calls onPrivacyAccepted(true), and the neutral button opens the policy terms page. Whoever shows
 * the dialog must assign parentActivity before the buttons are used.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.ActionBarUtils;
import com.zalrolix.easytiles.ww.R;

public class PrivacyAcceptDialog extends DialogFragment {

	/**
	 * Assigned by whoever shows the dialog; both button handlers call back through it.
	 */
	public StartActivity parentActivity;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.TXT_PT);
		builder.setMessage(R.string.invite_friends_desc)
		       .setPositiveButton(R.string.invite_earn_accept_terms, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   try {
						// An exception from the callback, including one from a null
						// parentActivity, is caught and printed, so the click never crashes.
						dialog.dismiss();
						parentActivity.onPrivacyAccepted(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
		           }
		       })
		       .setNeutralButton(R.string.privacy_terms, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The terms button does nothing without a parent activity; the 1 passed on
		        	   // is not interpreted here.
		        	   if(parentActivity == null) return;
						ActionBarUtils.StartPolicyTermsActivity(parentActivity, parentActivity, 1);
		           }
		       });
		// Create the AlertDialog object and return it
		return builder.create();
	}


}
