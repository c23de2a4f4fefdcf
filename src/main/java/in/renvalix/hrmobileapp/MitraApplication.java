/*
 * Application subclass holding one string, imageForDisplay, in memory only, for the process's
 * lifetime.
 */
package in.renvalix.hrmobileapp;

import android.app.Application;

public class MitraApplication extends Application{
    private String imageForDisplay;
    public String getImageForDisplay() {
        return imageForDisplay;
    }

    public void setImageForDisplay(String imageForDisplay) {
        this.imageForDisplay = imageForDisplay;
    }
}
