/*
 * Lets the user write an answer to a question, attach up to two images from the camera or the
 * gallery, and post everything to the server as one multipart request. Each image button records
 * its slot in imageSelection, checks permissions and opens a chooser. onActivityResult then stores
 * the picked file in img1File or img2File and shows a preview. submitData shrinks those files to
 * bitmaps, adds the text fields and sends them. A camera shot is found again through
 * imageStorePath plus fileName, so those fields and imageSelection must survive until the result
 * comes back.
 */
package com.ru.olmaths;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.GetRealFilePath;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyMultipartRequest;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnswerAddActivity extends BaseActivity {
	/**
	 * Request codes for startActivityForResult. The value 101 is also used for the permission
	 * request, but that result arrives in onRequestPermissionsResult, so the two never meet.
	 */
	int CALLED_FROM_CAMERA = 101, CALLED_FROM_GALLERY = 102;
	private ImageView ivCover, ivProfile,ivAnsImg1,ivAnsImg2;
	private EditText etAnswer;
	/**
	 * fileName names the camera shot in progress; the camera returns no path, so onActivityResult
	 * rebuilds it from imageStorePath and this name.
	 */
	private String sdCardPath = "", imageStorePath = "", fileName = "";
	private User user;
	String permission1 = Manifest.permission.CAMERA;
	String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * Null until a pick succeeds; submitData attaches only the slots that are set.
	 */
	private File img1File=null,img2File=null;
	/**
	 * imageSelection is 1 or 2; any value other than 1 fills slot 2 in onActivityResult.
	 * questionId is 0 when the intent has no extra.
	 */
	private int imageSelection =1,questionId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_add);
		actionBarStyle(getApplicationContext(),R.id.drawerLayoutAnswerAdd,2);
		getSupportActionBar().setTitle("Add Answer");

		questionId = getIntent().getIntExtra("questionId",0);
		sdCardPath = Environment.getExternalStorageDirectory().toString();
		imageStorePath = sdCardPath + "/ALScience/images/";
		// fileName is still empty here, so this is the image folder itself, created so the camera
		// app has somewhere to write.
		File f = new File(imageStorePath + fileName);
		if (!f.exists())
			f.mkdirs();
		// A camera capture in progress survives the activity being recreated.
		if (savedInstanceState != null) {
			fileName = savedInstanceState.getString("fileName");
			imageSelection = savedInstanceState.getInt("imageSelection");
		}
		// Only the user id is read from this, as memberId in submitData.
		user=new User().getDetails(getApplicationContext());

		ivAnsImg1 = findViewById(R.id.ivAnsImg1);
		ivAnsImg2 = findViewById(R.id.ivAnsImg2);
		Button btnAnsImg1 = findViewById(R.id.btnAnsImg1);
		Button btnAnsImg2 = findViewById(R.id.btnAnsImg2);
		Button btnSubmit = findViewById(R.id.btnSubmit);

		etAnswer =findViewById(R.id.etAnswer);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitData();
			}
		});

		btnAnsImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The slot is set before the permission check, so it still holds when a granted
				// request leads on to showChooseAlert.
				imageSelection = 1;
				// Below Android 6 permissions are granted at install, so the chooser opens
				// directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!checkIfAlreadyHavePermission()) {
						requestForSpecificPermission();
					} else {

						showChooseAlert();
					}
				}else{
					showChooseAlert();
				}
			}
		});
		btnAnsImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageSelection = 2;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!checkIfAlreadyHavePermission()) {
						requestForSpecificPermission();
					} else {
						showChooseAlert();
					}
				}else{
					showChooseAlert();
				}
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate, so a camera result still finds its file and slot after the
		// activity is recreated.
		outState.putString("fileName", fileName);
		outState.putInt("imageSelection", imageSelection);
	}

	private void showChooseAlert(){

		// The positive button starts the camera and the negative one the gallery; dismissing the
		// dialog starts neither.
		new AlertDialog.Builder(this)
				.setTitle("Select Image")
				.setMessage("Select image upload option")
				.setPositiveButton("Camera", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						uploadFromCamera();
					}
				})
				.setNegativeButton("Galary", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						uploadFromGalary();
					}})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	private void uploadFromGalary(){
		// The result comes back under CALLED_FROM_GALLERY with a content URI in data.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				CALLED_FROM_GALLERY);
	}

	private void uploadFromCamera(){
		// A millisecond timestamp gives each shot its own file name.
		fileName =String.valueOf(System.currentTimeMillis()) + ".png";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(imageStorePath + fileName);

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName()+".provider", file);
		} else {
			uri = Uri.fromFile(file);
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, CALLED_FROM_CAMERA);
	}

	private void submitData(){
		String answer = etAnswer.getText().toString();
		// The progress dialog is shown before validation, so every exit path below must hide it
		// again.
		AppProgressDialog.showProgressDialog(AnswerAddActivity.this, getString(R.string.loading), true);
		String url = HelperMethods.serverUrl+"/addAnswer";
		Map<String, String> params = new HashMap<>();
		params.put("answer", answer);
		params.put("questionId", String.valueOf(questionId));
		params.put("memberId", String.valueOf(user.getUserId()));

		// These calls run before the empty-answer check, so each image is decoded even when the
		// check returns.
		Bitmap  ansImage1=null,ansImage2=null;
		if (img1File != null) {
			ansImage1=reduceImageSize2(img1File.getPath());
		}

		if (img2File != null) {
			ansImage2=reduceImageSize2(img2File.getPath());
		}

		// An answer of only whitespace counts as empty.
		if(answer.trim().length()==0){
			Toast.makeText(getApplicationContext(), "Answer field required. Please fill it and submit", Toast.LENGTH_SHORT).show();
			etAnswer.setError("This field required");
			AppProgressDialog.hideProgressDialog();
			return ;
		}


		Map<String, String> headerParams = new HashMap<>();
		headerParams.put("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");
		Map<String, VolleyMultipartRequest.DataPart> paramsImage = new HashMap<>();
		// Part names come from the clock; the +1 and +2 keep the two names apart even in the same
		// millisecond, e.g. time T gives T+1.png and T+2.png.
		long imagename = System.currentTimeMillis()+1;
		if (ansImage1 != null) {
			// Slot 1 always goes under "image" and slot 2 under "image2", so an answer with only
			// the second image sends only "image2".
			paramsImage.put("image", new VolleyMultipartRequest.DataPart(imagename + ".png", getFileDataFromDrawable(ansImage1)));
		}
		if (ansImage2 != null) {
			long imagename2 = System.currentTimeMillis()+2;
			paramsImage.put("image2", new VolleyMultipartRequest.DataPart(imagename2 + ".png", getFileDataFromDrawable(ansImage2)));
		}
		// Params, headers and image parts go to one POST. The callback treats only a "status" of
		// "success" as success; any other status, or a JSON error, shows the generic message.
		AppRequestQueue.volleyMultipartRequest(getApplicationContext(), url, Request.Method.POST, params, headerParams,paramsImage, new VolleyResponseListner() {
			@Override
			public void onVolleyResponse(String response) {
				AppProgressDialog.hideProgressDialog();
				try {
					Log.d("ddddddddd", "addAnswer " + response);
					JSONObject jsonObject = new JSONObject(response);
					// getString throws when "status" is absent, which the catch below turns into
					// the error toast.
					if(jsonObject.getString("status").equals("success")) {
						Toast.makeText(getApplicationContext(),"Successfully added your question", Toast.LENGTH_SHORT).show();
						// Only the previews and the text are reset; the OK button in the dialog
						// then finishes the activity.
						clearData();
						new AlertDialog.Builder(AnswerAddActivity.this)
								.setTitle("Success")
								.setMessage(getString(R.string.answer_add_msg))
								.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										finish();
									}
								})

								.setIcon(android.R.drawable.ic_dialog_alert)
								.show();

					}else {
						Toast.makeText(getApplicationContext(),getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					AppProgressDialog.hideProgressDialog();
					Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void clearData(){
		ivAnsImg1.setImageResource(R.drawable.choose_image);
		ivAnsImg2.setImageResource(R.drawable.choose_image);
		etAnswer.setText("");
	}

	/**
	 * Returns null for a null bitmap. PNG is lossless, so the quality value of 80 has no effect on
	 * the bytes.
	 */
	public byte[] getFileDataFromDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
		return byteArrayOutputStream.toByteArray();
	}

	/**
	 * Scales an image wider than 500px to 500px wide, keeping its aspect ratio, through a JPEG
	 * copy in the cache, so the picked file itself stays as it was. For example, 1200x900 becomes
	 * 500x375 and 900x1600 becomes 500x888. Returns null after a toast if decoding fails,
	 * including a null bitmap from decodeFile, and the caller then leaves that image out of the
	 * upload.
	 */
	private Bitmap reduceImageSize2(String imgPath){
		Bitmap photo=null;
		try{
			Bitmap original = BitmapFactory.decodeFile(imgPath);
			int width = original.getWidth();
			int height = original.getHeight();
			Log.d("ddddd","original1 "+width+"/"+height);
			// Integer math, worked out before the width check; 1200x900 gives 900*500/1200 = 375.
			int newHeight = height * 500 / width;

			if(width>500){
				// Write a 500px-wide JPEG copy and read that instead of the picked file
				Bitmap resized = Bitmap.createScaledBitmap(original, 500, newHeight, false);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				resized.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				// Both slots use this one cache file; each call decodes it again right after
				// writing, before the next call can overwrite it.
				File file2=new File(getCacheDir(), "upload.jpg");
				FileOutputStream fos = new FileOutputStream(file2);
				fos.write(stream.toByteArray());
				fos.close();
				imgPath = file2.getPath();
			}


			// Decodes whichever path is now current, the cache copy for wide images or the picked
			// file otherwise.
			Bitmap original2 = BitmapFactory.decodeFile(imgPath);
			int width2 = original2.getWidth();
			int height2 = original2.getHeight();
			Log.d("ddddd","original2 "+width2+"/"+height2);

			// The scale rises by one and the width is divided by each new scale, e.g. 2000 gives
			// 1000 at scale 2 and then 333 at scale 3.
			if(width2>500){
				int scale = 1;
				while (width2 > 500) {
					scale = scale + 1;
					width2 = width2 / scale;
				}
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = scale;
				options2.inPurgeable = true;
				FileInputStream fis2 = new FileInputStream(imgPath);
				photo = BitmapFactory.decodeStream(fis2, null, options2);

				fis2.close();
				Log.d("ddddd","size1 "+photo.getWidth()+"/"+photo.getHeight());
			}else{
				// An image at most 500px wide is decoded at full size.
				photo = BitmapFactory.decodeFile(imgPath);
				Log.d("ddddd","size2 "+photo.getWidth()+"/"+photo.getHeight());
			}
		}catch (Exception e){
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Sorry this image can not upload",Toast.LENGTH_SHORT).show();
			return null;
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Sorry this image can not upload",Toast.LENGTH_SHORT).show();
			return null;
		}
		return photo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// A cancelled camera or gallery result does nothing, and the slot keeps its earlier
			// image.
			if (requestCode == CALLED_FROM_CAMERA){
				if (resultCode == Activity.RESULT_OK) {
					String imagepath = imageStorePath + fileName;
					File f = new File(imagepath);
					// The result code alone doesn't show that the camera wrote the file, so its
					// presence is checked first.
					if (f.exists()) {
						// The shot is shrunk in place before its path is stored, so submitData
						// later decodes the smaller file.
						AnswerAddActivity.sizeReduce(imageStorePath + fileName);
						Uri imageUri = Uri.fromFile(f);
						String imgPath = GetRealFilePath.getPath(getApplicationContext(), imageUri);
						if(imageSelection == 1) {
							img1File = new File(imgPath);
							ivAnsImg1.setImageURI(imageUri);
						}else {
							img2File = new File(imgPath);
							ivAnsImg2.setImageURI(imageUri);
						}
					} else {
						Toast.makeText(getApplicationContext(), "Something went wrong",
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (requestCode == CALLED_FROM_GALLERY) {
				if (resultCode == Activity.RESULT_OK) {
					// With no result intent, data is null. The NullPointerException then reaches
					// the outer catch and shows the toast.
					Uri selectedImageUri = data.getData();
					// If this returns null, the MediaStore DATA column is tried next. If both give
					// null, the user is told and the slot keeps both its file and its preview.
					String imgPath = GetRealFilePath.getPath(getApplicationContext(), selectedImageUri);
					if(imageSelection == 1) {

						if (imgPath != null) {
							img1File = new File(imgPath);
							Log.d("ddddddddd","img1File1 "+img1File.getPath());
						} else {
							String pathFromUri = getPathFromURI(selectedImageUri);
							if (pathFromUri != null) {
								img1File = new File(pathFromUri);
								Log.d("ddddddddd","img1File2 "+img1File.getPath());
							} else {
								Toast.makeText(getApplicationContext(),"Sorry this image can not upload",Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// The preview is set from the original content URI, not from the resolved
						// file path.
						ivAnsImg1.setImageURI(selectedImageUri);
					}else {
						if (imgPath != null) {
							img2File = new File(imgPath);
							Log.d("ddddddddd","img2File1 "+img2File.getPath());
						} else {
							String pathFromUri = getPathFromURI(selectedImageUri);
							if (pathFromUri != null) {
								img2File = new File(pathFromUri);
								Log.d("ddddddddd","img2File2 "+img2File.getPath());
							} else {
								Toast.makeText(getApplicationContext(),"Sorry this image can not upload",Toast.LENGTH_SHORT).show();
								return;
							}
						}
						ivAnsImg2.setImageURI(selectedImageUri);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"Sorry this image can not upload",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when the query yields no cursor or no row.
	 */
	public String getPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Only the DATA column is asked for. getColumnIndexOrThrow throws if the provider lacks
		// it, and that exception reaches the caller's catch.
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,
				null);
		if (cursor == null)
			return null;
		try {
			if (cursor.moveToFirst()) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				res = cursor.getString(column_index);
			}
		} finally {
			// Runs even when reading the row throws, so the cursor is always closed.
			cursor.close();
		}
		return res;
	}

	/**
	 * Caps the longer side of a camera shot near 1024px by rewriting the file in place as JPEG at
	 * quality 60, even though the name ends in .png. The scale doubles on each pass, as the
	 * decoder only samples by powers of two, so 3000 becomes 1500 (scale 2) and then 750 (scale
	 * 4). Any exception is only logged, and the file is left as it was.
	 */
	public static void sizeReduce(String path) {
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Reads only the dimensions without decoding pixels. If the file can't be decoded,
			// both stay -1, the size test fails and nothing is written.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int size = width_tmp;
			if (width_tmp < height_tmp)
				size = height_tmp;
			// Example: 3000x2000 gives size 3000, then the loop ends at scale 4 with size 750, so
			// the decoder yields about 750x500.
			if (size > 1024) {
				int scale = 1;
				while (size > 1024) {
					scale = scale * 2;
					size = size / 2;
				}
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				options2.inSampleSize = scale;
				options2.inPurgeable = true;
				FileInputStream fis2 = new FileInputStream(path);
				Bitmap photo = BitmapFactory.decodeStream(fis2, null, options2);
				fis2.close();
				// The input stream is closed first, since the same path is then opened for writing
				// and its old content is replaced.
				FileOutputStream fos = new FileOutputStream(path);
				photo.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
				// The bitmap is not used after being written, so its pixel memory is freed at
				// once.
				photo.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkIfAlreadyHavePermission() {
		// Both the camera and the storage permission are needed
		int result = ContextCompat.checkSelfPermission(this, permission1);
		if (result == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permission2) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestForSpecificPermission() {
		// Asks for both permissions in one system request; the answer arrives in
		// onRequestPermissionsResult under code 101.
		ActivityCompat.requestPermissions(this, new String[] { permission1, permission2 }, 101);
	}

	private boolean showRequestPermissionWindow(){
		// shouldShowRequestPermissionRationale is false once the user has chosen not to be asked
		// again (and before any request), so true means a new request can still show the system
		// dialog.
		if (shouldShowRequestPermissionRationale(permission1) || shouldShowRequestPermissionRationale(permission2)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 101:
				// Both permissions must be granted. An interrupted request gives empty results.
				if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					showChooseAlert();
				} else {
					String msg = "";
					// The hint about Settings is added only when neither permission can be
					// requested again from the app.
					if (!showRequestPermissionWindow()) {
						msg = "Go to Settings and Grant the permission to use this Application.";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(AnswerAddActivity.this);
					builder.setTitle("Required Permission").setMessage("Please enable all permissions\n" + msg)
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// Checked again when the button is pressed: ask once more if
									// possible, otherwise close this screen and open the app's
									// system settings page.
									if(showRequestPermissionWindow()){
										requestForSpecificPermission();
									}else{
										finish();
										Intent intent = new Intent();
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.addCategory(Intent.CATEGORY_DEFAULT);
										intent.setData(Uri.parse("package:" + getPackageName()));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
										intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
										startActivity(intent);
										Toast.makeText(AnswerAddActivity.this, "Go to permission tab and enable all permissions", Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
								}
							}).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
					// A dialog must not be shown on an activity that is already finishing, as its
					// window would no longer be valid.
					if(!isFinishing()) {
						builder.show();
					}
				}
				break;
			default:
				// Other request codes go to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
