/*
 * Configures one home-screen widget. onCreate refreshes all widgets and loads addictions and
 * unlock status. It then shows a locked panel, a no-addictions panel or the settings form, which
 * is prefilled from the WidgetSettings stored for the widget id in the launching intent, or from
 * defaults when none are stored. saveWidget, run through the done listener, turns spinner
 * positions and switches back into a WidgetSettings, inserts or updates it, refreshes the widgets,
 * stores the service preference and returns RESULT_OK with the widget id. It relies on addictions,
 * widgetSettings and isNewWidget having been set by onCreate's form branch.
 */
package com.fendefen.sobertime;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fendefen.sobertime.data.AddictionRepository;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Enums;
import com.fendefen.sobertime.models.SpinnerItem;
import com.fendefen.sobertime.models.WidgetSettings;
import com.fendefen.sobertime.helpers.HelpDialog;
import com.fendefen.sobertime.helpers.ThemeHelper;
import com.fendefen.sobertime.helpers.UnlockStatus;

import java.util.ArrayList;

public class WidgetConfigurationActivity extends AppCompatActivity {
    private Spinner addictionSpinner, displayModeSpinner, backgroundSpinner, darknessSpinner, scaleSpinner;
    private Switch serviceSwitch, showNameSwitch;
    ArrayList<Addiction> addictions;
    AddictionRepository repository;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    private WidgetSettings widgetSettings;
    /**
     * onCreate sets this from whether settings already exist for this widget id; saveWidget uses
     * it to choose insert or update.
     */
    private boolean isNewWidget;

