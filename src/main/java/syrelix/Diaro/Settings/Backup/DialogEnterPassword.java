/*
 * Asks for the password of an encrypted backup zip before a restore. The constructor builds and
 * shows a separate builder dialog. OK copies the typed text into the activity's enteredPassword;
 * an empty entry shows a toast and a fresh prompt, while a non-empty one opens the restore dialog.
 * Cancel just closes it.
 */
package syrelix.Diaro.Settings.Backup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

public class DialogEnterPassword extends AlertDialog {
	private TextView backupPassword;
	/**
	 * The buttons cast this context to ActivityBackupRestore, so any other context fails at the
	 * cast.
	 */
	private Context mContext;
	private AlertDialog.Builder dialogBuilder;
	
	protected DialogEnterPassword(Context context) {
		super(context);
		mContext = context; 
		
		View layout = getLayoutInflater().inflate(R.layout.backup_enter_password, null);
		backupPassword = (TextView) layout.findViewById(R.id.settings_backup_dialog_password);	
		// The dialog the user sees comes from this builder, not from this AlertDialog instance.
		dialogBuilder = new AlertDialog.Builder(context)
		.setTitle(R.string.settings_backup_dialog_title)
		.setView(layout)
		.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				((ActivityBackupRestore)mContext).enteredPassword = backupPassword.getText().toString();
				
				// An empty password asks again with a toast. Only a non-empty one is stored and
				// leads on to the restore dialog.
				if (((ActivityBackupRestore)mContext).enteredPassword.equals("")) {
					// Show message that user must enter password
					Static.showToast(mContext, mContext.getString(R.string.settings_backup_enter_file_password),Toast.LENGTH_SHORT);
					// The builder's dialog closes itself after the button press, so the fresh
					// instance simply shows a new prompt.
					new DialogEnterPassword(mContext);
				}
				else {
					dismiss();
					
					Static.logError("enteredPassword: (hidden)");
					
					((ActivityBackupRestore)mContext).showRestoreDialog();
				}
			}
		})
		.setNeutralButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	dismiss();
			}
		});
		dialogBuilder.create().show();
	}
	
}
