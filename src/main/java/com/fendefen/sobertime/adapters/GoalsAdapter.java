/*
 * Lists an addiction's goals. Each row shows the goal's length in days and how far the current
 * clean time has got toward it, with a bar. The single selected goal is tracked by id in
 * selectedGoalId, which GoalActivity reads when it rebuilds its menu. A tap toggles the selection,
 * redraws every row and asks for the menu to be rebuilt.
 */
package com.fendefen.sobertime.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.GoalActivity;
import com.fendefen.sobertime.R;
import com.fendefen.sobertime.helpers.ProgressCalculator;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;

/**
 * GoalActivity's list: a row per goal with its days and progress. Tapping a row selects it (again,
 * unselects it), and the screen's menu follows.
 */
public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.GoalHolder> {

    /**
     * An empty string means no goal is selected. Tracking by id keeps the selection on the same
     * goal even if its position in the list changes.
     */
    public String selectedGoalId = "";

    private GoalActivity activity;
    private Addiction addiction;
    private ProgressCalculator progressCalculator = new ProgressCalculator();

    static class GoalHolder extends RecyclerView.ViewHolder {
        TextView name = itemView.findViewById(R.id.tvGoalName);
        TextView progress = itemView.findViewById(R.id.tvGoalProgress);
        ProgressBar bar = itemView.findViewById(R.id.pbGoal);

        GoalHolder(View view) {
            super(view);
        }
    }

    public GoalsAdapter(GoalActivity activity, Addiction addiction) {
        this.activity = activity;
        this.addiction = addiction;
    }

    @Override
    public GoalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_goal, parent, false));
    }

    @Override
    public void onBindViewHolder(GoalHolder holder, int position) {
        Goal goal = addiction.goals.get(position);
        // Worked out again each time a row is bound, so progress is current as of that row's last
        // draw.
        long soberSeconds = progressCalculator.getSoberSeconds(addiction);
        double percent = progressCalculator.round(progressCalculator.getGoalProgress(goal, soberSeconds));

        holder.name.setText(goal.name);
        holder.progress.setText(progressCalculator.round(progressCalculator.toDays(goal.duration)) + " " + activity.getString(R.string.counterDays) + " · " + percent + "%");
        // The cast drops the fraction, so 42.7 percent fills the bar to 42.
        holder.bar.setProgress((int) percent);
        // A translucent green fill marks the selected row; other rows must be reset to transparent
        // because holders are reused.
        holder.itemView.setBackgroundColor(goal.id.equals(selectedGoalId) ? Color.argb(64, 46, 125, 50) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(view -> {
            // Tapping the selected goal again clears the selection; tapping any other goal moves
            // it there.
            selectedGoalId = goal.id.equals(selectedGoalId) ? "" : goal.id;
            // Every row is redrawn because the previously selected row, wherever it is, must lose
            // its highlight too.
            notifyDataSetChanged();
            // Makes the activity rebuild its options menu, so the actions that depend on a
            // selected goal appear or go away.
            activity.invalidateOptionsMenu();
        });
    }

    @Override
    public int getItemCount() {
        return addiction.goals.size();
    }
}
