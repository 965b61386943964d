/*
 * Shows the server-provided list of system tests in a spinner, runs the chosen test or all of
 * them, and keeps a scrolling log of their results that can be saved to a text file. onResume
 * sends a SYSTEM_TESTS request; each SystemTestsEvent that comes back fills or updates mTests and
 * the latest results, then updateUI rebuilds the spinner and appends result lines to the log.
 * Spinner position 0 is the "Alle" entry and position n stands for mTests[n-1], so every handler
 * subtracts one before indexing the list. mInitDone is cleared on each resume so that the next
 * updateUI resets the selection to "Alle" and installs the selection listener.
 */
package eu.ralvara.app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.solmetor.app.android.core.test.SystemTest;
import com.solmetor.app.android.core.test.SystemTestResult;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.SystemTestLogAdapter;
import eu.ralvara.app.event.SystemTestsEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SystemTestsFragment extends EventBusFragment
{
	// Data
	private ArrayList<SystemTest>		mTests = null;
	/**
	 * Spinner position of the current choice: 0 means all tests, n means mTests[n-1], and -1 until
	 * updateUI first runs with tests present.
	 */
	private int							mSelectedTest = -1;
	/**
	 * Results from the most recent event; updateUI reads them to write log lines.
	 */
	private	ArrayList<SystemTestResult>	mNewTestResults = null;
	/**
	 * Index into mTests that a single-result event refers to; values outside the list mean the
	 * results cover all tests by position.
	 */
	private	int							mOneResultIndex = -1;
	/**
	 * False until updateUI has reset the spinner to "Alle" and attached its listener; onResume
	 * clears it again.
	 */
	private boolean						mInitDone = false;

	// Variables for UI
	public static String 				TAG = "sys_tests";
	private	Spinner						spinner_tests;
	private Button						btn_run_tests;
	private	ImageButton					btn_precond;
	private	ImageButton					btn_save_logs;
	private CheckBox					check_autoscroll;
	private TextView					selected_test_description;
	private	RecyclerView				mLogRecyclerView;
	private	SystemTestLogAdapter		mLogAdapter;

	public static SystemTestsFragment newInstance()
	{
		return new SystemTestsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_system_tests, container, false);

		// Button: Run tests
		btn_run_tests = (Button)view.findViewById(R.id.btn_run_tests);
		if (btn_run_tests != null) {
			// Stays disabled until updateUI finds at least one test.
			btn_run_tests.setEnabled(false);
			btn_run_tests.setOnClickListener(inputView -> SystemTestsFragment.this.onClickRunTests());
		}

		// Button: Preconditions
		btn_precond = (ImageButton)view.findViewById(R.id.btn_precond);
		if (btn_precond != null) {
			btn_precond.setOnClickListener(inputView -> SystemTestsFragment.this.onClickShowPreconditions());
		}

		// Spinner:
		spinner_tests = (Spinner)view.findViewById(R.id.spinner_tests);

		// TextView: description
		selected_test_description = (TextView)view.findViewById(R.id.selected_test_description);

		// Checkbox: autoscroll
		check_autoscroll = (CheckBox)view.findViewById(R.id.autoscroll);
		if (check_autoscroll != null) {
			check_autoscroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Forwards the checkbox state to the adapter, which decides whether the log
					// follows new entries.
					mLogAdapter.setAutoScrollState(isChecked);
				}
			});
		}

		// Button: save logs
		btn_save_logs = (ImageButton)view.findViewById(R.id.btn_save_logs);
		if (btn_save_logs != null) {
			btn_save_logs.setOnClickListener(inputView -> SystemTestsFragment.this.onClickSaveLogs());
		}

		// RecyclerView: Test Log
		mLogRecyclerView = (RecyclerView)view.findViewById(R.id.test_log);
		mLogAdapter = new SystemTestLogAdapter();
		mLogRecyclerView.setAdapter(mLogAdapter);

		addLogLine("a beginning is a very delicate time...");


		// mTests is normally still null here, so this call only matters if tests survived from an
		// earlier view.
		updateUI();

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Title
		Common.updateActionbarTitle(getActivity(), "*System Tests");
		((ServiceConnectedActivity)getActivity()).setDrawerIndicatorEnabled(false);

		// request system tests from server
		((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.SYSTEM_TESTS, Application.getInstance().getDriver().getUniqueId())), message -> {}, 30000L);

		// Forces the next updateUI to reselect "Alle" and attach the listener again.
		mInitDone = false;
	}

	/**
	 * Events
	 **/
	public void onEventMainThread(SystemTestsEvent event)
	{
		// Stays 0 when the event has no data, which skips both merge branches.
		int	numTests = 0;

		// Did we get info?
		if (event != null && event.getTestData() != null) {
			// Empty local list of tests?
			if (mTests == null) {
				// The list of tests is taken only from the first event; later events only merge
				// results into it.
				mTests = event.getTestData().getTests();
			}

			// Count tests
			if (mTests != null) {
				numTests = mTests.size();
			}

			// Copy list of results, if there is a list
			mNewTestResults = event.getTestData().getResults();
			mOneResultIndex = event.getTestData().getOneResultIndex();

			// Example: with 5 tests, index 2 and one result, only mTests[2] gets that result; with
			// index -1 and 5 results, each test i gets result i; with index -1 and 3 results
			// nothing is merged.
			if (mNewTestResults != null && mNewTestResults.size() > 0) {
				// Is the result index in range?
				if (mOneResultIndex >= 0 && mOneResultIndex < numTests) {
					SystemTest test = mTests.get(mOneResultIndex);
					SystemTestResult result = mNewTestResults.get(0);

					// merge result into local test
					if (test != null && result != null) {
						test.setResult(result);
					}
				} else if (mNewTestResults.size() == numTests) { // new results for all tests?
					for (int i=0; i<numTests; i++) {
						SystemTest test = mTests.get(i);
						SystemTestResult result = mNewTestResults.get(i);

						// merge result into local test
						if (test != null && result != null) {
							test.setResult(result);
						}
					}
				}
			}
		}

		// Update UI
		updateUI();

		// Queues another SYSTEM_TESTS request through Common.postDelayedUpdate, so results keep
		// being fetched while this view exists.
		Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.SYSTEM_TESTS, Application.getInstance().getDriver().getUniqueId()), 30);
	}

	/**
	 * Button: Run tests
	 */
	private void onClickRunTests() {
		String testID;

		testID = null;
		// The upper bound is <= size because position 0 is the extra "Alle" entry; for 3 tests,
		// positions 0 to 3 are valid.
		if (mSelectedTest >= 0 && mTests != null && mSelectedTest <= mTests.size()) {
			if (mSelectedTest == 0) {
				// The fixed id sent when "Alle" is selected, asking for every test to run.
				testID = "BRING_ME_EVERYONE";
			} else {
				SystemTest test;

				test = mTests.get(mSelectedTest-1);
				// Tests that need user interaction are not sent to the server here; they open
				// SystemTestUserTestDialog with the test and its list index, and the method
				// returns.
				if (test.isUiTest()) {
					SystemTestUserTestDialog.newInstance(test, mSelectedTest-1).show(getActivity().getSupportFragmentManager(), "dialog-shipment-details");
					return;
				} else {
					// Other tests are sent by their list index as a string, e.g. spinner position
					// 2 sends "1".
					testID = Integer.toString(mSelectedTest-1);
				}
			}
		}

		if (testID != null) {
			if (btn_run_tests != null) {
				// Disabled while the request is pending; updateUI turns it back on when a later
				// event arrives with tests.
				btn_run_tests.setEnabled(false);
			}
			((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new DriverAction(Application.getInstance().getDriver().getUniqueId(), DriverAction.Type.SYSTEM_TESTS, testID, null, null, null, null)));
		}
	}


	/**
	 * Button: Preconditions
	 */
	private void onClickShowPreconditions() {

		// Position 0 ("Alle") has no preconditions, so only positions 1 to size are handled.
		if (mSelectedTest > 0 && mTests != null && mSelectedTest <= mTests.size()) {
			String precond = mTests.get(mSelectedTest - 1).getPreconditions();
			// Create popup
			AlertDialog noRating = new AlertDialog.Builder(getContext(),R.style.AlertDialogStyleDiag)
					.setMessage(precond)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
	}


	/**
	 * Button: Save log
	 */
	private void onClickSaveLogs() {
		FileOutputStream	fos;
		boolean				error;
		ArrayList<String>	logs;

		logs = mLogAdapter.getLogEntries();

		// Without the write-storage permission nothing is written and no message is shown.
		if (ContextCompat.checkSelfPermission(Application.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			error = false;
			fos = null;
			// The file name has minute resolution, so two saves within the same minute use the
			// same file name.
			String timeString = new SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US).format(new Date());
			String fileNameBase = "testlog_" + timeString + ".log";
			// Used only in the toast text; the file itself goes to the documents directory under
			// idem_system_tests.
			String nameStr = "/idem_system_tests/" + fileNameBase;

			if (!error) {
				try {
					File pictureFile = null;
					File directory = FileAccessHelper.getExternalStoragePublicDirectory(FileAccessHelper.getEnvironmentDocuments());
					File root = FileAccessHelper.getFile(directory, "/idem_system_tests");
					if (root != null) {
						if (!root.exists()) {
							root.mkdirs();
						}
						pictureFile = FileAccessHelper.getFile(root, fileNameBase);
					}
					if (pictureFile != null){
						if (!pictureFile.exists()) {
							pictureFile.createNewFile();
						}
						fos = FileAccessHelper.getFileOutputStream(pictureFile.getAbsolutePath(), true);
						if (fos != null) {
							// File layout: a start marker, a time line, one log entry per line,
							// then an end marker.
							fos.write("-start-of-log-".getBytes());
							fos.write("\n".getBytes());
							String timeTextStr = "time logfile: " + timeString + "\n";
							fos.write(timeTextStr.getBytes());
							if (logs != null && logs.size() > 0) {
								for (String text : logs) {
									fos.write(text.getBytes());
									fos.write("\n".getBytes());
								}
							}
							fos.write("\n-end-of-log-".getBytes());
							fos.write("\n".getBytes());
						}
					}
				} catch (Exception e) {
					// Write failures are reported in the log itself, and the toast below then
					// reports failure.
					String excep = "exception trying to write logs: " + e.getMessage();
					addLogLine(excep);
					error = true;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							String excep = "exception trying to close logfile: " + e.getMessage();
							addLogLine(excep);
							error = true;
						}
					}
				}
			}

			// On success the on-screen log is cleared and restarted with its opening line, so the
			// next save holds only new entries.
			if (!error) {
				// Clear log area
				mLogAdapter.clearLogItems();
				addLogLine("a beginning is a very delicate time...");

				String msg;
				msg = "saved log to " + nameStr;
				Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
			} else {
				String msg;
				msg = "FAILED saving log to " + nameStr;
				Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * addLogLine()
	 */
	private void addLogLine(String line) {
		ArrayList<String> dummyList;

		// Does nothing before onCreateView has created the adapter.
		if (mLogAdapter != null) {
			dummyList = new ArrayList<String>();
			dummyList.add(line);
			mLogAdapter.addLogItems(dummyList);
		}
	}


	/**
	 * updateUI() - set spinner entries and test descriptions
	 */
	private void updateUI() {
		// Rebuilds the spinner from mTests on every call, restores or resets the selection, and
		// turns the current results into log lines.
		int					numTests = 0;
		SystemTest			test;
		SystemTestResult	result;
		String				label;


		// Do tests exist already?
		if (mTests != null && spinner_tests != null) {
			ArrayList<String>	spinnerEntries = new ArrayList<>();

			numTests = mTests.size();
			if (numTests > 0) {
				// Enable test button
				if (btn_run_tests != null) {
					btn_run_tests.setEnabled(true);
				}

				// Add all tests
				spinnerEntries.add("Alle");
				// Add single tasks
				for (SystemTest t : mTests) {
					label = "-";
					if (t != null) {
						label = t.getId();
					}

					// Show result in label (if no TODO)
					result = t != null ? t.getLastResult() : null;
					if (result != null) {
						if (result.getResultState() != SystemTestResult.resultstate.TODO) {
							label = label + "   " + result.getResultState().toString();
						}
					}

					spinnerEntries.add(label);
				}
			}

			// set entries and show them
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getContext(),android.R.layout.simple_list_item_1, spinnerEntries);
			// Installing a new adapter each time drops the selection, so it is set again below
			// when init is done and the position still exists.
			spinnerArrayAdapter.setDropDownViewResource(R.layout.item_checklist_dropdown_item);
			spinner_tests.setAdapter(spinnerArrayAdapter);
			if (mInitDone && mSelectedTest > 0 && mSelectedTest < spinnerEntries.size()) {
				spinner_tests.setSelection(mSelectedTest);
			}

			// On init: reset to very first "Alle" entry
			if (!mInitDone) {
				// First run after a resume: select "Alle" and show its description. mSelectedTest
				// becomes 0 before the listener is attached, so the listener ignores this
				// selection.
				spinner_tests.setSelection(0);
				mSelectedTest = 0;
				selected_test_description.setText("Gotta run them all.");
				btn_precond.setEnabled(false);
				mInitDone = true;

				spinner_tests.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
						SystemTest test;
						// Reacts only to real changes. Position n shows the description of
						// mTests[n-1] and enables the preconditions button when that test has
						// preconditions.
						if (position != mSelectedTest) {
							if (position >= 0 && mTests != null && position <= mTests.size()) {
								mSelectedTest = position;
								if (selected_test_description != null) {
									if (mSelectedTest == 0) {
										selected_test_description.setText("Gotta run them all.");
										btn_precond.setEnabled(false);
									} else {
										test = mTests.get(mSelectedTest-1);
										selected_test_description.setText((test != null ? test.getDescription() : "-"));
										if (test != null && test.getPreconditions() != null) {
											btn_precond.setEnabled(true);
										}
									}
								}
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {

					}
				});
			}
		}

		// Are there new results?
		if (mNewTestResults != null && mLogAdapter != null) {
			ArrayList<String>	logs = new ArrayList<String>();

			if (mNewTestResults.size() == 1 && mOneResultIndex >= 0 && mOneResultIndex < mTests.size()) {
				test = mTests.get(mOneResultIndex);
				result = mNewTestResults.get(0);

				if (result != null) {
					if (result.getResultState() != SystemTestResult.resultstate.TODO) {
						logs.add("\n" + result.getMessage());
						logs.add("Test:" + test.getId() + " - Result:" + result.getResultState().toString());
					}
				}
			} else if (mNewTestResults.size() > 1) {
				// With several results, result i is logged against mTests[i], whatever its state.
				int		i = 0;

				for (SystemTestResult res : mNewTestResults) {
					// Results are paired with tests by position; results beyond the number of
					// tests are skipped.
					test = i < mTests.size() ? mTests.get(i) : null;
					if (res != null && test != null) {
						logs.add("\n" + res.getMessage());
						logs.add("Test:" + test.getId() + " - Result:" + res.getResultState().toString());
					}
					i++;
				}
			}

			// Add entries (if there are any)
			mLogAdapter.addLogItems(logs);
		}
	}


}
