/*
 * Wraps a non-cancelable agreement dialog for a host activity that uses the managed-dialog calls.
 * showDialog asks the activity for DIALOG_AGREEMENT, and the activity's onCreateDialog must pass
 * the id on to alterOnCreateDialog, which builds the dialog. A click on either button goes through
 * the shared AppControler before the listener set for that button runs.
 */
package jp.co.galvetia.appc.sdk.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ScrollView;

import jp.co.galvetia.appc.sdk.android.preference.AgreementLayout;
import jp.co.galvetia.appc.sdk.android.preference.AppControler;

/**
 * The agreement dialog of an activity: Yes stores the permission "1", No "0"; either then
 * configures the SDK and calls the caller's listener.
 */
public class AgreementDialogHelper {

	/**
	 * The dialog id given to the activity; it must differ from every id the activity's own
	 * onCreateDialog handles, or alterOnCreateDialog would take over that dialog.
	 */
	private static final int DIALOG_AGREEMENT = 0x7a6c;

	private final Activity mActivity;
	private final AppControler mySdk;
	/**
	 * The listener is captured by answer when the dialog is built, so a listener set after
	 * alterOnCreateDialog has run does not reach that dialog.
	 */
	private DialogInterface.OnClickListener yesListener;
	private DialogInterface.OnClickListener noListener;

	public AgreementDialogHelper(Activity activity) {
		mActivity = activity;
		mySdk = AppControler.getIncetance(activity, new Intent(""));
	}

	public void setOnClickListenerByYes(DialogInterface.OnClickListener listener) {
		yesListener = listener;
	}

	public void setOnClickListenerByNo(DialogInterface.OnClickListener listener) {
		noListener = listener;
	}

	public void showDialog() {
		mActivity.showDialog(DIALOG_AGREEMENT);
	}

	/** The dialog for the activity's onCreateDialog; null for an id that is not the helper's. */
	public Dialog alterOnCreateDialog(int id) {
		if (id != DIALOG_AGREEMENT) {
			return null;
		}
		ScrollView body = new ScrollView(mActivity);
		// A null parent means the layout is only returned, so the ScrollView can become its
		// parent.
		body.addView(AgreementLayout.getAgreementLayout(mActivity, null, AgreementLayout.LOCATION_FLOAT_CONTENT_CONFIG2));
		return new AlertDialog.Builder(mActivity)
				.setView(body)
				.setCancelable(false)
				.setPositiveButton("同意する", answer("1", yesListener))
				.setNegativeButton("同意しない", answer("0", noListener))
				.create();
	}

	private DialogInterface.OnClickListener answer(final String permission, final DialogInterface.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The permission is stored before configure, which reads it to fetch a GID or drop
				// one; the caller's listener runs last and so sees the stored answer.
				mySdk.setMyPrefLogPermission(permission);
				mySdk.configure();
				if (listener != null) {
					listener.onClick(dialog, which);
				}
			}
		};
	}
}
