/*
 * Shows a full-screen ad page. onCreate fills texts and images from AdManager.currentAd when one
 * is set, picks the phone number, records the ad as shown and wires the close, click and call
 * listeners. A call goes through callPhone, which places it directly when CALL_PHONE is held and
 * otherwise opens the dialer. onRequestPermissionsResult routes the permission answer into those
 * same two methods.
 */
package com.fendefen.sobertime;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fendefen.sobertime.helpers.AdManager;
import com.fendefen.sobertime.helpers.ThemeHelper;

public class WebAdActivity extends AppCompatActivity {
    /**
     * Request code for CALL_PHONE. onRequestPermissionsResult matches the same value.
     */
    private final int callPermissionCode = 176;
    /**
     * Read by both call paths; onCreate sets it from the current ad or a fixed fallback number.
     */
    private String phoneNumber = "";

    final void callPhone() {
        // Uri.fromParts builds a tel: URI with the number as its opaque part, encoding any
        // characters that need it.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        // Any result other than granted opens the dialer instead, which needs no permission and
        // leaves the user to press call.
        switch (permission) {
            case PackageManager.PERMISSION_GRANTED:
                startActivity(callIntent);
                break;

            default:
                dialPhone();
                break;
        }
    }

    private void dialPhone() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        startActivity(callIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title removal and full-screen flags come before super.onCreate and setContentView,
        // since window features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_ad);

        FrameLayout flClose = findViewById(R.id.flClose);
        flClose.setOnClickListener(new WebAdCloseClickListener(this));
        FrameLayout flClick = findViewById(R.id.flClick);
        flClick.setOnClickListener(new WebAdClickListener(this));

        TextView tvHeading = findViewById(R.id.tvHeading);
        TextView tvButtonMessage = findViewById(R.id.tvButtonMessage);
        TextView tvButtonText = findViewById(R.id.tvButtonText);
        TextView tvDescription = findViewById(R.id.tvDescription);
        TextView tvFooter = findViewById(R.id.tvFooter);
        TextView tvSponsored = findViewById(R.id.tvSponsored);

        // Without a current ad the layout keeps its own texts and images.
        if (AdManager.currentAd != null) {
            tvHeading.setText(AdManager.currentAd.content.heading);
            tvButtonMessage.setText(AdManager.currentAd.content.buttonMessage);
            tvButtonText.setText(AdManager.currentAd.content.buttonText);
            tvDescription.setText(AdManager.currentAd.content.description);
            tvFooter.setText(AdManager.currentAd.content.footer);
            tvSponsored.setText(AdManager.currentAd.sponsoredText);

            ImageView ivBackground = findViewById(R.id.ivBackground);
            ImageView ivLogo = findViewById(R.id.ivLogo);
            ImageView ivButtonImage = findViewById(R.id.ivButtonImage);

            Glide.with(this).load(AdManager.currentAd.content.backgroundUrl).into(ivBackground);
            Glide.with(this).load(AdManager.currentAd.content.logoUrl).into(ivLogo);
            Glide.with(this).load(AdManager.currentAd.content.buttonImageUrl).into(ivButtonImage);
        }

        if (AdManager.currentAd != null) {
            phoneNumber = AdManager.currentAd.phoneNumber;
        } else {
            phoneNumber = "5555550100";
        }

        View btnCall = findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new WebAdCallClickListener(this));

        if (AdManager.currentAd != null) {
            // The ad is marked shown by its content id only after its content is bound; without an
            // ad nothing is recorded.
            AdManager.markAdShown(AdManager.currentAd.content.id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case callPermissionCode:
                // An empty result array, as when the request is interrupted, counts as a refusal
                // and falls back to dialing; on a grant, callPhone checks the permission again
                // before calling.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                } else {
                    dialPhone();
                }
                break;
        }
    }
}
