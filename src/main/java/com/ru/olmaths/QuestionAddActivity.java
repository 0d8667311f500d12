/*
 * Lets a member post a question, with up to two optional images, to the server under a lesson
 * picked from a spinner. onCreate fills the spinner from the server and wires two image buttons.
 * Each button records its slot in imageSelection, checks the camera and storage permissions, then
 * offers a camera or gallery source. onActivityResult stores the chosen file in img1File or
 * img2File and shows a preview. submitData shrinks those files to bitmaps and sends them with the
 * question and ids as one multipart POST. After the success dialog's OK the screen closes.
 */
package com.ru.olmaths;

import android.Manifest;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.ru.olmaths.models.StringWithInt;
import com.ru.olmaths.models.User;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAddActivity extends BaseActivity {
    /**
     * Request codes that onActivityResult uses to tell camera results from gallery results. The
     * permission request also uses 101, but its answer arrives in onRequestPermissionsResult, a
     * separate callback.
     */
    int CALLED_FROM_CAMERA = 101;

    int CALLED_FROM_GALLERY = 102;
    private Spinner lessonSpinner;
    private EditText etQuestion;
    private ImageView ivProfile, ivCover,ivAnsImg1,ivAnsImg2;

    /**
     * imageStorePath is set in onCreate. fileName names the latest camera capture, and
     * onActivityResult rebuilds the captured file's path from the two.
     */
    private String sdCardPath = "", imageStorePath = "", fileName = "";

    /**
     * Both permissions are requested together, and checkIfAlreadyHavePermission and
     * showRequestPermissionWindow read them through these fields.
     */
    String permission1 = Manifest.permission.CAMERA;

    String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Null until an image is picked for that slot; submitData uploads only the slots that are
     * non-null.
     */
    private File img1File=null,img2File=null;
    private User user;
    /**
     * Slot that the next camera or gallery result fills: 1 selects the first image, and any other
     * value selects the second.
     */
    private int imageSelection=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_add);
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutAnswerAdd, 2);
        getSupportActionBar().setTitle("Add Question");

        // Captures go under an OLMaths/images folder on external storage; mkdirs below also
        // creates the parent folders.
        sdCardPath = Environment.getExternalStorageDirectory().toString();
        imageStorePath = sdCardPath + "/OLMaths/images/";

        // fileName still holds its initial value here, so the folder created is the images folder
        // itself.
        File dir = new File(imageStorePath + fileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A camera capture in progress survives the activity being recreated.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
            imageSelection = savedInstanceState.getInt("imageSelection");
        }
        // Stored member details; the user id is sent as memberId with each question.
        user = new User().getDetails(getApplicationContext());

        ivAnsImg1 = findViewById(R.id.ivAnsImg1);
        ivAnsImg2 = findViewById(R.id.ivAnsImg2);
        Button btnAnsImg1 = findViewById(R.id.btnAnsImg1);
        Button btnAnsImg2 = findViewById(R.id.btnAnsImg2);
        Button btnSubmit = findViewById(R.id.btnSubmit);

        etQuestion = findViewById(R.id.etQuestion);
        lessonSpinner = findViewById(R.id.lessonSpinner);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });

        // The request runs in the background, so the spinner stays empty until its response
        // arrives.
        loadLessons();

        btnAnsImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageSelection=1;
                // Below API 23 permissions are granted at install, so the source dialog opens at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When either permission is missing, both are requested, and
                    // onRequestPermissionsResult opens the source dialog once both are granted.
                    if (!checkIfAlreadyHavePermission())
                        requestForSpecificPermission();
                    else {
                        showChooseAlert();
                    }
                } else
                    showChooseAlert();
            }
        });

        btnAnsImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the first button, but results go to the second slot.
                imageSelection=2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkIfAlreadyHavePermission())
                        requestForSpecificPermission();
                    else {
                        showChooseAlert();
                    }
                } else
                    showChooseAlert();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The camera app may run long enough for this activity to be destroyed, and
        // onActivityResult then needs these two values to find the captured file and its slot.
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
        outState.putInt("imageSelection", imageSelection);
    }

    /**
     * Resets only the previews and the question text; the spinner keeps its selection.
     */
    private void clearData() {
        ivAnsImg1.setImageResource(R.drawable.choose_image);
        ivAnsImg2.setImageResource(R.drawable.choose_image);
        etQuestion.setText("");
    }

    /**
     * Fetches the lesson list with a GET and no parameters, showing a progress dialog that each
     * response branch hides.
     */
    private void loadLessons() {
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/getLessons";
        Map<String, String> params = new HashMap<>();

        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String result) {
                Log.d("dddddddddd", "getLessons "+result);
                try {
                    JSONObject response = new JSONObject(result);
                    // Any status other than success leaves the spinner empty and shows the no-data
                    // toast.
                    if (response.getString("status").equals("success")) {

                        JSONArray jsonArray = response.getJSONArray("data");
                        ArrayList<StringWithInt> lessonList = new ArrayList<>();
                        // This entry is always first, so it is the spinner's default selection
                        // once the list loads.
                        lessonList.add(new StringWithInt(26, "Other")); // other category set for all
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Every item needs an id and a lesson key. A missing key throws, which
                            // the catch below turns into the something-wrong toast, and the
                            // spinner is left empty.
                            lessonList.add(new StringWithInt(jsonObject.getInt("id"), jsonObject.getString("lesson")));
                        }
                        ArrayAdapter<StringWithInt> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.display_spinner, lessonList);
                        lessonSpinner.setAdapter(arrayAdapter);
                        AppProgressDialog.hideProgressDialog();

                    } else {
                        AppProgressDialog.hideProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    AppProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Camera is the positive button and gallery the negative one; dismissing the dialog leaves the
     * current images unchanged.
     */
    private void showChooseAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setMessage("Select image upload option")
                .setPositiveButton("Camera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFromCamera();
                    }
                })
                .setNegativeButton("Galary", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        uploadFromGalary();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    private void uploadFromGalary() {
        String selectFromTitle = "Select Picture";
        // The picker returns a content URI, which onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, selectFromTitle), CALLED_FROM_GALLERY);
    }

    private void uploadFromCamera() {
        // Each capture gets a fresh name from the current time in milliseconds, such as
        // <millis>.png, so a new capture does not reuse the previous file.
        fileName = String.valueOf(System.currentTimeMillis()) + ".png";

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(imageStorePath + fileName);
        Uri outputFileUri;
        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // FileProvider content URI is used. Its authority must match a provider declared for this
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputFileUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider", file);
        } else {
            outputFileUri = Uri.fromFile(file);
        }
        // The camera writes the full image to this file, and onActivityResult reads it from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, CALLED_FROM_CAMERA);
    }
    private void submitData() {
        final String question = etQuestion.getText().toString();
        // The progress dialog opens first, so every early return below hides it again.
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        // The spinner is filled only when loadLessons succeeds; until then there is no lesson.
        StringWithInt selLesson = (StringWithInt) lessonSpinner.getSelectedItem();
        if (selLesson == null) {
            Toast.makeText(getApplicationContext(), "Please select a lesson", Toast.LENGTH_SHORT).show();
            AppProgressDialog.hideProgressDialog();
            return;
        }

        String url = HelperMethods.serverUrl + "/addQuestions";
        final Map<String, String> params = new HashMap<>();
        // Lesson id, question text and member id go as plain form fields, apart from the image
        // parts.
        params.put("lessonId", String.valueOf(selLesson.getId()));
        params.put("question", question);
        params.put("memberId", String.valueOf(user.getUserId()));
        // Both images are decoded and resized before the question check below, so an empty
        // question still decodes them.
        Bitmap bmp1=null,bmp2=null;
        if(img1File!=null){
            bmp1=reduceImageSize2(img1File.getPath());
        }
        if(img2File!=null){
            bmp2=reduceImageSize2(img2File.getPath());
        }

        if (question.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Question field is required. Please fill it and submit", Toast.LENGTH_SHORT).show();
            etQuestion.setError("This field required");
            AppProgressDialog.hideProgressDialog();
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundary7MA4YWxkTrZu0gW");

        Map<String, VolleyMultipartRequest.DataPart> dataPartHashMap = new HashMap<>();
        // Part names come from the current time plus 1 and plus 2. With time T, image becomes
        // T+1.png and image2 is at least T+2, so the two names always differ.
        long imagename= System.currentTimeMillis()+1;
        // A null bitmap, from an empty slot or a failed reduce, leaves that part out, and the
        // question is sent without it.
        if (bmp1 != null) {
            dataPartHashMap.put("image", new VolleyMultipartRequest.DataPart(imagename+".png", getFileDataFromDrawable(bmp1)));
        }
        if (bmp2 != null) {
            imagename= System.currentTimeMillis()+2;
            dataPartHashMap.put("image2", new VolleyMultipartRequest.DataPart(imagename+".png", getFileDataFromDrawable(bmp2)));
        }
        AppRequestQueue.volleyMultipartRequest(getApplicationContext(), url, Request.Method.POST, params, headers, dataPartHashMap, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String result) {
                // The dialog closes before parsing, so the catch below hiding it again has no
                // effect.
                AppProgressDialog.hideProgressDialog();
                try {
                    Log.d("ddddddddd","addQuestions "+result);
                     JSONObject response = new JSONObject(result);
                     if (response.getString("status").equals("success")) {

                         Toast.makeText(getApplicationContext(), "Successfully added your question", Toast.LENGTH_SHORT).show();
                         // Previews and text are cleared before the dialog; pressing OK then
                         // closes the screen.
                         clearData();
                         new AlertDialog.Builder(QuestionAddActivity.this)
                                .setTitle("Success")
                                .setMessage(getString(R.string.question_add_msg))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    } else {
                        // On a non-success status the screen stays open with its inputs, so the
                        // user can submit again.
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    AppProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Null in gives null out. PNG is lossless, so Bitmap.compress ignores the quality value of 80.
     */
    public byte[] getFileDataFromDrawable(@Nullable Bitmap bitmap) {
        if (bitmap == null)
            return null;
        else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
    }

    /**
     * Reads the image bounds first without loading pixels, then picks a sample size from the
     * longer side. For example, 3000 gives n=2 and width 1500, then n=3 and width 500. The decoder
     * rounds the sample size down to a power of two, so 3 acts as 2.
     */
    private byte[] reduceImageSize(String path) {
        byte[] byteArray = null;
        try {
            int width, height;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            width= options.outWidth;
            height= options.outHeight;
            Log.d("ddddd","original "+width+"/"+height);

            if (width < height) {
                width =height;
            }
            Bitmap bitmap;
            if (width > 1024) {
                int n = 1;
                while (width > 1024) {
                    ++n;
                    width /= n;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = n;
                options2.inPurgeable = true;
                FileInputStream fis = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(fis, null, options2);
                fis.close();
                Log.d("ddddd","size1 "+bitmap.getWidth()+"/"+bitmap.getHeight());
            } else {
                bitmap = BitmapFactory.decodeFile(path);
                Log.d("ddddd","size2 "+bitmap.getWidth()+"/"+bitmap.getHeight());
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            // The PNG bytes are already in the stream, so the bitmap's pixel memory is freed at
            // once.
            bitmap.recycle();
            byteArray = stream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
            byteArray = null;
        }catch (OutOfMemoryError error) {
            error.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
            byteArray = null;
        }

        return byteArray;
    }

    /**
     * Returns a bitmap for upload, or null after a toast. Images wider than 500 px are first
     * scaled into a JPEG copy in the cache, which is read instead of path.
     */
    private Bitmap reduceImageSize2(String path) {
        Bitmap originalBitmap=null,bitmap=null;
        try {
            // A file that cannot be decoded gives a null bitmap here. The getWidth call then
            // throws, and the catch turns that into the toast and a null result.
            originalBitmap = BitmapFactory.decodeFile(path); // original size
            int original_width = originalBitmap.getWidth();
            int original_height = originalBitmap.getHeight();
            Log.d("ddddd","original1 "+original_width+"/"+original_height);

            // The target width is 500 and the height keeps the aspect ratio. For example,
            // 1000x800 becomes 500x400, and 1000x1000 becomes 500x500.
            int resize_height = original_height * 500 / original_width;
            // Integer division truncates, so 1234x1000 gives a height of 405.
            int resize_width=500;
            // Only images strictly wider than 500 px are resized; an image exactly 500 wide is
            // read from its own path.
            if (original_width > resize_width) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap resize_original_Bitmap = Bitmap.createScaledBitmap(originalBitmap, resize_width, resize_height, false);
                resize_original_Bitmap.compress(Bitmap.CompressFormat.JPEG, 80,bos);//100-best quality
                // Writes the JPEG bytes to a copy in the cache, so the picked file stays as it
                // was, and reads that copy from here on.
                File saveImgFile = new File(getCacheDir(), "upload.jpg");
                // The cache file name is fixed, so each call overwrites it. submitData decodes the
                // first image into a bitmap before reducing the second, so that overwrite does not
                // touch the first result.
                FileOutputStream fos = new FileOutputStream(saveImgFile);
                fos.write(bos.toByteArray());
                fos.close();
                // Later decodes read the reduced JPEG copy instead of the picked file.
                path = saveImgFile.getPath();
            }
           // After a resize the width is 500, so this decode always reads the reduced copy.
           bitmap = BitmapFactory.decodeFile(path);
            int width = bitmap.getWidth();
            Log.d("ddddd","original2 "+width+"/"+bitmap.getHeight());

            if (width > resize_width) {
                int n = 1;
                while (width > resize_width) {
                    ++n;
                    width /= n;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = n;
                options2.inPurgeable = true;
                FileInputStream fis = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(fis, null, options2);
                fis.close();
                Log.d("ddddd","size1 "+bitmap.getWidth()+"/"+bitmap.getHeight());
            } else {
                bitmap = BitmapFactory.decodeFile(path);
                Log.d("ddddd","size2 "+bitmap.getWidth()+"/"+bitmap.getHeight());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
            bitmap = null;
        }catch (OutOfMemoryError error) {
            error.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
            bitmap = null;
        }

        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == CALLED_FROM_CAMERA) {
                if (resultCode == RESULT_OK) {
                    // Rebuilt from the saved fileName, which is why onSaveInstanceState keeps it.
                    String capturedImage = imageStorePath + fileName;
                    File image = new File(capturedImage);
                    if (image.exists()) {
                        // Shrinks the captured file in place before it is previewed or later
                        // uploaded.
                        sizeReduce(imageStorePath + fileName);
                        Uri mImageUri = Uri.fromFile(image);
                        String path = GetRealFilePath.getPath(getApplicationContext(), mImageUri);
                        if(imageSelection==1) {
                            img1File = new File(path);
                            ivAnsImg1.setImageURI(mImageUri);
                        }else{
                            img2File = new File(path);
                            ivAnsImg2.setImageURI(mImageUri);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (requestCode == CALLED_FROM_GALLERY) {  // for gallery
                if (resultCode == RESULT_OK) {
                    // Any exception here, such as a missing result intent, reaches the outer catch
                    // and its toast.
                    Uri mImageUri = data.getData();
                    String path = GetRealFilePath.getPath(getApplicationContext(), mImageUri);
                    // If both path lookups give null, the user is told and this slot keeps its
                    // previous file and preview.
                    if(imageSelection==1) {
                        if (path != null) {
                            img1File = new File(path);
                        } else {
                            String pathUri = getPathFromURI(mImageUri);
                            if (pathUri != null) {
                                img1File = new File(pathUri);
                            } else {
                                Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The preview is loaded from the picked URI itself, not from the resolved
                        // file.
                        ivAnsImg1.setImageURI(mImageUri);
                    }else{
                        if (path != null) {
                            img2File = new File(path);
                        } else {
                            String pathUri = getPathFromURI(mImageUri);
                            if (pathUri != null) {
                                img2File = new File(pathUri);
                            } else {
                                Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        ivAnsImg2.setImageURI(mImageUri);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Sorry this image can not upload", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the file path stored in the media DATA column. It returns null when the query gives
     * no cursor or the cursor has no rows, and the finally block closes the cursor in each case. A
     * provider without that column makes getColumnIndexOrThrow throw to the caller.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }
        return res;
    }
    /**
     * Rewrites the file at path in place, and only when its longer side exceeds 1024 px; smaller
     * images are left untouched.
     */
    public static void sizeReduce(String path) {
        Bitmap bitmap ;
        try {
            int width, height;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            width= options.outWidth;
            height= options.outHeight;

            if (width < height) {
                width =height;
            }

            if (width > 1024) {
                int n = 1;
                // n doubles on each pass, as the decoder only samples by powers of two. For
                // example, a 3000 px long side gives n=2 (1500), then n=4 (750).
                while (width > 1024) {
                    n *= 2;
                    width /= 2;
                }

                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = n;
                options2.inPurgeable = true;
                FileInputStream fis = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(fis, null, options2);
                fis.close();

                // The decode finishes and its stream is closed before this truncates the same
                // file, so the old bytes are no longer needed.
                FileOutputStream fos = new FileOutputStream(path);
                // The file is rewritten as JPEG at quality 60 and keeps its original name.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants access only when both the camera and the storage permission are held.
     */
    private boolean checkIfAlreadyHavePermission() {
        int result = ContextCompat.checkSelfPermission(this, permission1);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // the storage permission is needed too, for the camera's file
            int result1 = ContextCompat.checkSelfPermission(this, permission2);
            return result1 == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }
    private void requestForSpecificPermission() {
        // The 101 here must match the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{permission1, permission2}, 101);
    }
    /**
     * True when the system would still show a rationale for either permission. Right after a
     * denial, false for both means they were denied with don't ask again.
     */
    private boolean showRequestPermissionWindow() {
        return shouldShowRequestPermissionRationale(permission1) || shouldShowRequestPermissionRationale(permission2);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Index 0 is the camera and index 1 is storage, following the order in
                // requestForSpecificPermission. Both must be granted. An interrupted request
                // gives empty results.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showChooseAlert();
                } else {// not given permission
                    // The extra Settings hint is added only when the dialog can no longer be shown
                    // again.
                    String into_message = "";
                    boolean shouldShow = showRequestPermissionWindow();
                    if (shouldShow == false) {
                        into_message = "Go to Settings and Grant the permission to use this Application.";

                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Required Permission")
                            .setMessage("Please enable all permissions\n" + into_message)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Asks again while the system still allows it; otherwise this
                                    // screen closes and the app's settings page opens.
                                    if (showRequestPermissionWindow()) {
                                        requestForSpecificPermission();
                                    } else {
                                        finish();
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        // The settings page opens as a new task that stays out of
                                        // history and recents.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                        Toast.makeText(QuestionAddActivity.this, "Go to permission tab and enable all permissions", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining closes the screen, since no image can be added
                                    // without both permissions.
                                    finish();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false);
                    // Skips the dialog when the activity is already closing, because a dialog
                    // needs a live window.
                    if (!isFinishing()) {
                        builder.show();
                    }
                }
                break;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
