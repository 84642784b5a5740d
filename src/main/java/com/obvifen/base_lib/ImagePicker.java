package com.obvifen.base_lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Started by X3DGameActivity.TakePhoto with the extra "type": "album" picks a picture from the
 * gallery, any other value takes one with the camera. The result goes to the game through
 * ImagePickerHelper.onPickFinish, then this activity closes.
 */
public class ImagePicker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        Log.i("ImagePicker", "type: " + type);
        if ("album".equals(type)) {
            startActivityForResult(ImagePickerHelper.pickIntent(), ImagePickerHelper.PICK_PHOTO);
        } else {
            // Any other type, null included, opens the camera.
            startActivityForResult(ImagePickerHelper.cameraIntent(this), ImagePickerHelper.TAKE_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onPickFinish runs before finish on every result, a cancel included, so the game always
        // gets an answer (an empty path) before this screen closes.
        ImagePickerHelper.onPickFinish(requestCode, resultCode, data);
        finish();
    }
}
