package com.fendefen.sobertime;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.AnalyticsTracker;
import com.fendefen.sobertime.helpers.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Inapp Purchase Activity
 */
public class IAPActivity extends AppCompatActivity implements c.a.a.a.k {

    //<editor-fold desc="Properties & objects that create content">
    private Toolbar toolbar;
    private c.a.a.a.c_2 billingClient;
    private AnalyticsTracker analyticsTracker;
    LinearLayout contentLayout;
    ProgressBar progressBar;

    Button
            bundleButton,
            removeAdsButton,
            widgetButton,
            onlineBackgroundsButton,
            cloudButton;
    private TextView
            bundleTitle,
            bundleDescription,
            removeAdsTitle,
            removeAdsDescription,
            widgetTitle,
            widgetDescription,
            onlineBackgroundsTitle,
            onlineBackgroundsDescription;
    //</editor-fold>

    //<editor-fold desc="Initialization">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyTheme(this);

        //<editor-fold desc="Base view setup">
        setContentView(R.layout.activity_iap);
        //</editor-fold>

        //<editor-fold desc="Object & property setup">
        analyticsTracker = new AnalyticsTracker(this, "IAPActivity");
        EntitlementStore.initialize(this);
        //</editor-fold>

        setupToolbar();
        bindViews();

        startConnection();
    }

    final void startConnection() {
        if (billingClient == null) {

            c.a.a.a.c_2.a_2 builder = new c.a.a.a.c_2.a_2(this);
            builder.a(this);
            billingClient = builder.a();
        }

        if (!billingClient.b()) {
            billingClient.a(new BillingConnectionListener(this));
        } else {
            List<String> skuList = new ArrayList<>();
            skuList.add("com.fendefen.sobertime.bundle");
            skuList.add("com.fendefen.sobertime.removeadvertisement");
            skuList.add("com.fendefen.sobertime.widget");
            skuList.add("com.fendefen.sobertime.onlinebackgrounds");
            skuList.add("com.fendefen.sobertime.cloud");

            billingClient.a("inapp", skuList, new SkuDetailsListener(this));
        }
    }

    final void queryPurchases() {
        if (billingClient.b()) {
            c.a.a.a.j.a_2 result = billingClient.a("inapp");

            if (result.b() == 0) {
                for (c.a.a.a.j purchase : result.a()) {
                    handlePurchase(purchase);
                }

            }
        } else {
            showConnectionError();
        }
    }

    final void showConnectionError() {
        Snackbar.make(findViewById(R.id.activity_iap), R.string.iap_connection_error, Snackbar.LENGTH_LONG)
                .show();
    }
    //</editor-fold>

    //<editor-fold desc="Options menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.iap, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_restore) {
            AlertDialog.Builder restoreDialog = new AlertDialog.Builder(this);
            restoreDialog.setTitle(R.string.restore);
            restoreDialog.setMessage(R.string.iap_restore_dialog);
            restoreDialog.setPositiveButton(R.string.Yes, new RestoreListener(this));
            restoreDialog.setNegativeButton(R.string.No, new RestoreCancelListener(this));
            restoreDialog.setInverseBackgroundForced(true);
            restoreDialog.create().show();
        }
        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Binding views and click listeners">
    private void setupToolbar() {
        //<editor-fold desc="Toolbar setup">
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.iap_title);
        //</editor-fold>
    }

    private void hideButton(Button btn) {
        btn.setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        contentLayout = findViewById(R.id.llIAPContent);
        progressBar = findViewById(R.id.progressBar);

        //<editor-fold desc="Bundle">
        bundleTitle = findViewById(R.id.tvBundleTitle);
        bundleDescription = findViewById(R.id.tvBundleDescription);
        bundleButton = findViewById(R.id.btnBundle);

        bundleButton.setOnClickListener(new BundleClickListener(this));
        //</editor-fold>

        //<editor-fold desc="Remove Ads">
        removeAdsButton = findViewById(R.id.btnRemoveAds);
        removeAdsTitle = findViewById(R.id.tvRemoveAdsTitle);
        removeAdsDescription = findViewById(R.id.tvRemoveAdsDescription);

        removeAdsButton.setOnClickListener(new RemoveAdsClickListener(this));
        //</editor-fold>

        //<editor-fold desc="Widget">
        widgetButton = findViewById(R.id.btnWidget);
        widgetTitle = findViewById(R.id.tvWidgetTitle);
        widgetDescription = findViewById(R.id.tvWidgetDescription);

        widgetButton.setOnClickListener(new WidgetClickListener(this));
        //</editor-fold>

        //<editor-fold desc="Online Backgrounds">
        onlineBackgroundsButton = findViewById(R.id.btnOnlineBackgrounds);
        onlineBackgroundsTitle = findViewById(R.id.tvOnlineBackgroundsTitle);
        onlineBackgroundsDescription = findViewById(R.id.tvOnlineBackgroundsDescription);

        onlineBackgroundsButton.setOnClickListener(new OnlineBackgroundsClickListener(this));
        //</editor-fold>

        //<editor-fold desc="Cloud">
        cloudButton = findViewById(R.id.btnCloud);
        cloudButton.setOnClickListener(new CloudClickListener(this));
        //</editor-fold>

        //<editor-fold desc="Set button text based on purchase status">
        if (EntitlementStore.hasBundle())
            markPurchased(bundleButton);
        if (EntitlementStore.hasRemoveAds())
            markPurchased(removeAdsButton);
        if (EntitlementStore.hasWidget())
            markPurchased(widgetButton);
        if (EntitlementStore.hasOnlineBackgrounds())
            markPurchased(onlineBackgroundsButton);
        if (EntitlementStore.hasCloud())
            markPurchased(cloudButton);
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Purchasing and saving purchase">
    @Override
    public void a(int responseCode, List<c.a.a.a.j> purchases) {
        if (responseCode == 0 && purchases != null) {
            for (c.a.a.a.j purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    void launchPurchase(String sku) {
        c.a.a.a.i.a_2 flow = new c.a.a.a.i.a_2();
        flow.a(sku);
        flow.b("inapp");
        billingClient.a(this, flow.a());
    }

    private void handlePurchase(c.a.a.a.j purchase) {
        if (purchase.e().equals("com.fendefen.sobertime.bundle")) {
            EntitlementStore.grantBundle();
            markPurchased(bundleButton);

        } else if (purchase.e().equals("com.fendefen.sobertime.removeadvertisement")) {
            EntitlementStore.grantRemoveAds();
            markPurchased(removeAdsButton);

        } else if (purchase.e().equals("com.fendefen.sobertime.widget")) {
            EntitlementStore.grantWidget();
            markPurchased(widgetButton);

            Intent update = new Intent(IAPActivity.this, WidgetProvider.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            int[] widgetIds = AppWidgetManager.getInstance(getApplication())
                    .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

            sendBroadcast(update);
        } else if (purchase.e().equals("com.fendefen.sobertime.onlinebackgrounds")) {
            EntitlementStore.grantOnlineBackgrounds();
            markPurchased(onlineBackgroundsButton);

        } else if (purchase.e().equals("com.fendefen.sobertime.cloud")) {
            EntitlementStore.grantCloud();
            markPurchased(cloudButton);

        }
    }
    //</editor-fold>

    //<editor-fold desc="Changing UI based on action taken">
    private void markPurchased(Button btn) {
        btn.setEnabled(false);
        btn.setText(R.string.purchased);
    }

    void enableButton(Button btn, String buttonText) {
        btn.setEnabled(true);
        btn.setText(buttonText);
    }
    //</editor-fold>
}
