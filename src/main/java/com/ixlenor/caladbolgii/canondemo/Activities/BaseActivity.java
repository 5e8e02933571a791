package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import com.ixlenor.caladbolgii.canondemo.CanonApplication;
import com.ixlenor.caladbolgii.canondemo.Network.RequestManager;
import com.ixlenor.caladbolgii.canondemo.Utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What every screen of the app shares: its request manager, the signed-in state and user read from
 * the preferences, and the photo helpers of the screens that take or pick pictures.
 */
public class BaseActivity extends AppCompatActivity {

    public RequestManager requestManager;
    public Integer userID;
    Context context;
    Activity act;
    Activity actv;
    boolean signIn;
    CanonApplication canonApplication;

    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        act = this;
        actv = this;
        canonApplication = (CanonApplication) getApplication();
        requestManager = new RequestManager(this);
        userID = PrefUtils.getIntPreference(this, "user_id", 0);
        signIn = PrefUtils.getBooleanPreference(this, "sign_in", false);
    }

    void startRegular(Class<?> activity) {
        startActivity(new Intent(getApplicationContext(), activity));
    }

    /**
     * Opens the screen as the only one left in the task.
     */
    void startClearStack(Class<?> activity) {
        Intent intent = new Intent(getApplicationContext(), activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The file the camera writes the next photo to. A capture asks for it twice (once to note its
     * path, once for the camera's Uri), so the same file is returned until a photo has been written to it.
     */
    File createImageFile() throws IOException {
        if (imageFile == null || imageFile.length() > 0) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                throw new IOException("No storage for pictures");
            }
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            imageFile = new File(dir, "IMG_" + timeStamp + ".jpg");
            for (int i = 1; imageFile.exists() && imageFile.length() > 0; i++) {
                imageFile = new File(dir, "IMG_" + timeStamp + "_" + i + ".jpg");
            }
            imageFile.createNewFile();
        }
        return imageFile;
    }

    /**
     * The file behind a picked picture's Uri: the file itself, the media store's file, or else a copy
     * of the picture's content in the cache.
     */
    String getFilePath(Context context, Uri uri) throws IOException {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0 && cursor.getString(column) != null && new File(cursor.getString(column)).exists()) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception ignored) {
            // not a media store Uri: its content is copied below
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File copy = File.createTempFile("picked", ".jpg", context.getCacheDir());
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(copy);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return copy.getAbsolutePath();
    }

    /**
     * Turns a photo upright according to its EXIF orientation.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
