/*
 * Tests the camera, ShowImage, Popup, PhotoSlider and CreateOrEditChannel screens by starting each
 * with an intent and driving its views. The camera tests register MediaStoreStandIn under the
 * media store authority first. They then answer CameraActivity's ACTION_IMAGE_CAPTURE request by
 * writing a file at the requested Uri and delivering a result, and check the intent the camera
 * returns. The other tests wait on a Callable condition for background loading to finish before
 * they assert.
 */
package com.bravemex.aap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bravemex.aap.util.App;

/** The camera, the full picture, the favourite popup, the photo slider and channel creation. */
public class MediaScreensTest extends AppTestBase {

	/**
	 * The device's media store, which the platform asks for the Uri of a camera's output file when
	 * the app targets an API below 30: here that Uri is the file's own.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Treats the second argument as a file path and answers with that file's Uri under
		 * EXTRA_STREAM. The method name and extras are ignored.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle found = new Bundle();
			found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return found;
		}

		/**
		 * Returning true reports the provider as loaded.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations report nothing: null for query, getType and insert, and zero
		 * rows for delete and update.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static CameraActivity camera(boolean talking) {
		// Registered before the activity is started, so the provider already exists when
		// CameraActivity asks it for the output file's Uri.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// The talking flag decides whether a sound clip is recorded after the photo; the two
		// camera tests cover both values.
		return start(CameraActivity.class, new Intent().putExtra("id", 201).putExtra("talking", talking));
	}

	/** Answers the camera app's request: a photo at EXTRA_OUTPUT (unless cancelled). */
	private static Uri takePicture(Activity camera, int result) throws Exception {
		// Takes the recorded start-for-result request off the shadow's queue, and the assertion
		// makes sure it is the image capture.
		IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes three bytes where the camera app would leave its photo. The file is written even
		// when the result is a cancel.
		FileOutputStream photo = new FileOutputStream(out.getPath());
		photo.write(new byte[] { 1, 2, 3 });
		photo.close();
		// Delivers the result with no data intent, matched to the request code the camera used
		// when it started the capture.
		shadowOf(camera).receiveResult(capture.intent, result, null);
		return out;
	}

	@Test
	public void aTalkingPictureReturnsThePhotoAndTheClip() throws Exception {
		CameraActivity camera = camera(true);
		Uri out = takePicture(camera, Activity.RESULT_OK);
		assertEquals(".BraveMex", new File(out.getPath()).getParentFile().getName());
		// In talking mode the photo alone does not close the screen. The record button toggles:
		// its first click starts recording and relabels it "Stop", and its second click stops and
		// finishes.
		assertFalse(camera.isFinishing());
		Button record = (Button) camera.findViewById(R.id.cam_record);
		record.performClick();
		assertEquals("Stop", record.getText().toString());
		record.performClick();

		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(out.getPath(), result.getStringExtra("imagePath"));
		assertEquals(out.getLastPathSegment(), result.getStringExtra("currentFileName"));
		assertEquals(out.toString(), String.valueOf(result.getExtras().get("imageUri")));
		// The clip's path is the photo's path with ".jpeg" swapped for ".3gp", so a photo at
		// x.jpeg gives a clip at x.3gp.
		assertEquals(out.getPath().replace(".jpeg", ".3gp"), result.getStringExtra("audioname"));
		assertTrue(result.getBooleanExtra("talking", false));
	}

	@Test
	public void aPlainPictureReturnsAtOnceAndACancelReturnsNothing() throws Exception {
		CameraActivity camera = camera(false);
		Uri out = takePicture(camera, Activity.RESULT_OK);
		assertTrue(camera.isFinishing());
		Intent result = shadowOf(camera).getResultIntent();
		assertEquals(out.getPath(), result.getStringExtra("imagePath"));
		// Without talking, audioname is an empty string rather than absent.
		assertEquals("", result.getStringExtra("audioname"));
		assertFalse(result.getBooleanExtra("talking", true));

		camera = camera(true);
		// A cancel finishes with RESULT_CANCELED even when talking is on, so no recording step is
		// reached.
		takePicture(camera, Activity.RESULT_CANCELED);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	@Test
	public void showImageLoadsTheFeedPictureAndCloses() throws Exception {
		final ShowImage show = start(ShowImage.class, new Intent().putExtra("keyname", "img-blue"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) show.findViewById(R.id.show_image_full)).getDrawable() != null;
			}
		});
		show.findViewById(R.id.show_image_close).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void theFavouritePopupConfirmsAndCloses() {
		Popup popup = start(Popup.class, new Intent().putExtra("fav", 0));
		popup.findViewById(R.id.fav_popup_ok).performClick();
		assertTrue(popup.isFinishing());
	}

	private static ViewPager slides(App app, int venueId) throws Exception {
		// PhotoSlider is started with an empty intent, so the venue must be set on App beforehand.
		// The pager is returned only once its adapter exists.
		app.savedVenue = app.getVenueInfo(venueId);
		final PhotoSlider slider = start(PhotoSlider.class, new Intent());
		final ViewPager pager = (ViewPager) slider.findViewById(R.id.photo_slider_pager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		});
		return pager;
	}

	@Test
	public void thePhotoSliderPagesTheVenuePictures() throws Exception {
		signIn("alice");
		App app = App.getInstance();
		ViewPager pager = slides(app, CAFE);
		// The cafe yields exactly one page and the empty label is gone, while the library shows
		// the empty label.
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(pager.getChildAt(0) instanceof ImageView);
		View parent = (View) pager.getParent();
		assertEquals(View.GONE, parent.findViewById(R.id.photo_slider_empty).getVisibility());

		parent = (View) slides(app, LIBRARY).getParent();
		assertEquals(View.VISIBLE, parent.findViewById(R.id.photo_slider_empty).getVisibility());
	}

	private static CreateOrEditChannel createScreen() {
		return start(CreateOrEditChannel.class,
				new Intent().putExtra("Operation", 1).putExtra("venueName", "Riverside Cafe"));
	}

	private static void create(CreateOrEditChannel screen, String name, String password) {
		((EditText) screen.findViewById(R.id.coe_name)).setText(name);
		((EditText) screen.findViewById(R.id.coe_description)).setText("Monthly reads");
		((EditText) screen.findViewById(R.id.coe_password)).setText(password);
		screen.findViewById(R.id.coe_create).performClick();
	}

	@Test
	public void aRefusedChannelSaysSoAndStays() throws Exception {
		signIn("carol");
		App.getInstance().savedVenue = App.getInstance().getVenueInfo(CAFE);
		// A blank name is first sent straight through App.createChannel, which must come back
		// null, before the screen is tried.
		assertNull("the server wants a name", App.getInstance().createChannel(CAFE, " ", "", null));
		final CreateOrEditChannel screen = createScreen();
		create(screen, " ", "");
		// Asserted without waiting, so this toast is raised within the click itself.
		assertEquals(screen.getString(R.string.coe_name_needed), ShadowToast.getTextOfLatestToast());

		// After the profile is reset, a non-blank name reaches the server. The refusal toast is
		// awaited and the screen must stay open.
		App.getInstance().resetProfile();
		create(screen, "Guests Only", "");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.coe_refused).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(screen.isFinishing());
	}
}
