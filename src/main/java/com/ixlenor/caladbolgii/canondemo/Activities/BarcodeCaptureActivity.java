/*
 * Takes one photo with the camera app and reads a code from it. onCreate asks
 * BaseActivity.createImageFile for the target file, keeps its path and hands the camera a
 * FileProvider Uri for that file. onSaveInstanceState keeps the path, so onActivityResult still
 * finds the photo if the activity was recreated while the camera was in front. onActivityResult
 * reads the code through decode, sets the result and deletes the file.
 */
package com.ixlenor.caladbolgii.canondemo.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a barcode or QR code: the camera app takes a picture, and the code in it is decoded. The
 * caller gets CommonStatusCodes.SUCCESS with a Barcode in the "Barcode" extra, or no data when the
 * capture was cancelled or the picture holds no code.
 */
public class BarcodeCaptureActivity extends BaseActivity {

    /**
     * Request code that ties the camera's answer to this screen in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1888;
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity only gets its photo path back; the camera is not launched again,
        // because the first capture's result is still due.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photo");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photo = createImageFile();
            photoPath = photo.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "com.ixlenor.CanonAGM.provider", photo));
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        } catch (IOException e) {
            Log.e("BarcodeCapture", e.toString());
            // No result is set here, so the caller sees the default RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photo", photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAMERA_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only a capture that the camera reports as RESULT_OK is decoded; a cancelled one gives
        // null and the result with no data.
        String value = resultCode == Activity.RESULT_OK ? decode(photoPath) : null;
        if (value != null) {
            Barcode barcode = new Barcode();
            barcode.displayValue = value;
            barcode.rawValue = value;
            Intent result = new Intent();
            result.putExtra("Barcode", barcode);
            setResult(CommonStatusCodes.SUCCESS, result);
        } else {
            setResult(CommonStatusCodes.SUCCESS);
        }
        // The photo is deleted whether a code was found or not.
        new File(photoPath).delete();
        finish();
    }

    /**
     * The text of the barcode or QR code in the picture, or null when there is none.
     */
    static String decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large camera pictures are read at a fraction of their size, at most 2048 px a side.
        options.inSampleSize = 1;
        // Doubles the sample size while the longer side, after integer division, is still above
        // 2048: for a 4000x3000 photo 4000 > 2048 gives 2, then 4000/2 = 2000 stops the loop, so
        // the photo is read at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // null when the file cannot be read as an image.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB pixels, row by row, with the width as the row stride.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search the image more thoroughly, at the cost of time.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // The pixels become luminance, HybridBinarizer turns that into black and white, and
            // MultiFormatReader tries the formats it supports; when it finds none it throws, which
            // ends in the catch below.
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (Exception e) {
            Log.e("BarcodeCapture", "No code in the picture: " + e);
            return null;
        }
    }
}
