/*
 * Shows the about screen: a title bar whose back button acts like system back, the app name with a
 * fixed version string, and an email row that opens a mail composer. A hidden double tap on the
 * logo builds a text block of build and device identifiers and shows it in a dialog that can
 * dismiss it or copy it to the clipboard. The logo's touch listener passes every event to a
 * GestureDetector created in onCreate.
 */
package com.brinelin.gosticker.main.settings;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.whatsapp.sticker.keyboard.R;
import com.xl.thunder.common.app.AppInfo;
import com.xl.thunder.common.util.DeviceUtils;
import com.xl.thunder.commonui.widget.NavigationTitleBar;

public class AboutActivity extends AppCompatActivity {
    
    private TextView versionText = null;
    private NavigationTitleBar titleBar = null;
    private GestureDetector gestureDetector;
    
    /**
     * Opens the screen from the given context without adding any intent flags.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.titleBar = findViewById(R.id.secondary_header);
        this.versionText = findViewById(R.id.tv_app_name_version);
        this.titleBar.setTitle(R.string.about_title);
        this.titleBar.setOnBackClick(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        // Example result: the name resource followed by " V1.3.13000". The version is a fixed
        // string, not read from the package.
        this.versionText.setText(getString(R.string.name) + " V" + "1.3.13000");
        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Double tap on the logo shows build and device information.
            @Override
            public final boolean onDoubleTap(MotionEvent motionEvent) {
                // afChannel stays empty if the metadata is missing or reading it throws, and a missing
                // key gives null. Either way the AFChannel line is left out.
                String afChannel = "";
                try {
                    Bundle metaData = DeviceUtils.getMetaData(AboutActivity.this);
                    if (metaData != null) {
                        afChannel = metaData.getString("AF_PRE_INSTALL_NAME");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Each entry starts with "\r\n", so the message opens with an empty line and puts
                // each key on its own line.
                StringBuilder sb = new StringBuilder();
                sb.append("\r\nHubbleDeviceGUID: ");
                sb.append(AppInfo.getDeviceGuid(AboutActivity.this));
                sb.append("\r\nIMEI: ");
                sb.append(AppInfo.getImei(AboutActivity.this));
                sb.append("\r\nWifiMac: ");
                sb.append(DeviceUtils.getWifiMac(AboutActivity.this));
                sb.append("\r\nChannel: ");
                sb.append(AppInfo.getChannel());
                if (!TextUtils.isEmpty(afChannel)) {
                    sb.append("\r\nAFChannel: ");
                    sb.append(afChannel);
                }
                sb.append("\r\nProductId: ");
                sb.append(AppInfo.getProductId());
                sb.append("\r\nPackageName: ");
                sb.append(AppInfo.getPackageName());
                sb.append("\r\nVersionCode: ");
                // Version code and flavor are fixed text here, not values read at runtime.
                sb.append("13000 (release)");
                sb.append("\r\nFlavor: ");
                sb.append("stableBase");
                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setTitle("ApplicationInformation");
                builder.setMessage(sb.toString());
                builder.setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // The negative button is used for Copy. It dismisses the dialog first, then puts
                // the same text on the clipboard.
                builder.setNegativeButton(" Copy ", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The application context is used for the clipboard service so the call
                        // does not depend on the dialog.
                        Context applicationContext = getApplicationContext();
                        String text = sb.toString();
                        ClipboardManager clipboardManager = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // getSystemService may return null, in which case nothing is copied.
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText("", text));
                        }
                    }
                });
                // Any exception while showing the dialog is printed, and the double tap is still
                // reported as handled.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        findViewById(R.id.app_logo).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event must reach the detector, including the first down, or it cannot
                // recognise a double tap.
                gestureDetector.onTouchEvent(motionEvent);
                // Returning true for all events, down included, keeps the following events coming
                // to this listener.
                return true;
            }
        });
        TextView textView = findViewById(R.id.btn_email);
        // fromHtml renders the markup in the email string, so the row can show styled text.
        textView.setText(Html.fromHtml(getString(R.string.about_email)));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                String[] addresses = {getResources().getString(R.string.about_email_url)};
                // ACTION_SENDTO with a bare mailto: URI matches only email apps; the address goes
                // in EXTRA_EMAIL.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_email_feedback_title));
                // Without a matching app the tap does nothing, which avoids
                // ActivityNotFoundException from startActivity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
    }
    
}
