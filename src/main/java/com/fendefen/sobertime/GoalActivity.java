package com.fendefen.sobertime;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.adapters.GoalsAdapter;
import com.fendefen.sobertime.data.AddictionRepository;
import com.fendefen.sobertime.helpers.AnalyticsTracker;
import com.fendefen.sobertime.helpers.BackgroundHelper;
import com.fendefen.sobertime.helpers.HelpDialog;
import com.fendefen.sobertime.helpers.ProgressCalculator;
import com.fendefen.sobertime.helpers.ShareHelper;
import com.fendefen.sobertime.helpers.ThemeHelper;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;

import java.util.List;

/**
 * Activity to allow user to modify goals
 */
public class GoalActivity extends AppCompatActivity {

    //<editor-fold desc="Properties">
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AnalyticsTracker analyticsTracker;
    private GoalsAdapter goalsAdapter;

    AddictionRepository addictions;
    Addiction addiction;

    private ProgressCalculator progressCalculator;
    //</editor-fold>

    //<editor-fold desc="Inititalization">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //<editor-fold desc="Base view setup">
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        //</editor-fold>

        //<editor-fold desc="Object & property setup">
        addictions = new AddictionRepository(this);
        Bundle b = getIntent().getExtras();
        String adcID = (String) b.get("adcID");
        addiction = addictions.getAddiction(adcID);
        //</editor-fold>

