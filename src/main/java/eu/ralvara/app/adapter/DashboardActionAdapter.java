/*
 * Builds the dashboard's grid of action buttons from the current driver and that driver's
 * configuration, and binds them into a RecyclerView. generateActions reads the Application's
 * driver once and builds an ordered list of Action entries. Each entry holds a title, an icon and
 * a Runnable, which usually opens a fragment or dialog through the activity's support
 * FragmentManager. onBindViewHolder renders each entry, and entries with a null title render as
 * blank, disabled cells. The list is built in the constructor and only rebuilt through invalidate,
 * so the buttons reflect the driver state at the time of the last build.
 */
package eu.ralvara.app.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.fragment.AlarmsFragment;
import eu.ralvara.app.fragment.CommunicationFragment;
import eu.ralvara.app.fragment.ConfirmDecoupleTrailerDialogFragment;
import eu.ralvara.app.fragment.DemoDecoupleDialogFragment;
import eu.ralvara.app.fragment.DriverTaskFragment;
import eu.ralvara.app.fragment.DrivingLicenceCheckFragment;
import eu.ralvara.app.fragment.DrivingTimeFragment;
import eu.ralvara.app.fragment.IGurtFragment;
import eu.ralvara.app.fragment.PoiMgrFragment;
import eu.ralvara.app.fragment.SelectTourDialogFragment;
import eu.ralvara.app.fragment.SelectTrailerDialogFragment;
import eu.ralvara.app.fragment.SelectVehicleDialogFragment;
import eu.ralvara.app.fragment.TailLiftFragment;
import eu.ralvara.app.fragment.TourFragment;
import eu.ralvara.app.fragment.TrailerFragment;
import eu.ralvara.app.fragment.VehicleCouplingFragment;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.DrivingLicenceCheckHelper;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Trailer;

import java.util.ArrayList;
import java.util.List;

public class DashboardActionAdapter extends RecyclerView.Adapter<DashboardActionAdapter.ViewHolder> {

	/**
	 * Replaced wholesale by each generateActions run; list order is the grid order, and the size
	 * is always even after a build.
	 */
	private List<Action> mActions;
	/**
	 * Used for strings, resources and the support FragmentManager; the continue-tour action also
	 * casts it to ServiceConnectedActivity, so that action requires such an activity.
	 */
	private FragmentActivity mActivity;

	/**
	 * The list is built here, before any binding, so getItemCount is valid as soon as the adapter
	 * is attached.
	 */
	public DashboardActionAdapter(@NonNull FragmentActivity activity) {
		mActivity = activity;
		generateActions();
	}

