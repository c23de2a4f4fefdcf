/*
 * Shows full-size an image held as a Base64 string in the application object. The string must be
 * stored in MitraApplication before this activity starts.
 */
package in.renvalix.hrmobileapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

public class ViewImageActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view_image);
        MitraApplication application = (MitraApplication) getApplicationContext();
        ImageView imageView = findViewById(R.id.uploadedImage);
        String encodedImage = application.getImageForDisplay();
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a supported image, and the view then
        // shows nothing.
        Bitmap bitImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imageView.setImageBitmap(bitImage);
    }
}
