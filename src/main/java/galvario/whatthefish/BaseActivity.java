/*
 * Base activity that gives subclasses preference readers and writers, one Utils helper per
 * activity carrying the build's ad flag, and a way to store a bitmap in the gallery and get its
 * Uri.
 */
package galvario.whatthefish;

import galvario.generalutils.Utils;
import galvario.generalutils.pref.ReadPref;
import galvario.generalutils.pref.SavePref;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;

public class BaseActivity extends AppCompatActivity {

    Utils utils;

    /**
     * Each call builds a new ReadPref bound to this activity; nothing is cached.
     */
    public ReadPref getReadPref(){
        return new ReadPref(this);
    }

    public SavePref getSavePref(){
        return new SavePref(this);
    }

    /**
     * Utils is created on the first call only and kept in the field, so the ad flag is applied
     * once per activity instance.
     */
    public Utils getUtils(){
        if(utils == null){
            utils = new Utils(this);
            utils.setDisplayAds(BuildConfig.DISPLAY_ADS);
        }
        return utils;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Uri imageUri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            // The image title is the current time in milliseconds; any exception here or in
            // parsing leaves the result null.
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, String.valueOf(System.currentTimeMillis()), null);
            imageUri = Uri.parse(path);
        }catch (Exception e){}
        return imageUri;
    }

    public Context getContext(){
        return this;
    }
}