    final void saveWidget() {
        // The spinner lists addictions in the same order as this list, so its position indexes the
        // list directly.
        Addiction addiction = addictions.get(addictionSpinner.getSelectedItemPosition());

        WidgetSettings newSettings = new WidgetSettings();
        // The id comes from the settings loaded in onCreate, so the stored row and the returned
        // result name the same widget.
        newSettings.appWidgetId = widgetSettings.appWidgetId;
        newSettings.addictionId = addiction.id;
        // Darkness, scale and background are stored as spinner positions, so reordering those
        // spinners' entries changes what saved values mean.
        newSettings.darkness = darknessSpinner.getSelectedItemPosition();
        newSettings.scale = scaleSpinner.getSelectedItemPosition();

        newSettings.background = backgroundSpinner.getSelectedItemPosition();
        newSettings.showName = showNameSwitch.isChecked();
        // Display mode is stored by parsing the shown label back, so the labels must stay in step
        // with Enums.
        newSettings.displayMode = Enums.parseDisplayMode(this, displayModeSpinner.getSelectedItem().toString());

        if (isNewWidget) {
            repository.insertWidgetSettings(newSettings);
        } else {
            repository.updateWidgetSettings(newSettings);
        }

        updateWidgets();

        // apply() writes asynchronously. On keeps the refresh rate already set (at least 1, every
        // 15 minutes); off is 0, and WidgetProvider.CheckServiceState starts or stops the service.
        preferencesEditor.putInt("widgetRefreshRate", serviceSwitch.isChecked() ? Math.max(1, preferences.getInt("widgetRefreshRate", 0)) : 0);
        preferencesEditor.apply();

        // The widget host expects RESULT_OK carrying EXTRA_APPWIDGET_ID before it keeps a newly
        // placed widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newSettings.appWidgetId);
        setResult(AppCompatActivity.RESULT_OK, resultValue);
        finish();
    }

    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to WidgetProvider with the ids of all its placed widgets,
     * so every instance redraws, not only the one being configured.
     */
    private void updateWidgets() {
        Intent intent = new Intent(this, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        int[] ids = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Existing widgets are refreshed before the layout is even set.
        updateWidgets();

        setContentView(R.layout.activity_widget_configuration);
        addictionSpinner = findViewById(R.id.spnAddiction);
        displayModeSpinner = findViewById(R.id.spnDisplayMode);
        backgroundSpinner = findViewById(R.id.spnBackground);
        darknessSpinner = findViewById(R.id.spnDarkness);
        scaleSpinner = findViewById(R.id.spnScale);
        serviceSwitch = findViewById(R.id.swWidgetService);
        showNameSwitch = findViewById(R.id.swShowName);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button btnDone = findViewById(R.id.btnDone);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is opened here and reused later by saveWidget.
        preferencesEditor = preferences.edit();

        repository = new AddictionRepository(this);
        addictions = repository.getAddictions();

        // Unlock status is loaded only on first need and reused afterwards.
        if (!UnlockStatus.isLoaded()) UnlockStatus.load(this);

        // The checks run in order: being locked wins over having no addictions, and the form
        // appears only when unlocked with at least one addiction.
        if (!UnlockStatus.isUnlocked()) {
            LinearLayout llLocked = findViewById(R.id.llLocked);
            llLocked.setVisibility(View.VISIBLE);
            Button btnUnlock = findViewById(R.id.btnUnlock);
            LinearLayout llConfig = findViewById(R.id.llConfig);
            llConfig.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Sober Time Widget");

            btnUnlock.setOnClickListener(new WidgetUnlockClickListener(this));
        } else if (addictions.size() == 0) {
            LinearLayout llNoAddictions = findViewById(R.id.llNoAddictions);
            llNoAddictions.setVisibility(View.VISIBLE);
            Button btnApp = findViewById(R.id.btnApp);
            LinearLayout llConfig = findViewById(R.id.llConfig);
            llConfig.setVisibility(View.GONE);
            btnDone.setVisibility(View.GONE);
            getSupportActionBar().setTitle("Sober Time Widget");

            btnApp.setOnClickListener(new WidgetOpenAppClickListener(this));
        } else {
            Bundle extras = getIntent().getExtras();
            // Without extras the form stays unfilled and btnDone gets no listener, so saving can
            // never run.
            if (extras != null) {
                // A missing id becomes INVALID_APPWIDGET_ID and is then looked up like any other
                // id.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                widgetSettings = repository.getWidgetSettings(appWidgetId);

                // New widget defaults are the first addiction, scale 0, darkness 2, Summary mode
                // and a hidden name; background keeps whatever WidgetSettings starts with.
                if (widgetSettings == null) {
                    getSupportActionBar().setTitle("New Widget");
                    isNewWidget = true;
                    widgetSettings = new WidgetSettings();
                    widgetSettings.appWidgetId = appWidgetId;
                    widgetSettings.addictionId = addictions.get(0).id;
                    widgetSettings.scale = 0;
                    widgetSettings.darkness = 2;
                    widgetSettings.displayMode = DisplayMode.Summary;
                    widgetSettings.showName = false;
                } else {
                    getSupportActionBar().setTitle("Edit Widget");
                    isNewWidget = false;
                }

                ArrayList<SpinnerItem> spinnerItems = new ArrayList<>();

                for (Addiction a : addictions) {
                    spinnerItems.add(new SpinnerItem(a.name, a.id));
                }

                if (spinnerItems.size() == 0) {
                    spinnerItems.add(new SpinnerItem("", ""));
                }

                // Initializing an ArrayAdapter
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerItems);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                addictionSpinner.setAdapter(adapter);

                // Retrieve addictionId
                int position = 0;
                // If the stored addiction no longer exists, position stays 0 and the first
                // addiction is shown, and saving would then store that one.
                for (int i = 0; i < addictions.size(); i++) {
                    Addiction a = addictions.get(i);
                    if (a.id.equals(widgetSettings.addictionId)) {
                        position = i;
                        break;
                    }
                }

                addictionSpinner.setSelection(position);


                // Retrieve display mode
                String[] displayModes = getResources().getStringArray(R.array.display_modes);
                position = 0;
                for (int i = 0; i < displayModes.length; i++) {
                    String displayMode = displayModes[i];
                    if (displayMode.equals(Enums.getDisplayModeName(this, widgetSettings.displayMode))) {
                        position = i;
                        break;
                    }
                }

                displayModeSpinner.setSelection(position);
                // Stored values are used directly as positions, mirroring how saveWidget reads
                // them back.
                backgroundSpinner.setSelection(widgetSettings.background);

                darknessSpinner.setSelection(widgetSettings.darkness);

                scaleSpinner.setSelection(widgetSettings.scale);

                btnDone.setOnClickListener(new WidgetDoneClickListener(this));

                // The switch starts on when a positive refresh rate is stored.
                serviceSwitch.setChecked(preferences.getInt("widgetRefreshRate", 0) > 0);

                showNameSwitch.setChecked(widgetSettings.showName);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            // The help dialog uses the widget help layout, and the superclass is still called for
            // every item.
            HelpDialog help = new HelpDialog(this, R.layout.help_widget);
            help.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
