/*
 * Shared profile screen for signing up and updating a user: it reads the name, username and email
 * fields, validates them, checks the username with the server and sends the data, and lets the
 * user pick or shoot a profile photo that is reoriented, cropped, downscaled and uploaded. Saving
 * and the username check run asynchronously and meet through four flags: a check marks itself in
 * progress, a save that finds it running sets needToSave, and the check's success callback calls
 * loadInfoToServer again. The static IS_UPDATE switches between creating an account, which first
 * fetches a GUID, and updating the current one. The static outputFileUri carries the camera target
 * from the picker into onActivityResult, then the processed file to the upload.
 */
package com.jalrenex.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrenex.activities.imagePicker.FileUtils;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.PAUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProfileActivity extends ProgressBarActivity {

	/**
	 * Request code that onActivityResult matches to the image chooser started by
	 * pickImageListener.
	 */
	protected static final int SELECT_PICTURE_REQUEST_CODE = 232;
	protected ImageView mProfileImageView;
	protected static Uri outputFileUri;

	protected EditText mFirstNameEt;
	protected EditText mLastNameEt;
	protected EditText mUserNameEt;
	protected EditText mEmailEt;
	protected ImageView userCheckIcon;
	/**
	 * False after a username check request failed; the next save then reruns the check instead of
	 * trusting isUserNameVerified.
	 */
	protected boolean isVerificationRelevant = true;
	protected boolean isUserNameVerified = false;
	protected boolean isVerificationInProgress = false;
	/**
	 * Set by loadInfoToServer when it has to wait for a username check; the check's success
	 * callback resubmits and clears it.
	 */
	protected boolean needToSave = false;
	/**
	 * Static, so it holds across instances; true makes signUp update the current account and skips
	 * the GUID request.
	 */
	protected static boolean IS_UPDATE = false;
	protected UserModel mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs right after super.onCreate, so the views with these ids must already be in the
		// content view by then.
		initViews();

		mUserInfo = new UserModel();
	};

	protected void initViews() {

		mProfileImageView = (ImageView) findViewById(R.id.profile_image);
		mProfileImageView.setOnClickListener(pickImageListener);

		mFirstNameEt = (EditText) findViewById(R.id.first_name_et);
		mLastNameEt = (EditText) findViewById(R.id.last_name_et);
		mUserNameEt = (EditText) findViewById(R.id.username_et);
		// Leaving the username field starts an availability check, so a result can be ready before
		// Save is tapped.
		mUserNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					checkUserName();
				}
			}
		});
		mEmailEt = (EditText) findViewById(R.id.email_et);
		userCheckIcon = (ImageView) findViewById(R.id.user_name_status_icon);
	};

	/** Set user info from UI */
	protected void setUserInfo() {
		mUserInfo.setUserFname(mFirstNameEt.getText().toString());
		mUserInfo.setUserLname(mLastNameEt.getText().toString());
		mUserInfo.setUserUsername(mUserNameEt.getText().toString());
		mUserInfo.setUserEmail(mEmailEt.getText().toString());

		PAUtils.setUserInfo(this, mUserInfo);
	}

	protected void loadInfoToServer() {
		setUserInfo();

		final String firstName = mUserInfo.getUserFname();
		final String lastName = mUserInfo.getUserLname();
		final String username = mUserInfo.getUserUsername();
		final String email = mUserInfo.getUserEmail();
		// The passcode is not read from a field here; it is whatever mUserInfo already holds,
		// since setUserInfo sets only the other four values.
		final String pass = mUserInfo.getUserPasscode();

		// validate username
		if (!username.matches("[\\w-\\s-]{6,50}")) {

			// Reached when the username is not 6 to 50 characters of letters, digits, underscores,
			// whitespace or hyphens.
			String message = getString(R.string.wrong_username);
			setFocus(mUserNameEt);
			showActionBarPopup(message, POPUP_TYPE_ERROR);
			return;
		} else {

			// The last check failed to reach the server, so it is rerun and the save resumes from
			// its success callback; an error callback leaves needToSave set, so a later successful
			// check also resubmits.
			if (!isVerificationRelevant) {
				needToSave = true;
				checkUserName();
				return;
			} else {

				// A check is still running; its success callback calls this method again once it
				// has the answer.
				if (!isUserNameVerified && isVerificationInProgress) {
					needToSave = true;
					return;
				}

				// The check finished and reported the name as taken, or its response held no
				// usable entry.
				if (!isUserNameVerified) {
					String message = getString(R.string.username_taken);
					setFocus(mUserNameEt);
					showActionBarPopup(message, POPUP_TYPE_ERROR);
					return;
				}
			}
		}

		// Names need 2-50 characters. The whole value must be letters, then one optional space or
		// hyphen, then letters or digits, e.g. "Ann", "Ann-B" or "Mary Ann".
		if (firstName.length() < 2 || firstName.length() > 50 || !firstName.matches("[a-zA-Z]+([\\s-]?[a-zA-Z0-9]+)")) {
			String message = getString(R.string.check_firstname);
			setFocus(mFirstNameEt);
			showActionBarPopup(message, POPUP_TYPE_ERROR);
		}

		else if (lastName.length() < 2 || lastName.length() > 50 || !lastName.matches("[a-zA-Z]+([\\s-]?[a-zA-Z0-9]+)")) {
			String message = getString(R.string.check_lastname);
			setFocus(mLastNameEt);
			showActionBarPopup(message, POPUP_TYPE_ERROR);
		}

		else if (!PAUtils.validEmail(email)) {
			String message = getString(R.string.check_email);
			setFocus(mEmailEt);
			showActionBarPopup(message, POPUP_TYPE_ERROR);
		}

		else if (pass.length() < 6 || pass.length() > 50 || !pass.matches("((?=.*\\d|.*[a-z].*[A-Z]|.*[!@#%&*?<>~])(?!.*\\s).{6,50})")) {
			// The password must be 6 to 50 characters without whitespace and contain a digit, or a
			// lowercase letter followed later by an uppercase one, or one of the listed symbols;
			// e.g. "abcdef" fails and "abc1ef" passes.
			String message = getString(R.string.wrong_pass);
			// The password field is looked up here because initViews keeps no reference to it.
			setFocus(findViewById(R.id.password_et));
			showActionBarPopup(message, POPUP_TYPE_ERROR);
		} else {

			// The progress bar stays up until signUp's callback, or the GUID error callback, hides
			// it.
			showProgressBar();

			if (IS_UPDATE) {

				signUp(firstName, lastName, username, email, pass);
			} else {

				NetworkCallback guidCallback = new NetworkCallback() {

					@Override
					public void successResponseReceived(JSONObject content) {
						signUp(firstName, lastName, username, email, pass);
					}

					@Override
					public void errorResponseReceived() {
						hideProgressBar();
						showActionBarPopup(getString(R.string.check_connection), POPUP_TYPE_ERROR);
					}
				};

				// A new account needs a GUID from the server first; signUp runs only once that
				// request succeeds.
				NetworkHelper.receiveUserGUID(this, guidCallback);
			}
		}

	};

	/**
	 * Re-reads the form into mUserInfo, then sends the values captured when the save started.
	 */
	private void signUp(String firstName, String lastName, String username, String email, String pass) {
		setUserInfo();
		NetworkHelper.signUp(this, firstName, lastName, username, email, pass, IS_UPDATE, new NetworkCallback() {

			@Override
			public void successResponseReceived(JSONObject response) {
				hideProgressBar();

				// A null array means the response could not be parsed; otherwise only the first
				// element is read.
				JSONArray array = PAUtils.parseResponse(response);
				if (array == null) {
					showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
					return;
				}
				try {
					JSONObject result = array.getJSONObject(0);
					String error = result.optString("error", "");
					// A non-empty error string from the server is shown as it is and nothing is
					// stored.
					if (!error.equals("")) {
						showActionBarPopup(error, POPUP_TYPE_ERROR);
						return;
					}

					if (!IS_UPDATE) {

						// The stored user keeps the new ids, which StartActivity signs in with.
						mUserInfo.setUserGuid(result.optString("user_guid"));
						mUserInfo.setUserId(result.optString("user_id"));
						PAUtils.setUserInfo(BaseProfileActivity.this, mUserInfo);
						PAUtils.userLogined(BaseProfileActivity.this, result.optString("user_guid"), result.optString("user_id"), "0");
					} else
						showActionBarPopup(getString(R.string.succes_update), POPUP_TYPE_INFORMATION);
				} catch (JSONException e) {
					// A malformed first element is only logged; the progress bar is already hidden
					// and no popup appears.
					e.printStackTrace();
				}
			}

			@Override
			public void errorResponseReceived() {
				hideProgressBar();
				showActionBarPopup(getString(R.string.check_connection), POPUP_TYPE_ERROR);
			}
		});
	}

	View.OnClickListener pickImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The camera writes its photo into profile_image.jpg in the default folder;
			// outputFileUri keeps that target for onActivityResult.
			FileUtils.createDefaultFolder(BaseProfileActivity.this);
			File file = FileUtils.createFile("profile_image.jpg");
			outputFileUri = Uri.fromFile(file);

			final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			// Restricts the gallery pick to JPEG images.
			galleryIntent.setType("image/jpeg");

			// Chooser of file systems options.
			final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Image");

			// Add the camera options.
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { captureIntent });

			startActivityForResult(chooserIntent, SELECT_PICTURE_REQUEST_CODE);
		}
	};

	/**
	 * Shared by every upload from onActivityResult; both outcomes hide the progress bar shown
	 * before the upload.
	 */
	NetworkCallback uploadPhotoCallback = new NetworkCallback() {

		@Override
		public void successResponseReceived(JSONObject content) {
			hideProgressBar();
			showActionBarPopup(getString(R.string.photo_uploaded), POPUP_TYPE_INFORMATION);
		}

		@Override
		public void errorResponseReceived() {
			hideProgressBar();
			showActionBarPopup(getString(R.string.check_connection), POPUP_TYPE_ERROR);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == Activity.RESULT_OK) {

				if (requestCode == SELECT_PICTURE_REQUEST_CODE) {
					// When data holds no Uri, the camera target set in pickImageListener is used.
					if (data != null && data.getData() != null)
						outputFileUri = data.getData();

					// ExifInterface reads the orientation from a file path; a null path ends
					// handling here with nothing uploaded.
					String selectedImgPath = getRealPathFromURI(outputFileUri);

					if (selectedImgPath == null)
						return;
					ExifInterface ei = new ExifInterface(selectedImgPath);
					// The default -1 for a missing tag matches no case in processImage, so the
					// image keeps its orientation.
					int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

					Bitmap bitmap = processImage(decodeUri(outputFileUri), orientation);

					File image = FileUtils.saveImageFile(BaseProfileActivity.this, bitmap);

					// From here outputFileUri names the processed copy, so the upload below sends
					// the cropped, reoriented image rather than the original.
					outputFileUri = Uri.fromFile(image);

					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_profile_blank_121)
							.showImageForEmptyUri(R.drawable.ic_profile_blank_121).showImageOnFail(R.drawable.ic_profile_blank_121).cacheInMemory(false).cacheOnDisk(false)
							.displayer(new RoundedBitmapDisplayer(PAUtils.convertDpToPixel(100, BaseProfileActivity.this), PAUtils.convertDpToPixel(2, BaseProfileActivity.this)))
							.build();

					// With memory and disk caching off in these options, the loader reads the
					// saved file itself rather than a cached copy.
					ImageLoader.getInstance().displayImage("file://" + image.getPath(), mProfileImageView, options);
					mProfileImageView.setImageBitmap(bitmap);
				}

				// Runs for any OK result whose outputFileUri is set, not only after the picker,
				// and sends the path resolved through getRealPathFromURI.
				if (outputFileUri != null) {

					showProgressBar();

					NetworkHelper.uploadPhoto(BaseProfileActivity.this, getRealPathFromURI(outputFileUri), uploadPhotoCallback);
				}
			}
		} catch (IOException e) {

			// Failing to open, decode or read EXIF data from the image shows a generic error popup
			// instead of propagating.
			System.out.println(e.getMessage());
			showActionBarPopup(getString(R.string.something_wrong), POPUP_TYPE_ERROR);
		}

	}

	/**
	 * Applies the EXIF orientation to the bitmap and crops a centered square
	 * from it.
	 */
	private Bitmap processImage(Bitmap original, int orientation) {
		Matrix matrix = new Matrix();
		matrix.reset();
		// Each EXIF orientation gets its own matrix; flips use preScale so they act before the
		// rotation, and any other value, including -1, leaves the identity matrix.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			matrix.preScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.postRotate(180f);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			matrix.preScale(-1, 1);
			matrix.postRotate(180f);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			matrix.postRotate(90f);
			matrix.preScale(1, -1);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.postRotate(90f);

			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			matrix.postRotate(90f);
			matrix.preScale(-1, 1);

			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.postRotate(270f);
			break;

		}

		// A rotated or mirrored matrix gives a new bitmap sized to the transformed bounds, so 90
		// and 270 degrees swap width and height before the crop.
		Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, false);

		// Cropping from center
		Bitmap croppedAndRotatedBitmap;
		// The square side is the shorter edge and the offset centers it on the longer one; e.g.
		// 300x200 gives x = 150 - 100 = 50 and a 200x200 crop.
		if (rotatedBitmap.getWidth() >= rotatedBitmap.getHeight()) {

			croppedAndRotatedBitmap = Bitmap.createBitmap(rotatedBitmap, rotatedBitmap.getWidth() / 2 - rotatedBitmap.getHeight() / 2, 0, rotatedBitmap.getHeight(), rotatedBitmap.getHeight());
		} else {

			croppedAndRotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, rotatedBitmap.getHeight() / 2 - rotatedBitmap.getWidth() / 2, rotatedBitmap.getWidth(), rotatedBitmap.getWidth());
		}

		return croppedAndRotatedBitmap;
	}

	private Bitmap decodeUri(Uri selectedImage) throws IOException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This first pass only fills in outWidth and outHeight without allocating pixels; the
		// stream is then reopened for the real decode.
		o.inJustDecodeBounds = true;
		ContentResolver contentResolver = getContentResolver();
		InputStream is = contentResolver.openInputStream(selectedImage);
		BitmapFactory.decodeStream(is, null, o);
		is.close();

		// Find the correct scale value. It should be the power of 2.
		final int REQUIRED_SIZE = 140;
		int widthTemp = o.outWidth;
		int heightTemp = o.outHeight;
		int scale = 1;
		// Halves both sides while each half would still be at least 140 px; e.g. 1000x800 goes to
		// 500x400 and 250x200, then stops because 125 < 140, giving scale 4. An image under 280 px
		// on either side keeps scale 1.
		while (true) {
			if (widthTemp / 2 < REQUIRED_SIZE || heightTemp / 2 < REQUIRED_SIZE) {
				break;
			}
			widthTemp /= 2;
			heightTemp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The decoder keeps about one pixel in scale along each axis, so the bitmap is roughly
		// outWidth/scale by outHeight/scale.
		o2.inSampleSize = scale;
		is = contentResolver.openInputStream(selectedImage);
		Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, o2);
		is.close();
		return bitmap1;
	}

	/**
	 * Gives the DATA column of the first row when the resolver returns a cursor, the Uri's own
	 * path when it returns none, and null for an empty cursor.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result = null;

		Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);

		if (cursor == null) {

			result = contentURI.getPath();
		} else {
			if (cursor.moveToFirst()) {

				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				result = cursor.getString(idx);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Marks the name unverified and the check in progress before the request, so a save in the
	 * meantime waits instead of using the old answer.
	 */
	protected void checkUserName() {
		isUserNameVerified = false;
		isVerificationInProgress = true;
		String username = mUserNameEt.getText().toString();
		NetworkHelper.checkUserName(this, username, new NetworkCallback() {

			@Override
			public void successResponseReceived(JSONObject response) {
				isVerificationInProgress = false;
				isVerificationRelevant = true;

				JSONArray content = PAUtils.parseResponse(response);
				JSONObject jsonObject = content.optJSONObject(0);
				if (jsonObject != null) {

					// Only "1" counts as available; a missing field defaults to "0".
					int result = Integer.parseInt(jsonObject.optString("user_name_available", "0"));

					if (result == 1) {
						isUserNameVerified = true;
					}
				}

				if (isUserNameVerified) {
					userCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_36));
				} else {
					userCheckIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_decline_128));
				}

				// Resubmits a save that was waiting for this check.
				if (needToSave) {
					loadInfoToServer();
					needToSave = false;
				}

			}

			@Override
			public void errorResponseReceived() {
				// Clearing isVerificationRelevant makes the next save rerun the check;
				// isUserNameVerified stays false.
				isVerificationInProgress = false;
				isVerificationRelevant = false;
				hideProgressBar();
				showActionBarPopup(getString(R.string.service_error), POPUP_TYPE_ERROR);
			}
		});
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();

		setTitle("");
		TextView back = this.getLeftActionButton();
		TextView save = this.getRightActionButton();
		back.setText(getString(R.string.back));
		save.setText(getString(R.string.save));

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the username field has focus, clearing it fires its focus listener and starts
				// a check, which loadInfoToServer then waits for before saving.
				if (getCurrentFocus() != null)
					getCurrentFocus().clearFocus();
				loadInfoToServer();
			}
		});
	}

	private void setFocus(View editText) {
		// Views other than EditText, including a missing password field, are ignored.
		if (editText == null || !(editText instanceof EditText))
			return;

		editText.requestFocus();

		InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the soft keyboard without forcing it.
		imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

}