        if (addiction != null) {

            //<editor-fold desc="Property & view setup">
            String goalToShare = (String) b.get("goalToShare");

            setContentView(R.layout.activity_goal);

            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Set up the support action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.goals));

            analyticsTracker = new AnalyticsTracker(this, "GoalActivity");
            //</editor-fold>

            //<editor-fold desc="List setup">
            recyclerView = findViewById(R.id.rvGoals);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            refreshGoals();
            //</editor-fold>

            //<editor-fold desc="Share">
            if (goalToShare != null) {

                if (addiction != null) {
                    for (int c = 0; c < addiction.goals.size(); c++) {
                        Goal currentGoal = addiction.goals.get(c);

                        if (currentGoal.id.equals(goalToShare)) {
                            shareGoalNotification(currentGoal);
                            break;
                        }
                    }
                }
            }
            //</editor-fold>
        } else {
            String errorMessage = "Provided ID:" + adcID + ";Available IDs:";

            List<Addiction> allAddictions = addictions.getAddictions();

            for (Addiction addiction : allAddictions) {
                if (addiction != null)
                    errorMessage += addiction.id + ";";
                else
                    errorMessage += "nulladdiction;";
            }

            analyticsTracker = new AnalyticsTracker(this, "GoalActivity");
            analyticsTracker.logEvent("GoalActivityADCNull", errorMessage);
        }
        //</editor-fold>

        //<editor-fold desc="Set background">
        BackgroundHelper.setBackground(this, R.drawable.bg_mountain_road, 40.0);
        //</editor-fold>
    }

    final void refreshGoals() {
        progressCalculator = new ProgressCalculator();

        if (addiction.goals == null || addiction.goals.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.tvNoGoals).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            findViewById(R.id.tvNoGoals).setVisibility(View.GONE);

            goalsAdapter = new GoalsAdapter(GoalActivity.this, addiction);
            recyclerView.setAdapter(goalsAdapter);
        }
        invalidateOptionsMenu();
    }

    //</editor-fold>

    //<editor-fold desc="Options Menu">
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.goal, menu);

        boolean isItemSelected = goalsAdapter != null && goalsAdapter.selectedGoalId != null && !goalsAdapter.selectedGoalId.equals("");

        for (int c = 0; c < menu.size(); c++) {
            MenuItem currentItem = menu.getItem(c);

            int itemId = currentItem.getItemId();

            if (itemId == android.R.id.home) {
                super.onBackPressed();
            } else if (itemId == R.id.action_edit || itemId == R.id.action_delete || itemId == R.id.action_share) {
                currentItem.setVisible(isItemSelected);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_new) {

            showNewGoalDialog("");

        } else if (id == R.id.action_help) {
            new HelpDialog(GoalActivity.this, R.layout.help_goal)
                    .show();
        } else if (id == R.id.action_delete) {

            if (goalsAdapter.selectedGoalId != null && !goalsAdapter.selectedGoalId.equals("")) {
                confirmDelete(goalsAdapter.selectedGoalId);
            }

        } else if (id == R.id.action_edit) {

            if (goalsAdapter.selectedGoalId != null && !goalsAdapter.selectedGoalId.equals("")) {

                showEditGoalDialog(goalsAdapter.selectedGoalId);
            }

        } else if (id == R.id.action_share) {

            if (goalsAdapter.selectedGoalId != null && !goalsAdapter.selectedGoalId.equals("")) {
                shareGoalRow(addictions.getGoal(goalsAdapter.selectedGoalId));
            }
        }

        return super.onOptionsItemSelected(item);
    }
    //</editor-fold>

    //<editor-fold desc="Delete Goal">
    private void confirmDelete(String goalID) {
        Goal currentGoal = addictions.getGoal(goalID);

        AlertDialog.Builder builder = new AlertDialog.Builder(GoalActivity.this);

        builder.setTitle(getString(R.string.Confirm));
        builder.setMessage(getString(R.string.areYouSureYouWantToRemove) + currentGoal.name + "?");

        builder.setPositiveButton(R.string.Yes, new DeleteGoalListener(this, goalID));

        builder.setNegativeButton(R.string.No, new DeleteGoalCancelListener(this));

        AlertDialog alert = builder.create();

        alert.show();

    }
    //</editor-fold>

    //<editor-fold desc="Add & Edit Goal">
    private void showNewGoalDialog(String previousAddictionName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(GoalActivity.this);
        builder.setTitle(getString(R.string.newGoal));

        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_edit_goal, null);

        final EditText etName = view.findViewById(R.id.etGoalName);
        final EditText etSobertime = view.findViewById(R.id.etGoalValue);

        etName.setText(previousAddictionName);

        builder.setView(view);

        builder.setPositiveButton(R.string.OK, new NewGoalListener(this, etName, etSobertime));

        builder.setNegativeButton(R.string.Cancel, new NewGoalCancelListener(this));

        AlertDialog alert = builder.create();

        alert.show();

    }

    public void showEditGoalDialog(String goalID) {
        final Goal currentGoal = addictions.getGoal(goalID);

        double sobertime = currentGoal.duration;
        sobertime = sobertime / 60 / 60 / 24;
        // Round to four decimal places
        sobertime = Math.round(sobertime * 10000.0) / 10000.0;
        final String cDays = "" + sobertime;

        AlertDialog.Builder builder = new AlertDialog.Builder(GoalActivity.this);

        builder.setTitle("Editing " + currentGoal.name);

        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_edit_goal, null);

        final EditText etName = view.findViewById(R.id.etGoalName);
        final EditText etSobertime = view.findViewById(R.id.etGoalValue);

        etName.setText(currentGoal.name);
        etSobertime.setText(cDays);

        builder.setView(view);

        builder.setPositiveButton(R.string.OK, new EditGoalListener(this, etName, etSobertime, currentGoal));

        builder.setNegativeButton(R.string.Cancel, new EditGoalCancelListener(this));

        AlertDialog alert = builder.create();

        alert.show();
    }
    //</editor-fold>

    //<editor-fold desc="Share Goal">
    public void shareGoalRow(Goal goal) {
        shareGoal(goal);
        analyticsTracker.logEvent("GoalShare", "Row");
    }

    private void shareGoal(Goal goal) {
        long sobertime = progressCalculator.getSoberSeconds(addiction);
        int goalDays = (int) progressCalculator.round(progressCalculator.toDays(goal.duration));

        String days = "";
        if (goalDays > 1) days = " (" + goalDays + " days)";
        else if (goalDays == 1) days = " (" + goalDays + " day)";

        String reachedText = "";
        String intentTitle = "";
        if (progressCalculator.isGoalReached(goal, sobertime)) {
            reachedText = "I just completed my goal, " + goal.name + days + ", in Sober Time! ";
            intentTitle = "Share your goal";
        } else {
            reachedText = "I have reached " + progressCalculator.round(progressCalculator.getGoalProgress(goal, sobertime)) + "% of my goal, " + goal.name + days + ", in Sober Time!";
            intentTitle = "Share your goal's progress";
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sober Time goal");
        emailIntent.putExtra(Intent.EXTRA_TEXT, reachedText +
                "- " + ShareHelper.getShareLink(GoalActivity.this));

        startActivity(Intent.createChooser(emailIntent, intentTitle));
    }

    public void shareGoalNotification(Goal goal) {
        shareGoal(goal);

        analyticsTracker.logEvent("GoalShare", "Notification");
    }
    //</editor-fold>
}
