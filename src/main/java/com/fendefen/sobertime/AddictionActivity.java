/*
 * Provides the screen for adding a new tracked addiction or editing an existing one. onCreate
 * reads the "isNew" and "isFirst" extras, plus "adcID" when editing, then either builds a default
 * Addiction or loads one from the repository. It fills the controls from that object and attaches
 * click listeners for the clean date, clean time, display mode and heading type. Tapping the done
 * item with a non-empty name runs saveAddiction, which copies the text fields back into the same
 * object. For a new record it also gives it an id, background images and thirteen default goals,
 * then inserts or updates it. Finally it closes the repository, returns the id with an add or edit
 * result code, and finishes.
 */
package com.fendefen.sobertime;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fendefen.sobertime.data.AddictionRepository;
import com.fendefen.sobertime.model.Addiction;
import com.fendefen.sobertime.models.Enums;
import com.fendefen.sobertime.models.Enums.HeadingMode;
import com.fendefen.sobertime.models.Goal;
import com.fendefen.sobertime.models.RequestCodes;
import com.fendefen.sobertime.helpers.AnalyticsTracker;
import com.fendefen.sobertime.helpers.ProgressCalculator;
import com.fendefen.sobertime.helpers.ThemeHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddictionActivity extends AppCompatActivity {

    private Toolbar toolbar;

    private EditText nameEdit;
    private EditText headingEdit;
    private Button cleanDateButton;
    private Button cleanTimeButton;
    private Button headingTypeButton;
    private Button displayModeButton;
    private EditText currencyEdit;
    private EditText spendEdit;

    private AnalyticsTracker tracker;
    private AddictionRepository database;

    private ArrayList<com.fendefen.sobertime.models.Addiction> addictions;
    /**
     * Chooses insert versus update in saveAddiction, and which result code is sent back to the
     * caller.
     */
    private boolean isNew;
    /**
     * Only read for new addictions, where it picks the first-background ids instead of the
     * ordinary ones.
     */
    private boolean isFirst;

    // For a new addiction, return a default addiction. For an existing addiction, retrieve the current one from the database
    Addiction addiction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Load the theme
        ThemeHelper.applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addiction);

        // Get the activity controls
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameEdit = findViewById(R.id.etName);
        headingEdit = findViewById(R.id.etHeading);
        cleanDateButton = findViewById(R.id.btnCleanDate);
        cleanTimeButton = findViewById(R.id.btnCleanTime);
        headingTypeButton = findViewById(R.id.btnHeadingType);
        displayModeButton = findViewById(R.id.btnDisplayMode);
        currencyEdit = findViewById(R.id.etCurrency);
        spendEdit = findViewById(R.id.etSpend);

        // Create a repository instance
        database = new AddictionRepository(this);

        // Pull existing addictions from the database
        addictions = database.getAddictions();

        // Pull the information from the bundle into an addiction object
        Bundle bundle = getIntent().getExtras();
        // getExtras must return a bundle here, or these calls fail. A missing "isNew" key reads as
        // false, which sends the activity down the edit path.
        isNew =  bundle.getBoolean("isNew");
        isFirst = bundle.getBoolean("isFirst");
        if (isNew) {
            getSupportActionBar().setTitle(getString(R.string.addNewAddiction));
            tracker = new AnalyticsTracker(this, "Addiction");

            // Create a default new addiction
            addiction = new Addiction();
            addiction.name = "";
            addiction.displayMode = DisplayMode.Summary;
            addiction.headingType = HeadingMode.GoalHeading;
            addiction.heading = this.getString(R.string.IHaveBeenCleanFor);
            // The default clean moment is the current instant, including its time of day, so both
            // the date and time buttons start at "now".
            addiction.cleanDate = org.joda.time.DateTime.now();
            addiction.currency = "$";
            addiction.dailySpend = 0;
        } else {
            getSupportActionBar().setTitle(getString(R.string.editExistingAddiction));

            // Pull the addiction spell ID from the bundle
            String addictionId = bundle.getString("adcID");

            // Retrieve it from the database and store it as current
            addiction = database.getAddictionForEdit(addictionId);

            tracker = new AnalyticsTracker(this, "AddictionEdit");
        }

        // Set controls
        nameEdit.setText(addiction.name);
        headingEdit.setText(addiction.heading);
        // The double is shown through string concatenation, so a new addiction's 0 appears as
        // "0.0".
        spendEdit.setText("" + addiction.dailySpend);
        currencyEdit.setText(addiction.currency);
        // These four calls turn the addiction's fields into button labels and heading visibility.
        // They need addiction to be set first, which both branches above guarantee.
        updateDisplayMode();
        updateHeadingType();
        updateCleanDate();
        updateCleanTime();

        // Wire up events
        DatePickerHelper dateDialog = new DatePickerHelper(this);
        // The same date and time helper instances stay with their listeners, so every click on a
        // button goes through the one helper built here.
        cleanDateButton.setOnClickListener(new CleanDateClickListener(this, dateDialog));
        TimePickerHelper timeDialog = new TimePickerHelper(this);
        cleanTimeButton.setOnClickListener(new CleanTimeClickListener(this, timeDialog));
        displayModeButton.setOnClickListener(new DisplayModeClickListener(this));
        headingTypeButton.setOnClickListener(new HeadingTypeClickListener(this));
    }

    /**
     * Copies only the day, month and year from the Joda DateTime into a Calendar, then formats
     * them as a long date. The Calendar keeps the current time of day, but the date-only format
     * ignores it.
     */
    final void updateCleanDate() {

        // Calculate the default start date and update the control
        Calendar cal = Calendar.getInstance();
        int day = addiction.cleanDate.dayOfMonth().get();
        int month = addiction.cleanDate.monthOfYear().get();
        int year = addiction.cleanDate.year().get();
        cal.set(Calendar.YEAR, year);
        // Joda months run from 1 to 12 while Calendar months run from 0 to 11. For example, March
        // is 3 in Joda and is stored as Calendar.MONTH 2.
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // The calendar comes from Calendar.getInstance, so this sets the formatter to the device's
        // default zone, matching the one the fields were set in.
        df.setTimeZone(cal.getTimeZone());
        String formattedDate = df.format(cal.getTime());
        cleanDateButton.setText(formattedDate);
    }

    /**
     * Shows the clean time in 24-hour form. For example, hour 9 and minute 5 become "09:05", and
     * hour 21 and minute 30 become "21:30".
     */
    final void updateCleanTime() {

        // Calculate the default start time and update the control
        int hour = addiction.cleanDate.getHourOfDay();
        int minute = addiction.cleanDate.getMinuteOfHour();
        String sH = formatTwoDigits(hour);
        String sM = formatTwoDigits(minute);
        cleanTimeButton.setText(sH + ":" + sM);
    }

    final void updateDisplayMode(){
        // Convert the display mode to a button label
        displayModeButton.setText(Enums.getDisplayModeName(this, addiction.displayMode));
    }

    /**
     * The free-text heading field is shown only for TextHeading. For every other mode it is hidden
     * and takes no layout space.
     */
    final void updateHeadingType() {
       // Convert the heading type to a button label
        headingTypeButton.setText(Enums.getHeadingModeName(this, addiction.headingType));
        if (addiction.headingType == HeadingMode.TextHeading) {
            headingEdit.setVisibility(View.VISIBLE);
        }
        else {
            headingEdit.setVisibility(View.GONE);
        }
    }

    public void saveAddiction() {

        // Get the rest of the data from the UI and store it in the addiction object
        addiction.name = nameEdit.getText().toString();
        // The heading text is read even while the field is hidden, so whatever it last held is
        // saved.
        addiction.heading = headingEdit.getText().toString();
        addiction.currency = currencyEdit.getText().toString();
        String spendEditText = spendEdit.getText().toString();
        try {
            // An empty field leaves dailySpend at its earlier value (0 for a new addiction). Other
            // text that doesn't parse is refused with a message, and nothing is saved.
            addiction.dailySpend = Double.parseDouble(spendEditText);
        }
        catch (Exception e) {
            if (!spendEditText.trim().isEmpty()) {
                Snackbar.make(findViewById(R.id.llRoot), "The daily spend needs to be a number", Snackbar.LENGTH_LONG).show();
                return;
            }
        }

        if (isNew) {
            // A new addiction
            ProgressCalculator backgroundInfo = new ProgressCalculator();
            // The id must exist before the goals are built, because each goal copies it into
            // addictionId.
            addiction.id = java.util.UUID.randomUUID().toString();
            addiction.backgroundOpacity = 35;

            // We're a brand new addiction
            // Set a default background image for new addictions
            if (isFirst) {
                // Stores the resource entry name of the chosen drawable, not its numeric id.
                addiction.backgroundImage = getResources().getResourceEntryName(backgroundInfo.getFirstBackgroundId());
                addiction.secondaryBackgroundImage = getResources().getResourceEntryName(backgroundInfo.getFirstSecondaryBackgroundId());
            }
            else {
                addiction.backgroundImage = getResources().getResourceEntryName(backgroundInfo.getBackgroundId());
                addiction.secondaryBackgroundImage = getResources().getResourceEntryName(backgroundInfo.getSecondaryBackgroundId());
            }

            // Now create some default goals
            addiction.goals = new ArrayList<Goal>();

            // Now populate the addiction with some default goals
            Goal goal = new Goal();
            goal.name = this.getString(R.string.first_five_minutes);
            // Five minutes, written as 300 seconds.
            goal.duration = 5 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = this.getString(R.string.day_one);
            // One day, 86,400 seconds.
            goal.duration = 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = this.getString(R.string.staying_strong);
            goal.duration = 3 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.clean_week);
            goal.duration = 7 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.double_digits);
            goal.duration = 10 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.fifteen_days);
            goal.duration = 15 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.week_three);
            goal.duration = 21 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.sober_month);
            goal.duration = 30 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.going_strong);
            goal.duration = 60 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.ninety_days);
            goal.duration = 90 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.half_a_year);
            goal.duration = 180 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.almost_there);
            goal.duration = 270 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            goal = new Goal();
            goal.name = getString(R.string.sober_year);
            goal.duration = 365 * 24 * 60 * 60;
            goal.addictionId = addiction.id;
            goal.id = java.util.UUID.randomUUID().toString();
            addiction.goals.add(goal);

            // Start with no milestones
            addiction.milestones = new ArrayList<>();

            // We're active
            addiction.isActive = true;

            // Store the new addiction
            database.insertAddiction(addiction);

        } else {

            // Update an existing addiction
            database.updateAddiction(addiction);
        }
        // The repository is closed after the write. The activity finishes right after, so it isn't
        // used again; onDestroy closes it when the screen is left without saving.
        database.close();

        // Tell the caller we're done
        Intent returnIntent = new Intent();
        // The id is sent back under the same "adcID" key that onCreate reads for edits. For a new
        // addiction it is the UUID created above.
        Bundle bundle = new Bundle();
        bundle.putSerializable("adcID", addiction.id);
        returnIntent.putExtras(bundle);
        // The request-code constants are passed as the result code, so the caller can tell an add
        // from an edit by resultCode.
        if(isNew)
            setResult(RequestCodes.ADD_ADDICTION,returnIntent);
        else
            setResult(RequestCodes.EDIT_ADDICTION, returnIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_addiction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            // Only a fully empty name is refused. A name made only of spaces passes this check and
            // is saved.
            if (nameEdit != null && nameEdit.getText() != null && !nameEdit.getText().toString().equals("")) {
                saveAddiction();
            }
            else {
                Snackbar.make(findViewById(R.id.llRoot), "You need to name the addiction you're tracking", Snackbar.LENGTH_LONG).show();
            }
        }

        // The done item also falls through to the superclass handler after saving or showing the
        // message.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closing again after a save does nothing.
        database.close();
        super.onDestroy();
    }

    /*
        Private functions
     */

    private String formatTwoDigits(int val) {
        // Pads single digits with a leading zero. For example, 7 becomes "07", while 42 stays
        // "42".
        String result = "";
        if (val < 10)
            result = "0" + val;
        else
            result = "" + val;
        return result;
    }
}
