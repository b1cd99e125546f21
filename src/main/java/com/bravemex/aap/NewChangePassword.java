/*
 * Lets the user change their password. The Save button validates the two fields and, when they
 * pass, runs ChangePassTask, which calls App.changePassword off the UI thread behind a progress
 * dialog. On success the screen shows a confirmation toast and closes; on failure it shows "Wrong
 * password" and stays open for another try.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravemex.aap.util.App;

public class NewChangePassword extends Activity {
	
	private EditText edtOldPassword = null;
	private EditText edtNewPassword = null;
	private Button btnSave = null;
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.new_change_password);
		try{
			edtOldPassword = (EditText) findViewById(R.id.edtOldPassword);
			edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
			btnSave = (Button) findViewById(R.id.btnSave);
			
			btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Checks run in order, and the first failure shows its toast and stops.
					// Emptiness is tested on the raw text, so a new password of only spaces passes
					// the empty test but fails the trimmed length test. Likewise " ab " trims to
					// "ab", length 2, and is rejected.
					if(edtOldPassword.getText().toString().equals("")){
						Toast.makeText(NewChangePassword.this, getString(R.string.enteroldpass), Toast.LENGTH_SHORT).show();
					}else if(edtNewPassword.getText().toString().equals("")){
						Toast.makeText(NewChangePassword.this, getString(R.string.enternewpass), Toast.LENGTH_SHORT).show();
					}else if(edtNewPassword.getText().toString().trim().length()<4){
						Toast.makeText(NewChangePassword.this, " Password must be at least 4 characters.", Toast.LENGTH_SHORT).show();
						
					}else{
						// Both values are trimmed before sending, so an old password of only
						// spaces reaches changePassword as an empty string.
						new ChangePassTask().execute(edtOldPassword.getText().toString().trim(),edtNewPassword.getText().toString().trim());
					}
				}
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void showDialog() {
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.pleasewait));
		// Back can dismiss this dialog but does not stop the task. onPostExecute still runs
		// afterwards and dismisses the dialog again, which Dialog allows.
		pd.setCancelable(true);
		pd.show();
	}
	
	private void closeDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	private class ChangePassTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Maps the boolean to 1 or 0, so every false result, whatever its cause, ends in the
			// "Wrong password" toast.
			return App.getInstance().changePassword(params[0], params[1]) ? 1: 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeDialog();
			if (result == 1) {
				Toast.makeText(NewChangePassword.this, getString(R.string.passchnge), Toast.LENGTH_SHORT).show();
				finish();
			} else if(result==0){
				Toast.makeText(NewChangePassword.this, "Wrong password", Toast.LENGTH_SHORT).show();
			}

		}

	}

}
