/*
 * Shows one tracked record on screen: its heading, a random motivational quote, an icon and a
 * duration that is refreshed every second. onCreateView sets up preferences, the store and the
 * inflated layout, then bindViews loads the record named by the "adcID" argument, finds all views
 * and starts a Timer. Each tick posts updateValues to the UI thread, and updateValues calls
 * updateGoal, updateSavings and updateVisibility as the record's modes require. bindViews must run
 * after rootView and store are set, because every later view method reads the fields it fills. The
 * timer is stopped in stopTimer, and o() stops it again and unregisters the preference listener.
 */
package com.fendefen.sobertime;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import a.a.a.ab;
import a.a.a.b_2;
import a.a.a.u;
import a.a.a.v;
import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.a.a.b.g_2;
import com.fendefen.sobertime.data.AddictionStore;
import com.fendefen.sobertime.models.Enums.HeadingMode;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AddictionFragment extends Fragment
{
	private GoalHeadingViews goalHeading;

	/**
	 * Stays "" until bindViews reads it from the fragment arguments.
	 */
	String addictionId = "";

	AddictionRecord addiction;
	/**
	 * Holds one helper per fragment, used for default icons, savings, elapsed millis, goal lookup
	 * and goal percent.
	 */
	AddictionStats stats = new AddictionStats();

	TextView bottomLabel;
	TextView yearLabel;
	TextView monthLabel;
	TextView dayLabel;
	TextView hourLabel;
	TextView minuteLabel;
	TextView secondLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// prefs is assigned before anything else because bindViews, hideTalkingSoberButton and o()
		// all read it.
		prefs = PreferenceManager.getDefaultSharedPreferences(b());
		prefsListener = new PreferenceChangeListener(AddictionFragment.this);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		
		// When f() is true, the earlier rootView is returned unchanged and bindViews is not run
		// again. The preference listener above is registered on every call and unregistered in o().
		if (!f())
		{
			// The value of b() is cast to MainActivity because bindViews uses its tracker and
			// quotesByAddiction map; a host of any other type makes this cast throw
			// ClassCastException.
			MainActivity activity = (MainActivity) b();
			
			store = new AddictionStore(activity);

			rootView = inflater.inflate(
					R.layout.addiction_fragment_new, container, false);
			// This must come after store and rootView are assigned, since bindViews reads both.
			bindViews(activity);
		}
		b(true);

		super.onCreateView(inflater, container, savedInstanceState);
		// The view returned by the superclass is ignored; the inflated rootView is what gets
		// shown.
		return rootView;
	}

	public void bindViews(MainActivity activity) {
		// Cancelling first means a second bindViews call does not leave an old timer running next
		// to the new one created below.
		stopTimer();
		addictionId = getArguments().getString("adcID");
		addiction = store.get(addictionId);
		// With no stored record, the method returns before any view is looked up or any timer is
		// started, so quoteView and the other view fields stay null.
		if (addiction == null) {
			activity.tracker.track("ActivityFragmentAddictionNull", addictionId);
			return;
		}

		durationLayout = (LinearLayout) rootView.findViewById(R.id.llDuration);
		bottomLine = (RelativeLayout) rootView.findViewById(R.id.rlBottomLine);

		// get all text views.
		heading = (TextView) rootView.findViewById(R.id.tvHeading);
		quoteView = (TextView) rootView.findViewById(R.id.tvQuote);
		yearValue = (TextView) rootView.findViewById(R.id.tvYearValue);
		monthValue = (TextView) rootView.findViewById(R.id.tvMonthValue);
		dayValue = (TextView) rootView.findViewById(R.id.tvDayValue);
		hourValue = (TextView) rootView.findViewById(R.id.tvHourValue);
		minuteValue = (TextView) rootView.findViewById(R.id.tvMinuteValue);
		secondValue = (TextView) rootView.findViewById(R.id.tvSecondValue);

		yearLabel = (TextView) rootView.findViewById(R.id.tvYearLabel);
		monthLabel = (TextView) rootView.findViewById(R.id.tvMonthLabel);
		dayLabel = (TextView) rootView.findViewById(R.id.tvDayLabel);
		hourLabel = (TextView) rootView.findViewById(R.id.tvHourLabel);
		minuteLabel = (TextView) rootView.findViewById(R.id.tvMinuteLabel);
		secondLabel = (TextView) rootView.findViewById(R.id.tvSecondLabel);
		bottomLabel = (TextView) rootView.findViewById(R.id.tvBottomLabel);
		
		talkingSoberFab = (FloatingActionButton) rootView.findViewById(R.id.fabTalkingSober); 
		// This call must follow the lookup of talkingSoberFab, because hideTalkingSoberButton
		// skips its work while the field is null.
		hideTalkingSoberButton();
		
		goalHeading = new GoalHeadingViews(rootView.findViewById(R.id.goalHeading));
		savingsLayout = (LinearLayout) rootView.findViewById(R.id.savingsHeading);
		savingsValue = (TextView) savingsLayout.findViewById(R.id.tvSavingsValue);

		// Each branch makes one of the three headings visible and hides the other two; a mode
		// outside these three leaves the layout's visibility until updateVisibility runs at the
		// end.
		if (addiction.headingMode == HeadingMode.TextHeading) {
			heading.setText(addiction.headingText);
			heading.setVisibility(View.VISIBLE);
			goalHeading.root.setVisibility(View.GONE);
			savingsLayout.setVisibility(View.GONE);
		} else if (addiction.headingMode == HeadingMode.MoneyHeading) {
			heading.setVisibility(View.GONE);
			goalHeading.root.setVisibility(View.GONE);
			savingsLayout.setVisibility(View.VISIBLE);
			updateSavings();
		} else if (addiction.headingMode == HeadingMode.GoalHeading){
			heading.setVisibility(View.GONE);
			goalHeading.root.setVisibility(View.VISIBLE);
			savingsLayout.setVisibility(View.GONE);

			goalHeading.title.setVisibility(View.GONE);
			goalHeading.subtitle.setGravity(Gravity.CENTER_HORIZONTAL);

			// color the progress bar with the theme's accent color.
			Resources.Theme theme = b().getTheme();
			TypedValue typedValue = new TypedValue();
			// typedValue.data holds the packed color when the attribute resolves to a color value.
			theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
			int color = typedValue.data;
			goalHeading.progressDone.setBackgroundColor(color);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) goalHeading.root.getLayoutParams();
			// The 50 dp margin is converted to pixels for the current screen, e.g. 100 px at
			// density 2.0; the int cast below drops any fraction.
			float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					50, rootView.getResources().getDisplayMetrics());

			params.setMargins((int) margin, 0, (int) margin, 0);
			goalHeading.root.setLayoutParams(params);

			updateGoal();
		}

		// GET THE ARRAY WITH THE MOTIVATIONAL QUOTES...
		String[] motivationArray = c().getStringArray(R.array.motivation);
		int min=0;
		int max=motivationArray.length-1;

		Random rand = new Random();

		// With min 0 this is nextInt(length), a uniform index from 0 to length - 1; the array must
		// not be empty, because nextInt needs a positive bound.
		int index = rand.nextInt((max - min) + 1) + min;    
		//Until this point we have created a random number...

		//SET THE RANDOM QUOTE TO QUOTE TEXTVIEW
		quoteView.setText(motivationArray[index]);

		// Any quote stored earlier under the same id is replaced.
		activity.quotesByAddiction.put(addiction.id, motivationArray[index]);

		final Activity hostActivity = b();
		timer = new Timer();

		// The first run is immediate (delay 0) and later runs come every 1000 ms on the Timer's
		// own thread. Because views may only be changed on the UI thread, each run posts
		// updateValues there.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				hostActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						updateValues();
					}
				});				
			}
		}, 0, 1000);

		// The preference defaults to true, which selects the 90 dp bottom margin; otherwise the 35
		// dp margin is used.
		if (prefs.getBoolean("isActionbarVisible", true))
		{
			raiseQuote();
		}
		else
		{
			lowerQuote();
		}

		loadCleanIcon();
		updateVisibility();
	}

	private void loadCleanIcon() {
		// The record is saved only when at least one icon name was filled with a default.
		boolean isModified = false;
		if (addiction.bottomIconName==null){
			addiction.bottomIconName =  b().getResources().getResourceEntryName(stats.defaultIconId());
			isModified = true;
		}
		if (addiction.cleanIconName == null) {
			addiction.cleanIconName =  b().getResources().getResourceEntryName(stats.cleanIconId());
			isModified = true;
		}
		if (isModified){
			store.save(addiction);
		}

		// applyTo runs after the defaults are filled in, so it sees both icon names.
		stats.applyTo(b(), rootView, addiction);
		d_2 options = new f_2()
		.a(false)
		.b(false)
		.c(true)
		.a();
		if (addiction.cleanIconName!=null){
			// getIdentifier returns 0 when no drawable with that name exists in this package.
			int bottomIconId = c().getIdentifier(addiction.cleanIconName, "drawable", b().getPackageName());
			ImageView bottomIcon = (ImageView) rootView.findViewById(R.id.ivCleanIcon);
			imageLoader = com.a.a.b.g_2.a();
			imageLoader.a("drawable://" + bottomIconId, bottomIcon, options);
		}
	}

	private void updateVisibility() {
		// Every mode except Summary shows a single number in monthValue with its unit in
		// bottomLabel. The labels become INVISIBLE so they keep their space, while the values
		// become GONE and collapse; monthValue and minuteLabel are not touched here.
		if (addiction.displayMode!=DisplayMode.Summary){
			dayLabel.setVisibility(View.INVISIBLE);
			hourLabel.setVisibility(View.INVISIBLE);
			monthLabel.setVisibility(View.INVISIBLE);
			secondLabel.setVisibility(View.INVISIBLE);
			yearLabel.setVisibility(View.INVISIBLE);
			yearValue.setVisibility(View.GONE);
			dayValue.setVisibility(View.GONE);
			hourValue.setVisibility(View.GONE);
			minuteValue.setVisibility(View.GONE);
			secondValue.setVisibility(View.GONE);
			bottomLabel.setVisibility(View.VISIBLE);
			bottomLine.setVisibility(View.GONE);
		}
		durationLayout.setVisibility(View.VISIBLE);	
		// Any heading mode other than Text or Money shows the goal heading; only Text shows the
		// text heading.
		if (addiction.headingMode!=HeadingMode.TextHeading && addiction.headingMode != HeadingMode.MoneyHeading){
			goalHeading.root.setVisibility(View.VISIBLE);
			heading.setVisibility(View.GONE);
		}
		else {
			goalHeading.root.setVisibility(View.GONE);
			heading.setVisibility(addiction.headingMode == HeadingMode.TextHeading ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * This runs once per timer tick. It is only scheduled after bindViews has found a record, so
	 * addiction is set whenever it runs.
	 */
	private void updateValues() {
		/**
		 * Refreshes the heading and the displayed duration.
		 */
		if (!addiction.startText.equals("null"))
		{
			b_2 startTimea = addiction.startDate;
			b_2 endTimea = b_2.j_();

			// The goal or savings heading is recomputed on every tick, before the duration text is
			// written.
			if (addiction.headingMode == HeadingMode.GoalHeading) {
				updateGoal();
			}
			else if (addiction.headingMode == HeadingMode.MoneyHeading) {
				updateSavings();
			}

			// In Summary mode updateVisibility runs again on every tick, before the six fields are
			// written.
			if (addiction.displayMode == DisplayMode.Summary){
				updateVisibility();
				u p = new u(startTimea, endTimea,
						v.b());
				// years, months, days, hours, minutes and seconds of the period
				int yearNum = p.a();
				int mnthNum = p.b();
				int dayNum = p.c();
				int hourNum = p.d();
				int minNum = p.e();
				int secNum = p.f();
				/**
				 * make the values 2 digit, i.e. 1 will become 01
				 */
				String year_text = "" +yearNum; String year=year_text;
				String month_text = "" +mnthNum; String month=month_text;
				String day_text = "" +dayNum; String day=day_text;
				String hour_text = "" +hourNum; String hour=hour_text;
				String min_text = "" +minNum; String min=min_text;
				String sec_text = "" +secNum; String sec=sec_text;

				// Each value with a single character gets a leading zero, so 7 becomes "07" while
				// 12 and 123 are unchanged; -3 already has two characters, so it gets no padding.
				if(year_text.length()<2){year="0"+year_text;}
				if(month_text.length()<2){month="0"+month_text;}
				if(day_text.length()<2){day="0"+day_text;}
				if(hour_text.length()<2){hour="0"+hour_text;}
				if(min_text.length()<2){min="0"+min_text;}
				if(sec_text.length()<2){sec="0"+sec_text;}

				yearValue.setText(year);
				monthValue.setText(month);
				dayValue.setText(day);
				hourValue.setText(hour);
				minuteValue.setText(min);
				secondValue.setText(sec);
			}
			else if (addiction.displayMode == DisplayMode.Since){
				/**
				 * this just concatenates everything to show the date
				 */
				String t = startTimea.f()+" "+startTimea.k_().g()+" "+startTimea.c();
				monthValue.setText(t);
			} else if (addiction.displayMode == DisplayMode.Total_Seconds){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				// The int value from duration.b() is printed as it is, with no padding.
				monthValue.setText(""+seconds);
				bottomLabel.setText(R.string.Seconds);
			} else if (addiction.displayMode == DisplayMode.Total_Minutes){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				// For example, 90 seconds gives 1.5 minutes, shown as "1.50". String.format uses
				// the default locale, so the decimal separator may be a comma.
				double minutes = (seconds / 60.0);
				String formattedMinutes = String.format("%.2f",minutes);
				monthValue.setText(""+formattedMinutes);
				bottomLabel.setText(R.string.Minutes);
			} else if (addiction.displayMode == DisplayMode.Total_Hours){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				String formattedHours = String.format("%.2f",hours);
				monthValue.setText(""+formattedHours);
				bottomLabel.setText(R.string.Hours);
			} else if (addiction.displayMode == DisplayMode.Total_Days){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				// For example, 129600 seconds gives 2160 minutes, then 36 hours, then 1.5 days,
				// shown as "1.50".
				double days = hours / 24.0;
				String formattedDays = String.format("%.2f",days);
				monthValue.setText(""+formattedDays);
				bottomLabel.setText(R.string.Days);
			} else if (addiction.displayMode == DisplayMode.Whole_Days){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				double days = hours / 24.0;
				// The int cast truncates instead of rounding, so 1.99 days shows as 1.
				int wholeDays = (int)days;
				monthValue.setText(""+wholeDays);
				bottomLabel.setText(R.string.Days);
			} else if (addiction.displayMode == DisplayMode.Total_Weeks){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				double days = hours / 24.0;
				double weeks = days / 7.0;
				String formattedWeeks = String.format("%.2f",weeks);
				monthValue.setText(""+formattedWeeks);
				bottomLabel.setText(R.string.Weeks);
			} else if (addiction.displayMode == DisplayMode.Total_Months){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				double days = hours / 24.0;
				// Unlike the other modes, this one multiplies the day count by a fixed factor
				// instead of dividing.
				double months = days * 0.03285420944558521560574948665298;
				String formattedMonths = String.format("%.2f",months);
				monthValue.setText(""+formattedMonths);
				bottomLabel.setText(R.string.Months);
			} else if (addiction.displayMode == DisplayMode.Total_Years){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				double hours = minutes / 60.0;
				double days = hours / 24.0;
				// For example, 730.5 days divided by 365.25 gives "2.00".
				double years = days /  365.25;
				String formattedYears = String.format("%.2f",years);
				monthValue.setText(""+formattedYears);
				bottomLabel.setText(R.string.Years);
			} else if (addiction.displayMode == DisplayMode.Total_Heartbeats){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				// The fixed rate is 75 per minute, so 120 seconds gives 150; the int cast drops
				// any fraction.
				double beats = minutes * 75.0;
				int beats_int = (int)beats;
				monthValue.setText(""+beats_int);
				bottomLabel.setText(R.string.total_heartbeats);
			} else if (addiction.displayMode == DisplayMode.Total_Breaths){
				ab duration = ab.a(startTimea, endTimea);
				int seconds = duration.b();
				double minutes = seconds / 60.0;
				// The fixed rate is 16 per minute, so 90 seconds gives 24.
				double breaths = minutes * 16.0;
				int breaths_int = (int)breaths;
				monthValue.setText(""+breaths_int);
				bottomLabel.setText(R.string.total_breaths);
			}			
		} 
	}

	g_2 imageLoader;
	View rootView;
	TextView heading;
	TextView quoteView;
	TextView yearValue;
	TextView monthValue;
	TextView dayValue;
	TextView hourValue;
	TextView minuteValue;
	TextView secondValue;
	private LinearLayout savingsLayout;
	private TextView savingsValue;
	/**
	 * Created in onCreateView; bindViews reads the record from it and loadCleanIcon writes
	 * filled-in icon names back to it.
	 */
	AddictionStore store;
	/** this layout holds the duration */
	LinearLayout durationLayout;
	RelativeLayout bottomLine;
	
	FloatingActionButton talkingSoberFab;
	
	SharedPreferences prefs;
	SharedPreferences.OnSharedPreferenceChangeListener prefsListener; 
	
	private void updateSavings() {
		// When b() yields null, the method returns and the savings text keeps its previous value.
		if (b() == null)
			return;

		double amount = stats.savings(addiction);

		// The double is appended with its default string form and no rounding, so "$" with 12.5
		// gives "$12.5" and with 10.0 gives "$10.0".
		savingsValue.setText(addiction.currencySymbol + amount);
	}

	private void updateGoal() {
		long millis  = stats.elapsedMillis(addiction);
		// findGoal gets the elapsed millis; a null result selects the completed branch below.
		Goal goal = stats.findGoal(addiction.goals, millis);

		if (goal == null) {
			// all goals are completed
			LinearLayout.LayoutParams paramsDone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100);
			LinearLayout.LayoutParams paramsRest = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0);

			goalHeading.progressDone.setLayoutParams(paramsDone);
			goalHeading.progressRest.setLayoutParams(paramsRest);

			goalHeading.title.setText(R.string.all_goals_completed);
			goalHeading.subtitle.setText("All goals completed");
		}
		else {
			int percent = stats.goalPercent(goal, millis);

			// The two weights always add up to 100, so a percent of 40 gives the done bar 40% of
			// the width and the rest bar 60%.
			LinearLayout.LayoutParams paramsDone = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, percent);
			LinearLayout.LayoutParams paramsRest = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 100 - percent);

			goalHeading.progressDone.setLayoutParams(paramsDone);
			goalHeading.progressRest.setLayoutParams(paramsRest);

			goalHeading.title.setText(goal.name);
			goalHeading.subtitle.setText(goal.name);
		}

		// Badge, icon and count are hidden after every update, whichever branch ran.
		goalHeading.badge.setVisibility(View.GONE);
		goalHeading.icon.setVisibility(View.GONE);
		goalHeading.countLabel.setVisibility(View.GONE);
	}
	
	final void hideTalkingSoberButton() {
		// This method only ever hides the button. Because the preference defaults to false, the
		// button stays hidden unless that preference is set to true.
		if ((this.talkingSoberFab != null) && (!prefs.getBoolean("pref_showTalkingSoberIcon", false))) {
			this.talkingSoberFab.setVisibility(View.GONE);
		}
	}
	
	public void OnTalkingSober_Click(View view) {
		Intent talkingSober = new Intent(b(), TalkingSoberActivity.class);
        // The result comes back to this fragment with the request code RequestCodes.talkingSober.
        startActivityForResult(talkingSober, RequestCodes.talkingSober);
   }
	@Override
	public void o()
	{	
		// The timer is stopped and the preference listener unregistered before the superclass runs.
		stopTimer();
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		super.o();
	}

	private void stopTimer() {
		// cancel stops all future runs and purge removes the cancelled tasks. The field is not
		// cleared, so a second call, from bindViews or o(), only cancels a timer that is already
		// cancelled, which has no effect.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	public void hideQuote()
	{
		try
		{
			// The quote is hidden at once with no animation, unlike showQuote; any exception, such
			// as a null quoteView, is swallowed.
			quoteView.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
		}
	}

	public void showQuote()
	{
		try
		{
			final Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.actionbar_fade_in);

			fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// The quote becomes visible when the fade begins, so the whole fade can be
					// seen.
					quoteView.setVisibility(View.VISIBLE);

				}

			});

			quoteView.startAnimation(fadeInAnimation);
		}
		catch (Exception ex)
		{

		}
	}

	public void raiseQuote()
	{
		try
		{
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) quoteView.getLayoutParams();

			// The 90 dp margin is converted to pixels, against 35 dp in lowerQuote. An exception,
			// such as a null quoteView after an early return from bindViews or layout params that
			// are not MarginLayoutParams, is swallowed and leaves the margin unchanged.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
					c().getDisplayMetrics());

			lp.bottomMargin = px;

			quoteView.setLayoutParams(lp);
		}
		catch (Exception ex)
		{
		}
	}

	public void lowerQuote()
	{
		try
		{
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) quoteView.getLayoutParams();

			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
					c().getDisplayMetrics());

			lp.bottomMargin = px;

			quoteView.setLayoutParams(lp);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Created in bindViews and cancelled in stopTimer; only one timer at a time is kept in this
	 * field.
	 */
	Timer timer;

}
