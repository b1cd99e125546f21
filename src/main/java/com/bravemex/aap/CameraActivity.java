/*
 * onCreate always builds the target path and launches the camera app at once. onActivityResult
 * then either finishes, or, without talking, returns through done; with talking the screen stays
 * open for the record button. The button toggles on whether recorder is null: startRecording
 * creates it, and stopRecording stops it, releases it and returns. imagePath is shared by the
 * capture, the clip's name and the result, so it must be set in onCreate before any of them runs.
 * release is the one place the recorder is freed, and onDestroy calls it so a clip still recording
 * when the screen closes is released too.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Toast;

import com.bravemex.aap.util.ImageFileManipulation;

import java.io.File;

/**
 * Takes a picture with the device's camera app into the .BraveMex folder and, when "talking" is
 * set, records a voice clip that the user starts and stops. Returns RESULT_OK with
 * imagePath, currentFileName, imageUri, audioname (the clip's path, "" without one) and talking.
 */
public class CameraActivity extends Activity {

	/**
	 * Request code for the camera intent; onActivityResult does not check it, as this is the only
	 * request the screen makes.
	 */
	private static final int TAKE_PICTURE = 1;

	private boolean talking;
	private String currentFileName;
	private String imagePath;
	private String audioPath;
	private MediaRecorder recorder;
	private Button record;
	private Chronometer clock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		talking = getIntent().getBooleanExtra("talking", false);
		if (talking) {
			// Without talking the camera app is all the user sees.
			setContentView(R.layout.camera_capture);
			record = (Button) findViewById(R.id.cam_record);
			clock = (Chronometer) findViewById(R.id.cam_clock);
			record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// recorder is null both before the first tap and after release, so a start
					// that failed leaves the button ready to try again.
					if (recorder == null) {
						startRecording();
					} else {
						stopRecording();
					}
				}
			});
		}

		File folder = new File(Environment.getExternalStorageDirectory(), ".BraveMex");
		folder.mkdirs();
		// The clip later reuses this name with .3gp in place of .jpeg, so picture and clip share
		// one base name.
		currentFileName = ImageFileManipulation.getFileName() + ".jpeg";
		imagePath = new File(folder, currentFileName).getPath();
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full picture to imagePath rather than return
		// a thumbnail in data.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
		startActivityForResult(camera, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A zero length covers both a missing file (File.length gives 0) and an empty one, so a
		// camera app that reports success without writing counts as cancelled.
		if (resultCode != RESULT_OK || new File(imagePath).length() == 0) {
			finish();
		} else if (!talking) {
			done();
		}
	}

	private void startRecording() {
		// replace changes every ".jpeg" in the path, e.g. .BraveMex/abc.jpeg becomes
		// .BraveMex/abc.3gp.
		audioPath = imagePath.replace(".jpeg", ".3gp");
		recorder = new MediaRecorder();
		try {
			// MediaRecorder needs source, format, encoder and output set in this order before
			// prepare; a failure at any step lands in the catch.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing sets recorder back to null, so the next tap calls startRecording again
			// instead of stopRecording on a dead recorder.
			release();
			Toast.makeText(this, R.string.cam_no_recording, Toast.LENGTH_SHORT).show();
			return;
		}
		// The chronometer counts from now, so it shows the clip's length while recording.
		clock.setBase(SystemClock.elapsedRealtime());
		clock.start();
		record.setText(R.string.cam_stop);
	}

	private void stopRecording() {
		clock.stop();
		recorder.stop();
		release();
		done();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private void done() {
		Intent data = new Intent();
		data.putExtra("imagePath", imagePath);
		data.putExtra("currentFileName", currentFileName);
		data.putExtra("imageUri", Uri.fromFile(new File(imagePath)).toString());
		// Without talking audioPath is never set, so an empty string goes in its place.
		data.putExtra("audioname", talking ? audioPath : "");
		data.putExtra("talking", talking);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