	@NonNull
	@Override
	public DashboardActionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_action, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull DashboardActionAdapter.ViewHolder holder, int position) {
		Action a = mActions.get(position);
		// A null title marks the filler cell added at the end of generateActions; every other
		// entry has a title.
		if(a.title != null) {
			holder.mTitleView.setText(a.title);
			holder.mIconView.setVisibility(View.VISIBLE);
			holder.mIconView.setImageResource(a.iconRes);
			// Entries built with a null Runnable (several actions in demo mode) keep the enabled
			// colour and icon but get no click listener, so tapping them does nothing.
			holder.itemView.setOnClickListener(a.action != null ? v -> a.action.run() : null);
			setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_level_2));
		} else {
			// Holders are recycled, so text, icon visibility and listener must be reset here;
			// otherwise a blank cell would keep the previous entry's title and click handler.
			holder.mTitleView.setText("");
			holder.mIconView.setVisibility(View.GONE);
			holder.itemView.setOnClickListener(null);
			setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_lvl_2_disabled));
		}
	}

	/**
	 * A CardView's colour has to go through setCardBackgroundColor; plain setBackgroundColor would
	 * replace the card's own background drawable. Other views take the colour directly.
	 */
	private void setCardViewAwareBackgroundColor(View parentView, int color) {
		if(parentView instanceof CardView) {
			CardView cv = (CardView) parentView;
			cv.setCardBackgroundColor(color);
		} else {
			parentView.setBackgroundColor(color);
		}
	}

	@Override
	public int getItemCount() {
		return mActions.size();
	}

	/**
	 * Call after the driver, its tour, trailer, tasks or configuration change; lambdas capture
	 * values from the build, such as the trailer, so stale entries would act on old data.
	 */
	public void invalidate() {
		generateActions();
		notifyDataSetChanged();
	}

	private void generateActions() {
		// The driver is dereferenced without a null check, so the Application must already hold
		// one before the adapter is built or invalidated.
		Driver driver = Application.getInstance().getDriver();
		ConfigHelper conf = new ConfigHelper(driver);
		// In demo mode the select-vehicle, scan, select-trailer and vehicle-coupling buttons are
		// still listed but given a null Runnable, and decoupling opens a demo dialog instead of
		// the confirmation.
		final boolean demoModeEnabled = conf.isDemoToggleEnabled();
		mActions = new ArrayList<>();

		// Reused by every block below; icon is assigned in each block before use.
		String title = null;
		int icon;

		// select vehicle action
		if(driver.getActualVehicle() == null && driver.getVehicles() != null && !driver.getVehicles().isEmpty()) {

			title = mActivity.getString(com.solmetor.lib_string_res.R.string.select_vehicle);
			icon = R.drawable.ic_dashboard_select_vehicle;
			Runnable run = demoModeEnabled ? null :
					() -> SelectVehicleDialogFragment.newInstance(true).show(mActivity.getSupportFragmentManager(), "dialog-select-vehicle");
			mActions.add(new Action(title, icon, run));
		}

		// scan wifi quick-launch action
		if(conf.scanWifiEnabledQuickLaunch()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.action_scan_wifi);
			icon = R.drawable.ic_dashboard_qr;
			Runnable run = demoModeEnabled ? null : () -> {
				FragmentManager fm = mActivity.getSupportFragmentManager();
				// The headless ScanHelper is looked up by tag so repeated taps reuse one instance
				// rather than adding another fragment each time.
				ScanHelper sh = (ScanHelper) fm.findFragmentByTag("scan-helper");
				if(sh == null) {
					FragmentTransaction ft = fm.beginTransaction();
					sh = new ScanHelper();
					ft.add(sh, "scan-helper").commit();
				}
				sh.requestScancode("truckscan", mActivity);
			};
			mActions.add(new Action(title, icon, run));

		}

		// select tour action
		if(conf.viewToursEnabled() && conf.viewTourSelectActBtnEnabled() && driver.getTours() != null && !driver.getTours().isEmpty()) {

			title = mActivity.getString(com.solmetor.lib_string_res.R.string.select_tour);
			icon = R.drawable.ic_drawer_tour;
			Runnable run = () -> {
				// Checked again at tap time; if it now reports false, a no-permission snackbar is
				// shown and no dialog opens.
				if (!conf.viewToursEnabled()) {
					Common.showIdemColoredSnackbar(mActivity.findViewById(R.id.container), mActivity.getResources().getString(com.solmetor.lib_string_res.R.string.toast_no_permission), -1);
					return;
				}
				SelectTourDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(), "dialog-select-tour");
			};
			mActions.add(new Action(title, icon, run));
		}

		// has active tour, that has not yet started
		if(conf.viewToursEnabled() && driver.getActualTour() != null && driver.getActualTour().getStatus() < 100 && driver.getActualTour().getStartEarliest() != null) {
			long now = System.currentTimeMillis();
			long start = driver.getActualTour().getStartEarliest().getTime();
		}

		// Bounds are exclusive: a tour with status 200 gets a Continue button, while 100 or 300
		// does not.
		if(conf.viewToursEnabled() && driver.getActualTour() != null && driver.getActualTour().getStatus() > 100 && driver.getActualTour().getStatus() < 300) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.continue_tour);
			icon = R.drawable.ic_drawer_tour;
			// Tapping first sends a CHANGE_OF_STATUS message for the tour with value "100" through
			// the service-connected activity, then opens the TourFragment on the back stack.
			Runnable run = () -> {
				// send tour continue message
				DriverAction m = new DriverAction();
				// The actual tour is read when tapped, not when the list was built.
				m.setId(driver.getActualTour().getUniqueId());
				m.setType(DriverAction.Type.CHANGE_OF_STATUS);
				m.setValue1("Tour");
				m.setValue2("100");
				((ServiceConnectedActivity) mActivity).sendMessage(MessageHelper.createMessage(m));

				// launch the tour fragment
				mActivity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, TourFragment.newInstance(driver.getActualTour().getUniqueId()), "tour")
						.addToBackStack("tour")
						.commit();
			};
			mActions.add(new Action(title, icon, run));
		}

		// view tour action
		if(conf.viewToursEnabled() && driver.getActualTour() != null && driver.getActualTour().getStartEarliest() != null) {

			long now = System.currentTimeMillis();
			long start = driver.getActualTour().getStartEarliest().getTime();

			// Strict comparison: with start at 1000 ms, the button appears only once now is 1001
			// ms or later.
			if(now > start) {

				title = mActivity.getString(com.solmetor.lib_string_res.R.string.view_tour);
				icon = R.drawable.ic_drawer_tour;
				Runnable run = () -> mActivity.getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, TourFragment.newInstance(driver.getActualTour().getUniqueId()), "tour")
						.addToBackStack("tour")
						.commit();
				mActions.add(new Action(title, icon, run));
			}
		}

		// start external navigation
		if(conf.showNaviActionButton() && Common.isNaviInstalledOnDevice(mActivity)) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.navdrawer_navigation);
			icon = R.drawable.ic_drawer_navigation;
			// Only listed when Common reports a navigation app installed on the device, so the
			// launch has a target.
			Runnable run = () -> Common.launchNavigation(mActivity);
			mActions.add(new Action(title, icon, run));
		}

		// Captured once per build; every trailer lambda below uses this snapshot, not the driver's
		// trailer at tap time.
		Trailer trailer = driver.getActualTrailer();

		// 1. show trailer temperature
		if(conf.viewTempMonitorActBtnEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor);
			icon = R.drawable.ic_temperature_icon;
			Runnable run = () -> mActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, TrailerFragment.newInstance(trailer != null ? trailer.getUniqueId() : null, true), "trailer")
					.addToBackStack("trailer")
					.commit();
			mActions.add(new Action(title, icon, run)); // auch ohne trailer anzeigen
		}

		// 1.5 does the trailer support coupling? is it some dummy "automatic" trailer?
		boolean hasCouplingCtrl = trailer != null && trailer.getUseCouplingCtrl();
		// A trailer counts as automatic only when its id is exactly "automatic" and it has no
		// coupling control.
		boolean isAutomaticTrailer = !hasCouplingCtrl
				&& trailer != null
				&& trailer.getUniqueId() != null
				&& trailer.getUniqueId().equals("automatic");


		// 2. show trailer controls
		if(conf.viewTrailerActBtnEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.navdrawer_trailer);
			icon = R.drawable.ic_drawer_trailer;
			Runnable run = () -> mActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, TrailerFragment.newInstance(trailer != null ? trailer.getUniqueId() : null, false), "trailer")
					.addToBackStack("trailer")
					.commit();
			mActions.add(new Action(title, icon, run)); // auch ohne trailer anzeigen
		}

		// 3. let me select a trailer
		if(conf.viewTrailerSelectBtnEnabled() && !hasCouplingCtrl && (trailer == null || isAutomaticTrailer)) { // und ich habe noch keinen Trailer
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.select_trailer);
			icon = R.drawable.ic_couple;
			Runnable run = demoModeEnabled ? null :
					() -> SelectTrailerDialogFragment.newInstance(false, true).show(mActivity.getSupportFragmentManager(), "dialog-select-trailer");
			mActions.add(new Action(title, icon, run));
		}

		// 4. let me decouple the actual trailer
		if(!hasCouplingCtrl && trailer != null && !isAutomaticTrailer) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.decouple_trailer);
			icon = R.drawable.ic_decouple;
			Runnable run;

			if(demoModeEnabled) {
				run = () -> DemoDecoupleDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(), "demo-decouple-trailer");
			} else {
				run = () -> ConfirmDecoupleTrailerDialogFragment.newInstance().show(mActivity.getSupportFragmentManager(), "confirm-decouple-trailer");
			}

			mActions.add(new Action(title, icon, run));
		}

		// show alarms
		if(conf.showAlarmsActionButton() && conf.viewAlarmsEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.alarms_menu_label);
			icon = R.drawable.ic_drawer_alarms;
			Runnable run = () -> AlarmsFragment.show(mActivity.getSupportFragmentManager());
			mActions.add(new Action(title, icon, run));
		}

		// show messaging, opens the last chat partner
		if(conf.showMessagesActionButton() && conf.isMessagingEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.navdrawer_messages);
			icon = R.drawable.ic_drawer_messages;
			Runnable run = () -> {
				// The last chat partner id comes from default shared preferences and is passed as
				// null when none was stored.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
				String lastDriver = prefs.getString("last.chat.partner.id", null);
				CommunicationFragment.show(mActivity.getSupportFragmentManager(), lastDriver);
			};
			mActions.add(new Action(title, icon, run));
		}

		// custom tasks
		List<Task> tasks = driver.getTasks();
		if(tasks != null) {
			// One button per task in list order; each lambda captures its own task because the
			// loop variable is a fresh effectively final variable per iteration.
			for (Task task : tasks) {
				// Falls back to the generic tasks icon when the task carries none.
				icon = task.getIconRes() != null ? task.getIconRes() : R.drawable.ic_drawer_tasks;
				title = task.getTaskHighlightName() != null ? task.getTaskHighlightName() : task.getName(); // name is fallback
				Runnable run =
						() -> mActivity.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.container, DriverTaskFragment.newInstance(task), "driver-task")
								.addToBackStack("driver-task")
								.commit();
				mActions.add(new Action(title, icon, run));
			}
		}

		// iGurt
		if(conf.viewIGurtEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.igurt_label);
			icon = R.drawable.ic_drawer_igurt;
			Runnable run = () -> mActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, IGurtFragment.newInstance(), "igurt")
					.addToBackStack("igurt")
					.commit();
			mActions.add(new Action(title, icon, run));
		}

		// Ladebordwand
		if(conf.viewTailLiftEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.tail_lift_title);
			icon = R.drawable.ic_drawer_tail_lift;
			Runnable run = () -> mActivity.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, TailLiftFragment.newInstance(), "ladebordwand")
					.addToBackStack("ladebordwand")
					.commit();
			mActions.add(new Action(title, icon, run));
		}

		// DLC
		if(conf.isDriverLicenceCheckEnabled()) {
			StringBuilder sb = new StringBuilder();
			// The helper returns the icon for the next check date and appends the button text to
			// sb, which then becomes the title.
			icon = DrivingLicenceCheckHelper.getDLCButtonIconAndText(driver.getDateNextDLCheck(), mActivity, sb);
			title = sb.toString();
			Runnable run = () -> DrivingLicenceCheckFragment.show(mActivity.getSupportFragmentManager());
			mActions.add(new Action(title, icon, run));
		}

		// RLZ
		if(conf.isDrivingTimeSlEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.title_rlz);
			icon = R.drawable.ic_drawer_rlz;
			Runnable run = () -> DrivingTimeFragment.show(mActivity.getSupportFragmentManager());
			mActions.add(new Action(title, icon, run));
		}

		// POI Mgr
		if(conf.isPoiMgrEnabled()) {
			// Comparing from the literal side means a null flavour simply yields the default
			// title.
			title = "bartels".equals(driver.getAppFlavor()) ?
					mActivity.getString(com.solmetor.lib_string_res.R.string.poi_list_title_bela) :
					mActivity.getString(com.solmetor.lib_string_res.R.string.poi_list_title);
			icon = R.drawable.ic_drawer_navigation;
			// The flavour is read again at tap time and handed to the fragment.
			Runnable run = () -> PoiMgrFragment.show(mActivity.getSupportFragmentManager(), driver.getAppFlavor());
			mActions.add(new Action(title, icon, run));
		}

		// Vehicle Coupling
		if(conf.isVehicleCouplingEnabled()) {
			title = mActivity.getString(com.solmetor.lib_string_res.R.string.vehicle_coupling);
			icon = R.drawable.ic_drawer_coupling;
			Runnable run = demoModeEnabled ? null : () -> VehicleCouplingFragment.show(mActivity.getSupportFragmentManager());
			mActions.add(new Action(title, icon, run));
		}

		// dummy action to fill up odd number of grid entries
		if(mActions.size() % 2 != 0)
			mActions.add(new Action(null, 0, null));
	}

	/**
	 * The three views are resolved once per holder; mButtonView may or may not be a CardView,
	 * which is why colours go through setCardViewAwareBackgroundColor.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public View mButtonView;
		public TextView mTitleView;
		public ImageView mIconView;

		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			mButtonView = itemView.findViewById(R.id.action_button);
			mTitleView = itemView.findViewById(android.R.id.text1);
			mIconView = itemView.findViewById(android.R.id.icon);
		}
	}

	/**
	 * A null title marks a filler cell; a null action leaves a titled cell that is shown but not
	 * clickable.
	 */
	public static class Action {

		public String title;
		public int iconRes;
		public Runnable action;

		public Action(String title, int iconRes, Runnable action) {
			this.title = title;
			this.iconRes = iconRes;
			this.action = action;
		}
	}
}
