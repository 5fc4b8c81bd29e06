/*
 * Start activity: after Cordova's own setup in super.onCreate, it loads launchUrl into the web
 * view.
 */
package net.eqccd.chain;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: Cordova reads res/xml/config.xml, which registers the FileBrowser plug-in.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
