/*
 * Shows an info screen in a window without a title: a web page chosen by platform, a close button
 * that finishes the activity, and a footer with the version name, the display density name and the
 * device class. Lifecycle calls are forwarded to App after the superclass call.
 */
package nl.galrelor;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import nl.galrelor.constants.AppConstants;
import nl.galrelor.library.App;

public class InfoDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.sharedInstance().activityOnCreate(this);

        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_info);

        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Load URL
        WebView webView = (WebView) findViewById(R.id.infoWebView);
        // App's platform check picks which of two info URLs from AppConstants is loaded.
        if (App.sharedInstance().isBlackBerry()) {
            webView.loadUrl(AppConstants.AppConstants_appInfoUrlBlackberry);			
        } else {
            webView.loadUrl(AppConstants.AppConstants_appInfoUrlAndroid);
        }

        // Versienummer
        String version = "";
        // If the package lookup fails, version stays empty and the footer is still shown.
        try {
            version = this.getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView lblFooter = (TextView) findViewById(R.id.textViewInfoFooter);
        // The device class reads Tablet or Phone from App.isTablet().
        lblFooter.setText("Copyright Sample Media B.V.\nversie " + version + " (" + App.sharedInstance().getDisplayDensityName() + " - " + (App.sharedInstance().isTablet() ? "Tablet" : "Phone") + ")");        								
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.sharedInstance().activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.sharedInstance().activityOnPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.sharedInstance().activityOnDestroy(this);
    }
}
