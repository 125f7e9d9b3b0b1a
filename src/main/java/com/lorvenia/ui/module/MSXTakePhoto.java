/*
 * Starts the camera app so that it saves a picture straight into a new timestamped JPEG in the
 * upload directory; the file is kept in mCurrentPhotoFile so the activity's result handling can
 * read it through getMCurrentPhotoUri.
 */
package com.lorvenia.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lorvenia.util.FileUtil;
import com.welvotro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MSXTakePhoto {
    
    protected Activity mActivity;
    protected File mCurrentPhotoFile;
    
    public MSXTakePhoto(Activity activity) {
        this.mActivity = activity;
    }

    protected String getPhotoFileName() {
        // The name has one-second resolution, with Locale.US digits, so two shots taken in the
        // same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return "IMG_" + timeStamp + ".jpg";
    }

    protected void doTakePhoto() {
        try {
            mCurrentPhotoFile = new File(FileUtil.getUploadDir(this.mActivity), getPhotoFileName());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, getMCurrentPhotoUri());
            // The request code is the resource id R.integer.result_take_photo, so the result check
            // must compare against that same constant.
            mActivity.startActivityForResult(intent, R.integer.result_take_photo);
        } catch (Exception e) {
            Toast.makeText(this.mActivity, "出错啦～～", Toast.LENGTH_SHORT).show();
        }
    }
    
    public Uri getMCurrentPhotoUri() {
        return Uri.fromFile(mCurrentPhotoFile);
    }
    
    public void action() {
        doTakePhoto();
    }
    
}
