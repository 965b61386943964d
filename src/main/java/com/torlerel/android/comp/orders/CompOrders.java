/*
 * Keeps a local SQLite store of jobs and their acknowledgements and serves it to the rest of the
 * app through Orders app events. Imported job trees are written to the Job table, and an ack
 * request updates a job's state and queues a row in the Ack table. The timer then stamps queued
 * acks with the current location and hands them to the Comm component, whose Sent and Failed
 * indications set each row's SendState. Named views are built from asset configs whose SQL runs
 * against the same tables, cached per view name, and rebuilt or marked dirty after handlers change
 * the data. Archive requests flag old top-level jobs, while cleanup and cancel delete jobs
 * together with their descendants and acks.
 */
package com.torlerel.android.comp.orders;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ParseException;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.torlerel.android.comp.comm.ICommunication;
import com.torlerel.android.comp.location.ILocation;
import com.torlerel.android.comp.systemctrl.ISystemCtrl;
import com.torlerel.android.util.DateTimeUtils;
import com.torlerel.android.util.DbHelper;
import com.torlerel.android.util.DbToFv;
import com.torlerel.android.util.DriverIdHelper;
import com.torlerel.android.util.FvDataXmlStreamer;
import com.torlerel.android.util.LayoutBinder;
import com.torlerel.android.util.SoapUtil;
import com.torlerel.android.util.StringPrinter;
import com.torlerel.lib.fleet.R;
import com.torlerel.rt.comp.datamgr.IDataMgr;
import com.torlerel.rt.comp.datamgr.Signal;
import com.torlerel.rt.comp.datamgr.SignalStatus;
import com.torlerel.rt.core.Component;
import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.event.AppEvent;
import com.torlerel.rt.core.fvdata.FvDataException;
import com.torlerel.rt.core.fvdata.FvDataFloat;
import com.torlerel.rt.core.fvdata.FvDataList;
import com.torlerel.rt.core.fvdata.FvDataLong;
import com.torlerel.rt.core.fvdata.FvDataString;
import com.torlerel.rt.core.fvdata.IFvData;
import com.torlerel.rt.core.msg.AppEventSubscriber;
import com.torlerel.rt.core.msg.ETFMessage;
import com.torlerel.rt.core.msg.Messaging;
import com.torlerel.rt.core.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs as a runtime component: onLoad subscribes to its events, trigger dispatches them, onTimer
 * drives the ack queue and onShutdown closes the database helper. The handlers share one
 * DatabaseHelper and the two view maps.
 */
public class CompOrders extends Component {
    public static final String TAG = "CompOrders";

    /**
     * When true, a corrupted cached view logs the whole view context instead of only the message.
     */
    private static final boolean DEBUG_VIEWS = false;

    /**
     * Selects unarchived top-level jobs in state 15, 2 or 16 whose ModificationTime, stored in
     * milliseconds and divided by 1000 for SQLite's unixepoch modifier, lies before the start of
     * the day three days back; without a localtime modifier both sides are compared in UTC.
     */
    private static final String ARCHIVE_SELECTION = "ArchiveFlag=0 and " +
            "(StateID=15 or " +
            "StateID=2 or " +
            "StateID=16) and ParentID is null and " +
            "datetime((ModificationTime / 1000), 'unixepoch') < datetime('now', 'start of " +
            "day', '-3 days')";

    /**
     * Selects unarchived top-level jobs whose StartDateTime, cut to its first 23 characters so
     * SQLite's datetime can read it, falls before the start of today in local time. A value
     * datetime cannot parse yields NULL, the comparison is then not true, and such jobs are left
     * alone.
     */
    private static final String ARCHIVE_OLD = "ArchiveFlag=0 and ParentID is null and " +
            "datetime(substr(StartDateTime ,1,23)) < datetime('now', 'localtime','start of day')";


    /**
     * Selects archived top-level jobs last modified before the start of the day seven days back,
     * in UTC. Only these roots match; onOrdersCleanupReq adds their descendants through
     * queryChildJobIds before deleting.
     */
    private static final String CLEANUP_SELECTION = "ParentID is null " +
            " and ArchiveFlag =1 " +
            " and datetime((ModificationTime / 1000), 'unixepoch') < datetime('now', 'start of " +
            "day', '-7 days') ";

    /**
     * Every unarchived top-level job, regardless of state or age.
     */
    private static final String ARCHIVE_ALL_SELECTION = "ArchiveFlag=0 and ParentID is null";


    /**
     * Two, five and ten minutes, in milliseconds.
     */
    private static final long TIME_THR_1 = 2 * 60 * 1000;
    private static final long TIME_THR_2 = 5 * 60 * 1000;
    private static final long TIME_THR_3 = 10 * 60 * 1000;

    private static final boolean WAIT_FOR_ACCEPTABLE_LOCATION = false;

    private final Context mContext;
    /**
     * One helper serves every handler; each handler opens the writable database from it when
     * called, and onShutdown closes it.
     */
    private final DatabaseHelper mDbHelper;
    /**
     * Parsed view configs keyed by view name, loaded from the assets by createView on first use.
     */
    private final Map<String, FvDataList> mViewConfigs;
    /**
     * Per view name, the ViewCtx list holding config, request parameters, ack groups, model, ack
     * config and view data; onDbContentChanged walks its values after each data change.
     */
    private final Map<String, FvDataList> mViewContexts;
    private final StringPrinter mStringPrinter;
    private final LayoutBinder mLayoutBinder;
    /**
     * Ack groups config from the Ackgroups asset; stays null if loading fails, and getStatePrio
     * then yields no priority.
     */
    private FvDataList mAckGroups;
    /**
     * Counts ticks of timer 1; the ack queue runs whenever it is a multiple of mProcessInterval.
     */
    private int mProcessCounter = 0;
    /**
     * Ticks between ack queue runs; reset to the minimum or grown by updateProcessInterval.
     */
    private int mProcessInterval = MIN_PROCESS_INTERVAL;

    /**
     * True rebuilds cached views right after each data change; false only marks their stored
     * parameters dirty.
     */
    private boolean mImmediateViewUpdate = true;

    /**
     * Only builds helpers and empty caches; subscriptions and the ack groups config wait for
     * onLoad.
     */
    public CompOrders(String name_, Context context) {
        super(name_);
        mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
        mViewConfigs = new HashMap<String, FvDataList>();
        mViewContexts = new HashMap<String, FvDataList>();
        mStringPrinter = new StringPrinter(context, null, null);
        mLayoutBinder = new LayoutBinder(context, null, null, mStringPrinter);
    }

    /**
     * Delete all data from database, for testing only.
     */
    private void clearDatabase() {
        Trace.w(TAG, "TEST: clear DB");
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("Job", null, null);
            db.delete("Ack", null, null);
            db.setTransactionSuccessful();
            Trace.w(TAG, "TEST: clear DB successful");
        } catch (Exception e) {
            Trace.w(TAG, "TEST: clear DB failed", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes effect at the next data change; it neither rebuilds nor re-marks existing views
     * itself.
     */
    public void setImmediateViewUpdate(boolean enable) {
        mImmediateViewUpdate = enable;
    }

    @Override
    public void onLoad() {
        // subscribe to orders, system control and communication messages
        AppEventSubscriber orders = new AppEventSubscriber("Orders", mCompId, 0L);
        Messaging.addSubscriber(1, orders);
        AppEventSubscriber systemCtrl = new AppEventSubscriber("SystemCtrl", "State_IND", mCompId, 0L);
        Messaging.addSubscriber(1, systemCtrl);
        AppEventSubscriber comm = new AppEventSubscriber("Comm", "Msg_IND", mCompId, 0L);
        Messaging.addSubscriber(1, comm);

        // loadConfig returns null instead of throwing on a missing or unreadable asset, so this
        // catch only sees a result that is not a list; in both cases mAckGroups stays null.
        try {
            mAckGroups = (FvDataList)loadConfig("Ackgroups");
        } catch (Exception e) {
            Trace.e(TAG, "Could not load Ackgroups");
        }

        Trace.i(TAG, "loaded.");
    }

    @Override
    public void onShutdown() {
        mDbHelper.close();
    }

    @Override
    public void onTimer(int timer_id) {
        switch (timer_id) {
            case 1:
                mProcessCounter++;
                if ((mProcessCounter % mProcessInterval) == 0) {
                    // processAcks returns true only when it stopped at an ack it could not stamp;
                    // that case keeps SystemCtrl active and the interval at its minimum so the ack
                    // is retried soon, while an empty or fully processed queue lets the interval
                    // grow.
                    boolean dataModified = processAcks();
                    if (dataModified) {
                        Trace.d(TAG, "Process Queue is active");
                        sendPublicAppEventMessage("SystemCtrl", "Update_REQ", "Active", null);
                        mProcessInterval = MIN_PROCESS_INTERVAL;
                    } else {
                        Trace.d(TAG, "Process Queue is idle");
                        updateProcessInterval();
                    }
                    // Sending follows processing in the same run, so acks stamped in this tick go
                    // to Comm right away; acks whose hand-off failed keep SendState 0 and are
                    // tried again on the next run.
                    sendAcks();
                }
                break;

            default:
        }
    }

    @Override
    public void trigger(ETFMessage msg) {
        AppEvent evt = (AppEvent)msg.getPayload();
        Trace.d(TAG, "trigger: " + evt.mService + "/" + evt.mElement + "/" + evt.mEvent);
        if (evt.mService.equals("Orders")) {
            if (evt.mElement.equals("View")) {
                if (evt.mEvent.equals("Update_REQ")) {
                    onOrdersViewUpdateReq(evt);
                }
            } else if (evt.mElement.equals("Job")) {
                if (evt.mEvent.equals("Ack_REQ")) {
                    onOrdersJobAckReq(evt);
                } else if (evt.mEvent.equals("MultipleAck_REQ")) {
                    onOrdersJobMultipleAckReq(evt);
                } else if (evt.mEvent.equals("Delete_REQ")) {
                    onOrdersJobDeleteReq(evt);
                } else if (evt.mEvent.equals("Import_REQ")) {
                    onOrdersJobImportReq(msg, evt);
                } else if (evt.mEvent.equals("Cancel_REQ")) {
                    onOrdersJobCancelReq(msg, evt);
                } else if (evt.mEvent.equals("SetAppState_REQ")) {
                    onOrdersJobSetAppStateReq(msg, evt);
                } else if (evt.mEvent.equals("Change_REQ")) {
                    onOrdersJobChangeReq(evt);
                }
            } else if (evt.mElement.equals("Shipment")) {
                if (evt.mEvent.equals("Change_REQ")) {
                    onOrdersShipmentChangeReq(evt);
                } else if (evt.mEvent.equals("ViewById_REQ")) {
                    onOrdersViewShipmentByIdReq(evt);
                } else if (evt.mEvent.equals("Ack_REQ")) {
                    onOrdersShipmentAckReq(evt);
                }
            } else if (evt.mElement.equals("Archive")) {
                if (evt.mEvent.equals("REQ")) {
                    boolean ok = onOrdersArchiveReq();
                    sendReplyMessage(msg, "Orders", "Archive", ok ? "Success_IND" : "Failed_IND", null);
                }
            } else if (evt.mElement.equals("ArchiveAll")) {
                if (evt.mEvent.equals("REQ")) {
                    boolean ok = onOrdersArchiveAllReq();
                    sendReplyMessage(msg, "Orders", "ArchiveAll", ok ? "Success_IND" : "Failed_IND", null);
                }
            }else if (evt.mElement.equals("ArchiveOld")) {
                // ArchiveOld is handled for any event name, whereas Archive and ArchiveAll require
                // the REQ event.
                boolean ok = onOldOrdersArchiveReq();
                sendReplyMessage(msg, "Orders", "ArchiveOld", ok ? "Success_IND" : "Failed_IND", null);
            } else if (evt.mElement.equals("Cleanup")) {
                if (evt.mEvent.equals("REQ")) {
                    boolean ok = onOrdersCleanupReq();
                    sendReplyMessage(msg, "Orders", "Cleanup", ok ? "Success_IND" : "Failed_IND", null);
                } else if (evt.mEvent.equals("ClearDB_REQ")) {
                    clearDatabase();
                    // clearDatabase only logs failures, so views are refreshed and ClearDB_IND is
                    // sent even when the delete was rolled back.
                    onDbContentChanged();
                    sendReplyMessage(msg, "Orders", "Cleanup", "ClearDB_IND", null);
                }
            } else if (evt.mElement.equals("Debug")) {
                if (evt.mEvent.equals("InitializeDB_REQ")) {
                    // Reads jobs.xml from the root of external storage; wrapping it as an
                    // FvDataString sends the import down the URI branch of onOrdersJobImportReq.
                    final String filepath = "file://" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/jobs.xml";
                    clearDatabase();
                    FvDataString fvJobs = new FvDataString("Uri", filepath);
                    onOrdersJobImportReq(msg, new AppEvent("Orders", "Debug", "InitializeDB_REQ", fvJobs));
                    onDbContentChanged();
                    // Addressed only to the component that sent the request.
                    sendPrivateAppEventMessage("Orders", "Debug", "InitializedDB_IND", null, msg.mSrcCompId, 0L);
                } else if (evt.mEvent.equals("ClearDB_REQ")) {
                    // Unlike Cleanup with ClearDB_REQ, this path does not refresh cached views.
                    clearDatabase();
                    sendPrivateAppEventMessage("Orders", "Debug", "ClearDB_IND", null, msg.mSrcCompId, 0L);
                }
            }
        } else if (evt.mService.equals("Comm")) {
            if (evt.mElement.equals("Msg_IND")) {
                if (evt.mEvent.equals("Sent")) {
                    onCommMsgSentInd(evt);
                } else if (evt.mEvent.equals("Failed")) {
                    onCommMsgFailedInd(evt);
                }
            }
        } else if (evt.mService.equals("SystemCtrl")) {
            if (evt.mElement.equals("State_IND") && evt.mEvent.equals("Changed")) {
                // A system state change recomputes the ack queue interval at once instead of
                // waiting for the next queue run.
                updateProcessInterval();
            }
        }
    }

    private boolean onOrdersArchiveReq() {
        return archiveOrdersImpl(ARCHIVE_SELECTION);
    }

    private boolean onOldOrdersArchiveReq() {
        return archiveOrdersImpl(ARCHIVE_OLD);
    }

    private boolean onOrdersArchiveAllReq() {
        return archiveOrdersImpl(ARCHIVE_ALL_SELECTION);
    }


    /**
     * Flags matching jobs as archived and stamps ModificationTime, so CLEANUP_SELECTION's
     * seven-day window restarts from this moment. Each selection used here limits itself to rows
     * with no parent, so child jobs keep ArchiveFlag 0. Returns false only when the update throws;
     * zero matches is still success.
     */
    private boolean archiveOrdersImpl(final String selection) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues vals = new ContentValues();
            vals.put("ArchiveFlag", Integer.valueOf(1));
            vals.put("ModificationTime", System.currentTimeMillis());
            // The selections carry no placeholders, so an empty argument array is enough.
            int numJobs = db.update("Job", vals, selection, new String[] {
            });
            if (numJobs > 0) {
                Trace.i(TAG, "archiveOrdersImpl: Num jobs archived: " + numJobs);
            } else {
                Trace.i(TAG, "archiveOrdersImpl: No jobs to be archived");
            }

            db.setTransactionSuccessful();
            // Views are rebuilt here, before endTransaction commits; their queries go through the
            // same helper on the same thread.
            onDbContentChanged();
        } catch (Exception e) {
            Trace.e(TAG, "archiveOrdersImpl: Failed to exec SQL", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Collects each matching root with all its descendants, then deletes them and their acks in
     * one transaction; any exception rolls back every batch and reports false. Views are not
     * refreshed here.
     */
    private boolean onOrdersCleanupReq() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ArrayList<String> jobIdsToDelete = queryChildJobIds(db, CLEANUP_SELECTION, new String[] {});
            deleteJobsByIdImpl(db, jobIdsToDelete);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Trace.e(TAG, "onOrdersCleanupReq: Failed", e);
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Deletes jobs and their Ack rows in batches of at most 100 bound IDs per IN clause. The batch
     * count is size/100 + 1: 250 IDs give batches 0-99, 100-199 and 200-249, while exactly 200 IDs
     * give a third, empty sublist that the numIn check skips. Runs inside the caller's transaction
     * and opens none itself.
     */
    private void deleteJobsByIdImpl(SQLiteDatabase db, ArrayList<String> jobIds) {
        // delete in batches of numInChars ids per IN clause
        final int numInChars = 100;
        if (jobIds.isEmpty()) {
            Trace.i(TAG, "deleteJobsByIdImpl: no jobs to delete");
            return;
        }
        int numJobs = jobIds.size();
        int numBatches = (numJobs / numInChars) + 1;
        for (int b = 0; b < numBatches; b++) {
            List<String> jobIdsSubList = jobIds.subList(b * numInChars,
                    Math.min((b + 1) * numInChars, jobIds.size()));
            int numIn = jobIdsSubList.size();
            if (numIn > 0) {
                // Builds one placeholder per ID, e.g. three IDs give "?,?,?", so the IDs are bound
                // as arguments instead of being written into the SQL.
                String inJobId = TextUtils.join(",", Collections.nCopies(numIn, "?"));
                String[] inJobIdVals = jobIdsSubList.toArray(new String[0]);
                db.delete("Job", "ID in (" + inJobId + ")", inJobIdVals);
                // The same batch of IDs removes the matching Ack rows by JobID, so no ack remains
                // for a job deleted here.
                db.delete("Ack", "JobID in (" + inJobId + ")", inJobIdVals);
            }
        }
        Trace.i(TAG, "deleteJobsByIdImpl: deleted job ids: " + TextUtils.join(",", jobIds));
    }

    /**
     * Returns the IDs matching the selection followed by all their descendants, found by recursing
     * with ParentID=? on each match. For a root R with children A and B, where A has child C, the
     * result is R, A, C, B.
     */
    private ArrayList<String> queryChildJobIds(SQLiteDatabase db, String selection, String[] selectionArgs) {
        final String[] projection = {"ID",};
        ArrayList<String> jobIds = new ArrayList<String>();
        Cursor c = db.query(
                "Job",
                projection,
                selection,
                selectionArgs,
                null, null,
                null, null);
        try {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                jobIds.add(c.getString(0));
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        ArrayList<String> allIds = new ArrayList<String>();
        for (String parentId : jobIds) {
            ArrayList<String> childIds = queryChildJobIds(db, "ParentID=?", new String[] {parentId});
            allIds.addAll(childIds);
        }
        jobIds.addAll(allIds);
        return jobIds;

    }

    /**
     * Reads "<name>.xml" from the app assets and parses it with FvDataXmlStreamer. A missing asset
     * or a parse error is logged and yields null instead of an exception, so callers must handle
     * null. Once opened, the reader is closed on every path.
     */
    private IFvData loadConfig(String name) {
        Reader r = null;
        try {
            InputStream is = mContext.getAssets().open(name + ".xml");
            r = new InputStreamReader(is);
        } catch (IOException e) {
            Trace.e(TAG, "config file not found: " + name);
            return null;
        }

        try {
            return FvDataXmlStreamer.unstream(r);
        } catch (Exception e) {
            Trace.e(TAG, "could not unstream config: " + name, e);
            return null;
        } finally {
            try {
                r.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Carries the name of the failure event to publish and, optionally, its parameters; the import
     * handler sends that event with Ctx, plus RefItemNo where known, followed by these parameters.
     */
    private static class ImportException extends Exception {
        String event;
        FvDataList parameters;

        ImportException(String event_) {
            event = event_;
        }

        ImportException(String event_, FvDataList parameters_) {
            event = event_;
            parameters = parameters_;
        }
    }

    /**
     * Accepts a URI string or a list. A list with JobContainer is imported directly and answered
     * with the inserted job IDs. Otherwise the URI, from the string or the list's Uri item, is
     * read from a content, android.resource or file URI, or fetched by a SOAP getJobs call for
     * http, and the result goes through importJobs. Success and ImportException outcomes are
     * published; missing data and other errors go back to the sender when a message is given.
     */
    private void onOrdersJobImportReq(ETFMessage msg, AppEvent evt) {
        // Echoed in every answer so the requester can match it; stays n/a unless the list carries
        // Ctx.
        String ctx = "n/a";
        try {
            FvDataList fvJobs = null;

            if (evt.mData instanceof FvDataString) {
                String uri = evt.mData.getValue();
                Uri u = Uri.parse(uri);
                Trace.d(TAG, "Import job from " + u);

                // A URI without a scheme makes getScheme return null and throws here; the outer
                // catch then answers ImportError_IND.
                if (u.getScheme().equals("content") || u.getScheme().equals("android.resource") ||
                    u.getScheme().equals("file")) {
                    InputStream is = mContext.getContentResolver().openInputStream(u);
                    if (is != null) {
                        fvJobs = (FvDataList)FvDataXmlStreamer.unstream(new InputStreamReader(is, "UTF-8"));
                    }
                } else if(u.getScheme().equals("http")) {
                    try {
                        String key = u.getQueryParameter("key");
                        // The query string is dropped from the endpoint URL and only its key
                        // parameter travels, inside the SOAP body: for a URI with path /svc and
                        // query key=abc, the call targets scheme, authority and /svc, with body
                        // key abc.
                        String URL = u.getScheme() + "://" + u.getAuthority() + u.getPath();

                        FvDataList params = new FvDataList("Params")
                                .insertItem(new FvDataString("Namespace", "http://tempuri.org/"))
                                .insertItem(new FvDataString("Method", "getJobs"))
                                .insertItem(new FvDataString("URL", URL));
                        FvDataList body = new FvDataList("Body");
                        body.insertItem(new FvDataString("key", key));
                        params.insertItem(body);

                        // A failed SOAP call is only logged; fvJobs stays null and the request
                        // ends with ImportError_IND.
                        IFvData soapRes = SoapUtil.soapCall(params);
                        fvJobs = (FvDataList) soapRes;
                    } catch (Exception e) {
                        Trace.w(TAG, "Could not handle ACTION_SEND", e);
                    }
                } else {
                    Trace.e(TAG, "onOrdersJobImportReq: Unknown content scheme");
                }
            } else if (evt.mData instanceof FvDataList) {
                FvDataList data = (FvDataList)evt.mData;
                ctx = data.getValueAsString("Ctx", ctx);
                // A JobContainer carries catalog and items inline and takes a separate path that
                // reports the inserted IDs and returns before any URI handling.
                FvDataList jobCont = data.getItem("JobContainer", FvDataList.class);
                if (jobCont != null) {
                    List<Long> importedJobIds = null;
                    FvDataList jobItems;
                    jobItems = jobCont.getItem("Items", FvDataList.class);
                    // RefItemNo comes from the first JobItem under Items and is echoed in both the
                    // success and the error event; it stays empty when there is none.
                    String refItemNo = "";
                    if (jobItems != null) {
                        FvDataList jobItem = (FvDataList) jobItems.getItem("JobItem", FvDataList.class);
                        if (jobItem != null) {
                            refItemNo = jobItem.getValueAsString("RefItemNo", refItemNo);
                        }
                    }
                    try {
                        // Only ImportException is caught here; other exceptions reach the outer
                        // handler, which answers ImportError_IND without RefItemNo.
                        importedJobIds = importJobs(jobCont);
                        final FvDataList jobsInserted = new FvDataList("JobsInserted");
                        for (long jId : importedJobIds) {
                            jobsInserted.insertItem(new FvDataLong("JobId", jId));
                        }
                        FvDataList retEvt = new FvDataList("List")
                                .insertItem(new FvDataString("Ctx", ctx))
                                .insertItem(new FvDataString("RefItemNo", refItemNo))
                                .insertItem(jobsInserted);
                        sendPublicAppEventMessage("Orders", "Job", "ImportSuccess_IND", retEvt);
                    } catch (ImportException e) {
                        FvDataList retEvt = new FvDataList("List")
                                .insertItem(new FvDataString("Ctx", ctx))
                                .insertItem(new FvDataString("RefItemNo", refItemNo))
                                .insertAll(e.parameters);
                        sendPublicAppEventMessage("Orders", "Job",
                                e.event, retEvt);
                    }
                    return;
                }
                // Without a Uri item the value is null, Uri.parse then throws, and the generic
                // catch answers ImportError_IND.
                String uri = data.getValueAsString("Uri", null);
                Uri u = Uri.parse(uri);
                Trace.d(TAG, "Import job from " + u);

                if (u.getScheme().equals("content") || u.getScheme().equals("android.resource") ||
                    u.getScheme().equals("file")) {
                    InputStream is = mContext.getContentResolver().openInputStream(u);
                    if (is != null) {
                        fvJobs = (FvDataList) FvDataXmlStreamer.unstream(new InputStreamReader(is, "UTF-8"));
                    }
                } else if(u.getScheme().equals("http")) {
                    try {
                        String key = u.getQueryParameter("key");
                        String URL = u.getScheme() + "://" + u.getAuthority() + u.getPath();

                        FvDataList params = new FvDataList("Params")
                                .insertItem(new FvDataString("Namespace", "http://tempuri.org/"))
                                .insertItem(new FvDataString("Method", "getJobs"))
                                .insertItem(new FvDataString("URL", URL));
                        FvDataList body = new FvDataList("Body");
                        body.insertItem(new FvDataString("key", key));
                        params.insertItem(body);

                        IFvData soapRes = SoapUtil.soapCall(params);
                        fvJobs = (FvDataList) soapRes;
                    } catch (Exception e) {
                        Trace.w(TAG, "Could not handle ACTION_SEND", e);
                    }
                } else {
                    Trace.e(TAG, "onOrdersJobImportReq: Unknown content scheme");
                }
            } else {
                return;
            }

            // The URI path publishes success without the inserted IDs, unlike the JobContainer
            // path.
            if (fvJobs != null) {
                    importJobs(fvJobs);
                    FvDataList retEvt = new FvDataList("List")
                            .insertItem(new FvDataString("Ctx", ctx));
                    sendPublicAppEventMessage("Orders", "Job", "ImportSuccess_IND", retEvt);
            } else {
                Trace.d(TAG, "Unable to import job - fvDataIn is null");
                if (msg != null) {
                    FvDataList retEvt = new FvDataList("List")
                            .insertItem(new FvDataString("Ctx", ctx));
                    sendReplyMessage(msg, "Orders", "Job", "ImportError_IND", retEvt);
                }
            }
        } catch (ImportException e) {
            FvDataList retEvt = new FvDataList("List")
                    .insertItem(new FvDataString("Ctx", ctx))
                    .insertAll(e.parameters);
            sendPublicAppEventMessage("Orders", "Job", e.event, retEvt);
        } catch (SecurityException e) {
            Trace.e(TAG, "Problem in android security", e);
            if (msg != null) {
                FvDataList retEvt = new FvDataList("List")
                        .insertItem(new FvDataString("Ctx", ctx));
                sendReplyMessage(msg, "Orders", "Job", "SecurityException_IND", retEvt);
            }
        } catch (Exception e) {
            Trace.e(TAG, "Unable to import job", e);
            if (msg != null) {
                FvDataList retEvt = new FvDataList("List")
                        .insertItem(new FvDataString("Ctx", ctx));
                sendReplyMessage(msg, "Orders", "Job", "ImportError_IND", retEvt);
            }
        }
    }

    /**
     * Serves a named view from the cache when the request's parameters equal those stored in its
     * context; otherwise, or when the cache lacks ViewData, createView rebuilds the view and
     * publishes Update_IND itself.
     */
    private void onOrdersViewUpdateReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String viewName = params.getValueAsString("Name", null);
            FvDataList viewCtx = mViewContexts.get(viewName);
            if (viewCtx == null) {
                createView(params);
            } else {
                // In deferred mode onDbContentChanged adds a dirty item to the list stored under
                // this same name; a request without that item then differs from it, and the view
                // is rebuilt.
                IFvData viewParams = viewCtx.getItem("ViewParameters");
                if (params.equals(viewParams)) {
                    try {
                        Trace.d(TAG, "return cached view data");
                        IFvData viewData = viewCtx.getItemOrThrow("ViewData");
                        sendPublicAppEventMessage("Orders", "View", "Update_IND", viewData);
                    } catch (FvDataException e) {
                        // corrupted view context - just re-create the view
                        final String msg = "Corrupted view context: ViewData not found";
                        if (DEBUG_VIEWS) {
                            Trace.e(TAG, msg + "\n" + viewCtx.toString(), e);
                        } else {
                            Trace.e(TAG, msg, e);
                        }
                        createView(params);
                    }
                } else {
                    // view parameters changed - just re-create the view
                    createView(params);
                }
            }
        }
    }

    /**
     * Needs JobID and Ack; AppState is optional. The job update and the Ack insert share one
     * transaction, committed only when the job row exists. On success it asks SystemCtrl to stay
     * active so the timer picks the new ack up, and refreshes views; an exception is only logged
     * and rolls back.
     */
    private void onOrdersJobAckReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String jobId = params.getValueAsString("JobID", null);
            String ackId = params.getValueAsString("Ack", null);
            String appState = params.getValueAsString("AppState", null);
            if (jobId != null && ackId != null) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                boolean modified = false;
                db.beginTransaction();
                try {
                    modified = insertAckIntoDb(params, jobId, ackId, appState, db);
                    if (modified) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "onOrdersJobAckReq: Failed to insert Ack", e);
                } finally {
                    db.endTransaction();
                }
                if (modified) {
                    // immediately process ack queue
                    sendPublicAppEventMessage("SystemCtrl", "Update_REQ", "Active", null);
                    onDbContentChanged();
                }
            }
        }
    }

    /**
     * Turns an ack for a shipment into an ack for the nearest ancestor whose ClassID is not above
     * ackClassId (default 2), then reuses onOrdersJobAckReq with the found ID inserted as JobID.
     * The event must still carry Ack, which is separate from ackClassId.
     */
    private void onOrdersShipmentAckReq(AppEvent evt) {
        long ackId = 0;
        String jobId = null;
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList) evt.mData;
            jobId = params.getValueAsString("shipmentId", null);
            String ackClassId = params.getValueAsString("ackClassId", "2");
            ackId = Long.parseLong(ackClassId);

            if (!(jobId == null || ackId <= 0)) {
                // we have to find the ID of the order containing the shipment
                String jobId1 = jobId;
                // Starting above the class being sought makes the loop run at least once; with
                // ackClassId 99 or more it never runs and the shipment ID itself is acked.
                long classId = 99;

                try {
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();

                    // Moves up one parent per pass. With shipment class 4, parent class 3,
                    // grandparent class 2 and ackClassId 2, the passes move to the parent, then to
                    // the grandparent, and stop after reading class 2; jobId1 is then the
                    // grandparent's ID.
                    while (classId > ackId) {
                        String sql = "select ParentID, ClassID from Job where ID =?";

                        Cursor cursor = db.rawQuery(sql, new String[]{jobId1});
                        try {
                            if (cursor.moveToFirst()) {
                                // A NULL ParentID reads as 0 through getLong, so the next pass
                                // finds no job and stops with jobId1 null.
                                String parentId = Long.toString(cursor.getLong(0));
                                classId = cursor.getLong(1);
                                if (classId > ackId)
                                    jobId1 = parentId;
                            } else {
                                // job not found, stop searching
                                jobId1 = null;
                                break;
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "Exception: Unable to find shipment parent Id", e);
                    return;
                }
                jobId = jobId1;
            } else {
                jobId = null;
            }

            // insertItem adds JobID to the event's own parameter list, so the event passed on
            // carries it.
            if (!StringUtils.isEmpty(jobId)) {
                // convert shipment ack to job ack
                params.insertItem(new FvDataString("JobID", jobId));
                // and call ack job
                onOrdersJobAckReq(evt);

            } else {
                Trace.e(TAG, "ERROR: Unable to find shipment parent Id");
            }
        }
    }

    /**
     * Handles each list item carrying JobID and Ack in one transaction. It commits when at least
     * one job was updated, so items naming unknown jobs are skipped, but an exception on any item
     * rolls back all of them.
     */
    private void onOrdersJobMultipleAckReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            boolean modified = false;
            db.beginTransaction();
            try {
                for (IFvData d : params) {
                    if (d instanceof FvDataList) {
                        FvDataList ack = (FvDataList)d;
                        String jobId = ack.getValueAsString("JobID", null);
                        String ackId = ack.getValueAsString("Ack", null);
                        String appState = ack.getValueAsString("AppState", null);
                        if (jobId != null && ackId != null) {
                            boolean ok = insertAckIntoDb(ack, jobId, ackId, appState, db);
                            // |= keeps modified true once any ack went in, whatever later items
                            // return.
                            modified |= ok;
                        }
                    }
                }
                if (modified) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                Trace.e(TAG, "onOrdersJobMultipleAckReq: Failed to insert Acks", e);
            } finally {
                db.endTransaction();
            }
            if (modified) {
                // immediately process ack queue
                sendPublicAppEventMessage("SystemCtrl", "Update_REQ", "Active", null);
                onDbContentChanged();
            }
        }
    }

    /**
     * Updates the job's StateID, its SeqNo when the ack groups give a priority for its JobtypID
     * and the new state, ModificationTime and the optional AppState, then inserts an Ack copied
     * from that job. Returns true only when the job row existed; exceptions propagate. Callers run
     * it inside a transaction so both writes commit or roll back together.
     */
    private boolean insertAckIntoDb(FvDataList ack, String jobId, String ackId,
                                    String appState, SQLiteDatabase db) {
        String jobTypId = null;
        String[] whereArgs = {jobId};
        Cursor c = db.query(
                "Job",
                JOBTYP_ID_PROJECTION,
                "ID=?",
                whereArgs,
                null, null,
                null);
        try {
            // An unknown job leaves jobTypId null, so getStatePrio returns null and no SeqNo is
            // set; the update below then matches nothing.
            if (c.moveToFirst()) {
                jobTypId = c.getString(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("StateID", ackId);
        String prio = getStatePrio(ackId, jobTypId);
        if (prio != null) {
            values.put("SeqNo", prio);
        }
        values.put("ModificationTime", System.currentTimeMillis());
        if (appState != null) {
            values.put("AppState", appState);
        }
        int n = db.update(
                "Job",
                values,
                "ID=?",
                whereArgs);
        if (n > 0) {
            IFvData doc = ack.getItem("Doc");
            // The optional Doc list is stored as light XML, which sendAck unstreams again.
            String docString = doc != null ? FvDataXmlStreamer.streamLight(doc) : null;

            // TODO: check event time is within delta of role time?
            Date eventDate = null;
            FvDataString evtTime = ack.findItem("extEventTime", FvDataString.class);
            if (evtTime != null) {
                try {
                    // times in the wire protocol is in seconds
                    eventDate = new Date(1000 * Long.valueOf(evtTime.getValue()));
                } catch (Exception e) {
                    // NOP - value null if parsing failed
                }
            }
            if (eventDate == null) {
                eventDate = new Date(); // use current timestamp
            }

            // Binds the formatted event time, the Doc text and the job ID; the other Ack columns
            // are copied from the just-updated job row, with ProcessedFlag and SendState 0 so the
            // timer queue picks the row up.
            final String sql = INSERT_ACK_SQL;
            Trace.d(TAG, sql);
            // note, if no job found the above update will not insert any ack
            Object[] objs = {
                    DateTimeUtils.formatMachineReadableDateTime(eventDate),
                    docString,
                    jobId,
            };
            db.execSQL(sql, objs);
            return true;
        } else {
            Trace.e(TAG, "insertAckIntoDb: Failed to update job ID " + jobId);
        }
        return false;
    }

    /**
     * The job is only flagged archived, not removed, and only that single row; its children keep
     * their flag. Delete_IND echoes the request even when JobID is missing.
     */
    private void onOrdersJobDeleteReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String jobId = params.getValueAsString("JobID", null);

            if (jobId != null) {
                long jId = Long.valueOf(jobId);
                archiveJob(jId);
                onDbContentChanged();
            }

            sendPublicAppEventMessage("Orders", "Job", "Delete_IND", params);
        }
    }

    /**
     * Deletes every job whose OrderID matches, along with its descendants and their acks, and
     * answers the sender with a JobsCanceled list describing each matched job. When any job
     * matched, it sends one cancel ack with state 4 through sendAckImpl using the request's
     * AckUri, AckNamespace and DocContext, without checking the outcome. The ctx "cancel" does not
     * start with "Orders:", so Comm's indications for that message are ignored.
     */
    private void onOrdersJobCancelReq(ETFMessage msg, AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String orderId = params.getValueAsString("OrderIdOfOrderToCancel", null);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            // find all jobs in the order and delete them
            Cursor c = db.query(
                    "Job",
                    CANCEL_PROJECTION,
                    "OrderID=?",
                    new String[] {orderId},
                    null, null,
                    null, null);
            FvDataList canceledJobs = new FvDataList("JobsCanceled");

            db.beginTransaction();
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String id = c.getString(0);
                    String classId = c.getString(1);
                    String itemNo = c.getString(2);
                    String appState = c.getString(3);
                    // Selecting by the job's own ID returns it followed by all its descendants, so
                    // each pass deletes one matched job's whole subtree.
                    ArrayList<String> childJobIds = queryChildJobIds(db, "id=?", new String[]{id});
                    deleteJobsByIdImpl(db, childJobIds);
                    // The entry holds values read from the cursor; a NULL AppState is sent as an
                    // empty string.
                    canceledJobs.insertItem(new FvDataList.Builder("Job")
                            .insertString("JobID", id)
                            .insertString("JobClassID", classId)
                            .insertString("JobItemNo", itemNo)
                            .insertString("JobAppState", appState != null ? appState : "")
                            .toFvList());
                    c.moveToNext();
                }
            } finally {
                // ensure that jobs that were deleted successfully remain deleted
                // in case of error
                db.setTransactionSuccessful();
                db.endTransaction();
                c.close();
            }
            if (canceledJobs.getNumItems() > 0) {
                String ackUri = params.getValueAsString("AckUri", null);
                String ackNamespace = params.getValueAsString("AckNamespace", null);
                String dateTime = DateTimeUtils.formatMachineReadableDateTime(new Date());
                IFvData docContext = params.getItem("DocContext");
                // uniqueId is empty instead of null so the SOAP branch of sendAckImpl, which needs
                // a non-null value, can still build the message.
                sendAckImpl("cancel", "4", "", ackUri, ackNamespace,
                        dateTime, null, null, null, null, docContext);
                Trace.e(TAG, "Cancelled " + canceledJobs.getNumItems() +
                        " jobs for OrderID: " + orderId);
                onDbContentChanged();
            } else {
                Trace.e(TAG, "No job to cancel found for OrderID: " + orderId);
            }
            // Sent in every case, with an empty list when no job matched.
            sendReplyMessage(msg, "Orders", "Job", "Canceled_IND", canceledJobs);
        }
    }

    /**
     * JobID and AppState must both be present as strings; a missing item throws and ends in
     * SetAppStateFailed_IND, as does a job ID matching no row, because updateAppStateInDb throws
     * and the transaction rolls back. Ctx is echoed in either answer.
     */
    private void onOrdersJobSetAppStateReq(ETFMessage msg, AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String ctx = params.getValueAsString("Ctx", "n/a");
            try {
                String jobId = params.getItemOrThrow("JobID", FvDataString.class).mValue;
                String appState = params.getItemOrThrow("AppState", FvDataString.class).mValue;
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    updateAppStateInDb(jobId, appState, db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                FvDataList retEvt = new FvDataList.Builder("List")
                        .insertString("Ctx", ctx)
                        .toFvList();
                sendReplyMessage(msg, "Orders", "Job", "SetAppStateSuccess_IND", retEvt);
                onDbContentChanged();
            } catch (Exception e) {
                Trace.e(TAG, "onOrdersJobSetAppStateReq failed", e);
                FvDataList retEvt = new FvDataList.Builder("List")
                        .insertString("Ctx", ctx)
                        .toFvList();
                sendReplyMessage(msg, "Orders", "Job", "SetAppStateFailed_IND", retEvt);
            }
        }
    }

    /**
     * Updates Scancode and, from extData, SeqNo of one job, always bumping ModificationTime; Doc/
     * items in extData are skipped. Runs without a transaction, swallows exceptions, and refreshes
     * views and publishes Change_IND only when exactly one row changed. With neither value given,
     * the ModificationTime update still counts as a change.
     */
    private void onOrdersJobChangeReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String jobId = params.getValueAsString("jobId", null);
            String scancode = params.getValueAsString("scancode2Set", null);
            FvDataList extData = (FvDataList)params.getItem("extData");

            if (jobId != null) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                boolean modified = false;
                try {
                    ContentValues values = new ContentValues();
                    if (scancode != null)
                        values.put("Scancode", scancode);

                    if(null != extData) {
                        for (int i = 0; i < extData.getNumItems(); i++) {
                            IFvData item = extData.getItemAt(i);
                            if (item instanceof FvDataString) {
                                String feature = item.getFeature();
                                if ("SeqNo".equals(feature)) {
                                    values.put("SeqNo", item.getValue());
                                } else if (feature.startsWith("Doc/")) {
                                    // Doc parts are not applied here
                                }
                            }
                        }
                    }
                    values.put("ModificationTime", System.currentTimeMillis());
                    int rows = db.update("Job",
                            values,
                            "ID=? ",
                            new String[]{jobId});
                    modified = (1 == rows) ? true : false;
                } catch (Exception ignore) {
                }

                if (modified) {
                    onDbContentChanged();
                    sendPublicAppEventMessage("Orders", "Job", "Change_IND", params);
                }
            }
        }
    }

    /**
     * Like onOrdersJobChangeReq, plus StateID from state2set. A non-numeric state2set throws
     * inside the try and is swallowed, so nothing is written and no event goes out. This sets the
     * state without creating an Ack row.
     */
    private void onOrdersShipmentChangeReq(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            String jobId = params.getValueAsString("shipmentId", null);
            String state = params.getValueAsString("state2set", null);
            String scancode = params.getValueAsString("scancode2Set", null);
            FvDataList extData = (FvDataList)params.getItem("extData");

            if (jobId != null) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                boolean modified = false;
                try {
                    ContentValues values = new ContentValues();
                    if (state != null)
                            values.put("StateID", Integer.valueOf(state));
                    if (scancode != null)
                        values.put("Scancode", scancode);

                    if(null != extData) {
                        for (int i = 0; i < extData.getNumItems(); i++) {
                            IFvData item = extData.getItemAt(i);
                            if (item instanceof FvDataString) {
                                String feature = item.getFeature();
                                if ("SeqNo".equals(feature)) {
                                    values.put("SeqNo", item.getValue());
                                } else if (feature.startsWith("Doc/")) {
                                    // Doc parts are not applied here
                                }
                            }
                        }
                    }
                    values.put("ModificationTime", System.currentTimeMillis());
                    int rows = db.update("Job",
                            values,
                            "ID=? ",
                            new String[]{jobId});

                    modified = (1 == rows) ? true : false;
                } catch (Exception ignore) {
                }

                if (modified) {
                    onDbContentChanged();
                    sendPublicAppEventMessage("Orders", "Shipment", "Change_IND", params);
                }
            }
        }
    }

    /**
     * Answers with ViewById_IND carrying Ctx and the job row as a Shipment list, or with
     * ViewById_FAILED and no data when shipmentId is missing or the query throws.
     */
    private void onOrdersViewShipmentByIdReq(AppEvent evt) {
        boolean found = false;

        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList) evt.mData;
            String jobId = params.getValueAsString("shipmentId", null);
            String ctx = params.getValueAsString("Ctx", "n/a");
            String[] args = new String[]{jobId};
            FvDataList evtData = new FvDataList("List");
            evtData.insertItem(new FvDataString("Ctx", ctx));

            if (jobId != null) {
                SQLiteDatabase db = mDbHelper.getWritableDatabase();
                try {
                    FvDataList job = DbToFv.query(db, VIEW_SHIPMENT_BY_ID_SQL, args, "Shipment");
                    evtData.insertItem(job);
                    found = true;
                } catch (Exception e) {
                    found = false;
                }
            }
            if(found) {
                sendPublicAppEventMessage("Orders", "Shipment", "ViewById_IND", evtData);
            }
            else {
                sendPublicAppEventMessage("Orders", "Shipment", "ViewById_FAILED", null);
            }
        }

    }

    /**
     * Handles Comm's Sent indication for messages whose ServiceData Ctx reads "Orders:<ackId>", as
     * built by sendAck; other contexts are ignored. A fleetdev URI just sets SendState 2. For SOAP
     * the result decides: 0 or true gives SendState 2, anything else 99, and -2 also shows the
     * rejection notification; whenever the Ack row exists, the job's StateIDBackend is set to the
     * sent state. Missing items throw FvDataException, which is only logged.
     */
    private void onCommMsgSentInd(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            try {
                String uri = params.findItemOrThrow("ServiceData/Uri", FvDataString.class).mValue;
                String ctx = params.findItemOrThrow("ServiceData/Ctx", FvDataString.class).mValue;
                if (!ctx.startsWith("Orders:")) {
                    return;
                }
                // For "Orders:42" the split yields "42", the Ack row ID.
                String[] ctxParts = ctx.split(":");
                String ackId = ctxParts[1];
                if ("fleetdev".equals(Uri.parse(uri).getScheme())) {
                    Trace.i(TAG, "Ack sent - ctx: " + ctx);
                    updateAckSendState(ackId, 2);
                } else {
                    String ack = params.findItemOrThrow("MessageData/Body/" +
                            "fahrzeugRueckmeldung/QuittungTyp_Passomakro_Typ_State", FvDataString.class).mValue;
                    String soapRes = params.getItemOrThrow("SoapRes", FvDataString.class).mValue;
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    String[] whereArgs = {ackId};

                    Cursor c = db.query(
                            "Ack",
                            SOAP_PROJECTION,
                            "ID=?",
                            whereArgs,
                            null, null,
                            null);
                    try {
                        if (c.moveToFirst()) {
                            String jobId = c.getString(0);
                            ContentValues vals = new ContentValues();
                            if (soapRes.equals("0") || soapRes.equals("true")) {
                                // successful
                                Trace.i(TAG, "Ack sent - ackId: " + ackId + ", state: " + ack);
                                vals.put("SendState", Integer.valueOf(2));
                            } else {
                                // SOAP call failed
                                Trace.e(TAG, "Ack sent - ackId: " + ackId + ", state: " + ack + " - SoapRes: " + soapRes);
                                vals.put("SendState", Integer.valueOf(99));
                                if (soapRes.equals("-2")) {
                                    // show warning message to driver
                                    showAckRejectedNotification();
                                }
                            }
                            db.update(
                                    "Ack",
                                    vals,
                                    "ID=?",
                                    whereArgs);

                            vals = new ContentValues();
                            // StateIDBackend takes the state value from the message body, not the
                            // job's current StateID.
                            vals.put("StateIDBackend", Integer.valueOf(ack));
                            vals.put("ModificationTime", System.currentTimeMillis());
                            int n = db.update(
                                    "Job",
                                    vals,
                                    "ID=?",
                                    new String[] {jobId});
                            if (n > 0) {
                                onDbContentChanged();
                            }
                        } else {
                            Trace.e(TAG, "No Ack found in Ack table for ID: " + ackId + ", ack: " + ack);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (FvDataException e) {
                Trace.e(TAG, "onCommMsgSentInd", e);
            }
        }
    }

    /**
     * Mirrors onCommMsgSentInd for failures: SendState becomes 99 for both transports, and for
     * SOAP the job's StateIDBackend is still set to the attempted state. sendAcks only picks
     * SendState 0, so these acks are not resent by the timer.
     */
    private void onCommMsgFailedInd(AppEvent evt) {
        if (evt.mData instanceof FvDataList) {
            FvDataList params = (FvDataList)evt.mData;
            try {
                String uri = params.findItemOrThrow("ServiceData/Uri", FvDataString.class).mValue;
                String ctx = params.findItemOrThrow("ServiceData/Ctx", FvDataString.class).mValue;
                if (!ctx.startsWith("Orders:")) {
                    return;
                }
                String[] ctxParts = ctx.split(":");
                String ackId = ctxParts[1];
                if ("fleetdev".equals(Uri.parse(uri).getScheme())) {
                    Trace.i(TAG, "Ack failed - ctx: " + ctx);
                    updateAckSendState(ackId, 99);
                } else {
                    String ack = params.findItemOrThrow("MessageData/Body/" +
                            "fahrzeugRueckmeldung/QuittungTyp_Passomakro_Typ_State", FvDataString.class).mValue;
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();
                    String[] whereArgs = {ackId};

                    Cursor c = db.query(
                            "Ack",
                            SOAP_PROJECTION,
                            "ID=?",
                            whereArgs,
                            null, null,
                            null);
                    try {
                        if (c.moveToFirst()) {
                            String jobId = c.getString(0);
                            Trace.e(TAG, "Ack failed - ackId: " + ackId + ", state: " + ack);
                            ContentValues vals = new ContentValues();
                            vals.put("SendState", Integer.valueOf(99));
                            db.update(
                                    "Ack",
                                    vals,
                                    "ID=?",
                                    whereArgs);

                            vals = new ContentValues();
                            vals.put("StateIDBackend", Integer.valueOf(ack));
                            vals.put("ModificationTime", System.currentTimeMillis());
                            int n = db.update(
                                    "Job",
                                    vals,
                                    "ID=?",
                                    new String[] {jobId});
                            if (n > 0) {
                                onDbContentChanged();
                            }
                        } else {
                            Trace.e(TAG, "No Ack found in Ack table for ID: " + ackId + ", ack: " + ack);
                        }
                    } finally {
                        c.close();
                    }
                }
            } catch (FvDataException e) {
                Trace.e(TAG, "onCommMsgFailedInd", e);
            }
        }
    }

    /**
     * Looks the Ack row up first so a missing row is logged; the update alone would simply match
     * nothing.
     */
    private void updateAckSendState(String ackId, int state) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        String[] whereArgs = {ackId};

        Cursor c = db.query(
                "Ack",
                SOAP_PROJECTION,
                "ID=?",
                whereArgs,
                null, null,
                null);
        try {
            if (c.moveToFirst()) {
                ContentValues vals = new ContentValues();
                vals.put("SendState", state);
                db.update(
                        "Ack",
                        vals,
                        "ID=?",
                        whereArgs);
            } else {
                Trace.e(TAG, "No Ack found in Ack table for ID: " + ackId);
            }
        } finally {
            c.close();
        }
    }

    /**
     * In immediate mode every cached view is rebuilt, and republished if its model changed;
     * otherwise each view's stored parameters get a dirty item and the rebuild waits for that
     * view's next Update_REQ. Views never requested are not in the map and cost nothing.
     */
    private void onDbContentChanged() {
        for (FvDataList viewCtx : mViewContexts.values()) {
            if (mImmediateViewUpdate) {
                updateViewContext(viewCtx);
            } else {
                FvDataList viewParams = viewCtx.getItem("ViewParameters",
                        FvDataList.class);
                if (viewParams != null) {
                    viewParams.insertItem(new FvDataLong("dirty", 1L));
                }
            }
        }
    }

    /**
     * Returns 0 when no job has the UniqueID or the query fails; importJobs treats 0 as not found,
     * relying on SQLite row IDs starting at 1.
     */
    private long findJobIdByUniqueId(String uniqueId) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String sql = SQL_SELECT_ID_BY_UNIQUE_ID;
            String[] args = {
                    uniqueId,
            };
            Cursor c = db.rawQuery(sql, args);
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Trace.e(TAG, "Unable to find job by UUID", e);
        }
        return 0L;
    }

    /**
     * Looks for an unarchived job whose ItemNo equals the given value and returns the first one
     * found; 0 means none or a query error.
     */
    private long findJobIdByAuftragNr1(String auftragNr1) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            String sql = SQL_SELECT_ID_BY_AUFTRAG;
            String[] args = {
                    auftragNr1,
            };
            Cursor c = db.rawQuery(sql, args);
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            Trace.e(TAG, "Unable to find job by AuftragNr1", e);
        }
        return 0L;
    }

    /**
     * Walks the Catalog entries; each names a type and a UniqueID, and the JobItem with that
     * UniqueID under Items supplies the job data. Every entry is first checked against the app's
     * versionCode. Each job is written in its own transaction, so an ImportException from a later
     * entry leaves earlier entries imported. Returns the new or updated job IDs in catalog order.
     */
    private List<Long> importJobs(FvDataList fvJobs) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        FvDataList fvCatalog = fvJobs.getItemOrThrow("Catalog", FvDataList.class);
        FvDataList fvItems = fvJobs.getItemOrThrow("Items", FvDataList.class);
        for (IFvData o : fvCatalog) {
            FvDataList catalog = (FvDataList)o;
            String type = catalog.getValueAsString("Type", "none");
            String uniqueID = catalog.getValueAsString("UniqueID", "none");
            String AuftragNr1 = catalog.getValueAsString("AuftragNr1", "none");
            String updateCheck = catalog.getValueAsString("UpdateCheck", "none");
            long formatVersion = 0L;
            FvDataLong formatVersionItem = catalog.getItem("Version",
                    FvDataLong.class);
            if (null != formatVersionItem) {
                formatVersion = formatVersionItem.mValue;
            }

            int appVersionCode = 0;
            try {
                appVersionCode = mContext.
                        getPackageManager().
                        getPackageInfo(mContext.getPackageName(),
                                0).
                        versionCode;
            } catch (Exception e) {
                Trace.e(TAG, "Unable to get appVersionCode", e);
            }

            int minAppVersionCode = 0;
            FvDataLong minAppVersionCodeItem = catalog.getItem("MinAppVersionCode",
                    FvDataLong.class);
            if (null != minAppVersionCodeItem) {
                minAppVersionCode = (int) minAppVersionCodeItem.mValue;
            }

            // With MinAppVersionCode 30 and an installed versionCode 25 the import stops with
            // AppVersionError_IND carrying 30 and 25. If the versionCode lookup failed it stays 0,
            // so any positive minimum rejects the import.
            if (appVersionCode < minAppVersionCode) {
                Trace.e(TAG, "AppVersionError: MinExpected " + minAppVersionCode + " Actual " + appVersionCode);
                FvDataList parameters = new FvDataList("List")
                        .insertItem(new FvDataLong("MinExpected", (long) minAppVersionCode))
                        .insertItem(new FvDataLong("Actual", (long) appVersionCode));
                throw new ImportException("AppVersionError_IND", parameters);
            }

            // Job_New needs catalog Version 2 or higher and refuses a UniqueID already stored,
            // archived or not.
            if (type.equals("Job_New")) {
                if (formatVersion < 2) {
                    Trace.e(TAG, "VersionError: MinExpected 2 Actual " + formatVersion);
                    FvDataList parameters = new FvDataList("List")
                            .insertItem(new FvDataLong("MinExpected", 2L))
                            .insertItem(new FvDataLong("Actual", formatVersion));

                    throw new ImportException("VersionError_IND", parameters);
                }
                long job = findJobIdByUniqueId(uniqueID);
                if (job != 0L) {
                    throw new ImportException("AlreadyImported_IND");
                }
                FvDataList fvJob = null;
                for (IFvData job1 : fvItems) {
                    if (job1.getFeature().equals("JobItem") &&
                        job1 instanceof FvDataList) {
                        FvDataList jobItem = (FvDataList) job1;
                        if (jobItem.getValueAsString("UniqueID", "n/a").equals(uniqueID)) {
                            fvJob = jobItem;
                            break;
                        }
                    }
                }
                if (fvJob == null) {
                    throw new ImportException("ImportError_IND");
                }
                ids.add(insertJobs(fvJob));
            } else if (type.equals("Job_Partial")) {
                if (formatVersion < 1) {
                    Trace.e(TAG, "VersionError: MinExpected 1 Actual " + formatVersion);
                    FvDataList parameters = new FvDataList("List")
                            .insertItem(new FvDataLong("MinExpected", 1L))
                            .insertItem(new FvDataLong("Actual", formatVersion));

                    throw new ImportException("VersionError_IND", parameters);
                }
                long job = findJobIdByUniqueId(uniqueID);
                if (job == 0L) {
                    long jobId = 0L;

                    // With KeepOrderId, an unarchived job whose ItemNo equals AuftragNr1 is
                    // updated in place; otherwise, or when none is found, jobId stays 0 and a new
                    // job is inserted.
                    if(updateCheck.equals("KeepOrderId")) {
                        jobId = findJobIdByAuftragNr1(AuftragNr1);
                    }
                    FvDataList fvJob = null;
                    for (IFvData job1 : fvItems) {
                        if (job1.getFeature().equals("JobItem") &&
                            job1 instanceof FvDataList) {
                            FvDataList jobItem = (FvDataList) job1;
                            if (jobItem.getValueAsString("UniqueID", "n/a").equals(uniqueID)) {
                                fvJob = jobItem;
                                break;
                            }
                        }
                    }
                    if (fvJob == null) {
                        throw new ImportException("ImportError_IND");
                    }
                    ids.add(insertPartialJob(fvJob, jobId));
                } else {
                    Trace.w(TAG, "Job already imported.");
                }
            } else {
                // Unknown types are skipped, not rejected.
                Trace.w(TAG, "Unknown item type: " + type);
            }
        }
        return ids;
    }

    /**
     * Writes a whole job tree in one transaction, so a failure at any node rolls back the entire
     * tree, and refreshes views after the commit. Returns the root's ID, or -1 when the root item
     * held no fields.
     */
    private long insertJobs(FvDataList jobs) throws Exception {
        Trace.d(TAG, "insert job: " + jobs);
        long id = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            id = insertJobsImpl(db, jobs, 0L);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onDbContentChanged();
        return id;
    }

    /**
     * parentId is the ID of an existing job to update; 0 means insert a new job. Both cases run in
     * one transaction followed by a view refresh.
     */
    private long insertPartialJob(FvDataList job, long parentId) throws Exception {
        Trace.d(TAG, "insert job: " + job);
        long id = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if(parentId != 0L) {
                 id = updatePartialJobImpl(db, job, parentId);
            }
            else {
                id = insertPartialJobImpl(db, job);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        onDbContentChanged();
        return id;
    }


    /**
     * Applies only Doc, as light XML, and SeqNo from the item; every other field is ignored. The
     * UPDATE runs once per item with the values collected so far, so the last pass writes them all
     * with a fresh ModificationTime. Returns the given ID even when no row matched.
     */
    private long updatePartialJobImpl(SQLiteDatabase db, FvDataList fvData, long jobId) {

        ContentValues vals = new ContentValues();

        for (IFvData data : fvData) {
            String feature = data.getFeature();

            if (data instanceof FvDataList) {
                if(feature.equals("Doc")) {
                    vals.put(feature, FvDataXmlStreamer.streamLight(data));
                }
            } else {
                if(feature.equals("SeqNo")) {

                    vals.put("SeqNo", data.getValue());
                }
            }
            vals.put("ModificationTime", System.currentTimeMillis());
            db.update("Job", vals, "ID=?", new String[]{Long.toString(jobId)});
        }

        return jobId;
    }

    /**
     * Inserts one job without sub-jobs, copying each scalar item into the column of the same name
     * and each list whose name starts with Doc as light XML. Parent and child are linked from both
     * sides: a non-empty RefItemNo looks for an existing parent, and after the insert any stored
     * job referring to this job's ItemNo gets it as parent, so partners can arrive in either
     * order.
     */
    private long insertPartialJobImpl(SQLiteDatabase db, FvDataList job) throws Exception {
        ContentValues vals = new ContentValues();

        for (IFvData data : job) {
            String feature = data.getFeature();
            if (data instanceof FvDataList) {
                if (feature.startsWith("Doc")) {
                    vals.put(feature, FvDataXmlStreamer.streamLight(data));
                }
            } else {
                if (feature.equals("UniqueID") &&
                    data instanceof FvDataString) {
                    vals.put("UniqueID", data.getValue());

                }
                // if we have a nonempty RefItemNo, also check to find a
                // partner RefItemNo to link parent and child jobs
                else if (feature.equals("RefItemNo") &&
                         data instanceof FvDataString &&
                         !StringUtils.isEmpty(data.getValue())) {
                    vals.put("RefItemNo", data.getValue());

                    String refItemNo = data.getValue();
                    String refClassId = job.getValueAsString("RefClassID", null);
                    String[] projection = { "ID" };
                    Cursor c;
                    // With RefClassID the parent must match both ItemNo and ClassID; without it
                    // any job with that ItemNo qualifies, and the first row found is used.
                    if (refClassId != null) {
                        String selection = "ItemNo=? AND " +
                                "ClassID=?";
                        String[] selectionArgs = { refItemNo, refClassId };
                        c = db.query("Job", projection,
                                selection, selectionArgs,
                                null, null, null);
                    } else {
                        String selection = "ItemNo=?";
                        String[] selectionArgs = { refItemNo };
                        c = db.query("Job", projection,
                                selection, selectionArgs,
                                null, null, null);
                    }
                    try {
                        if (c.moveToFirst()) {
                            // Without a match ParentID stays unset; the link is made later when
                            // the parent is inserted and runs the update below.
                            vals.put("ParentID", c.getInt(0));
                        }
                    } finally {
                        c.close();
                    }
                } else {
                    // RefClassID and every other scalar item land here, so item names must be Job
                    // column names or the insert fails.
                    vals.put(feature, data.getValue());
                }
            }
        }
        long id;
        if (vals.size() > 0) {
            // Defaults: state 0 for StateID and StateIDBackend, and, when no SeqNo is given, one
            // derived from the ack groups for JobtypID and the state; a missing priority stores
            // SeqNo as NULL.
            if (!vals.containsKey("StateID")) {
                vals.put("StateID", Integer.valueOf(0));
            }
            if (!vals.containsKey("StateIDBackend")) {
                vals.put("StateIDBackend", Integer.valueOf(0));
            }
            if (!vals.containsKey("SeqNo") &&
                vals.containsKey("JobtypID")) {
                String prio = getStatePrio(vals.getAsString("StateID"),
                        vals.getAsString("JobtypID"));
                vals.put("SeqNo", prio);
            }
            long now = System.currentTimeMillis();
            vals.put("ArchiveFlag", Integer.valueOf(0));
            vals.put("CreationTime", now);
            vals.put("ModificationTime", now);

            // SQLiteDatabase.insert returns -1 instead of throwing on an SQL error, hence the
            // explicit check.
            id = db.insert("Job", null, vals);
            if (id < 0) {
                throw new Exception("Unable to insert job: " + vals);
            }

            // check if insert was the partner of a child job, then link
            // accordingly
            if (vals.containsKey("ItemNo")) {
                String itemNo = vals.getAsString("ItemNo");
                String classId = vals.getAsString("ClassID");

                // Matches children that named this job's ItemNo with either no class or this job's
                // ClassID, mirroring the parent lookup above.
                String whereClause = "RefItemNo=? AND (" +
                        "RefClassID IS NULL OR " +
                        "RefClassID=?)";
                String[] whereArgs = { itemNo, classId };

                ContentValues cvs = new ContentValues();
                cvs.put("ParentID", Long.valueOf(id));
                cvs.put("ModificationTime", System.currentTimeMillis());

                db.update("Job", cvs, whereClause, whereArgs);
            }
        } else {
            // we did not find any job data in the XML
            id = -1;
        }

        return id;
    }
    /**
     * Inserts one job and recurses into its Jobs list, giving each sub-job this job's new ID as
     * ParentID. Scalar items become columns of the same name and lists starting with Doc are
     * stored as light XML; other lists, Jobs included, are not stored. A node with no fields gets
     * ID -1, and since only IDs above 0 set ParentID, its sub-jobs become top-level jobs. Each
     * entry of Jobs must be a list.
     */
    private long insertJobsImpl(SQLiteDatabase db, FvDataList job, long parentId) throws Exception {
        ContentValues vals = new ContentValues();
        if (parentId > 0) {
            vals.put("ParentID", parentId);
        }
        for (IFvData data : job) {
            String feature = data.getFeature();
            if (data instanceof FvDataList) {
                if (feature.startsWith("Doc")) {
                    vals.put(feature, FvDataXmlStreamer.streamLight(data));
                }
            } else {
                if (feature.equals("UniqueID") &&
                    data instanceof FvDataString) {
                    vals.put("UniqueID", data.getValue());

                } else {
                    vals.put(feature, data.getValue());
                }
            }
        }
        long id;
        if (vals.size() > 0) {
            if (!vals.containsKey("StateID")) {
                vals.put("StateID", Integer.valueOf(0));
            }
            if (!vals.containsKey("StateIDBackend")) {
                vals.put("StateIDBackend", Integer.valueOf(0));
            }
            if (!vals.containsKey("SeqNo") &&
                vals.containsKey("JobtypID")) {
                String prio = getStatePrio(vals.getAsString("StateID"),
                                           vals.getAsString("JobtypID"));
                vals.put("SeqNo", prio);
            }
            long now = System.currentTimeMillis();
            vals.put("ArchiveFlag", Integer.valueOf(0));
            vals.put("CreationTime", now);
            vals.put("ModificationTime", now);

            id = db.insert("Job", null, vals);
            if (id < 0) {
                throw new Exception("Unable to insert job: " + vals);
            }
        } else {
            // we did not find any job data in the XML
            id = -1;
        }

        FvDataList jobs = job.getItem("Jobs", FvDataList.class);
        if (jobs != null) {
            for (IFvData o : jobs) {
                FvDataList subJob = (FvDataList)o;
                insertJobsImpl(db, subJob, id);
            }
        }

        return id;
    }

    /**
     * Flags a single row and leaves ModificationTime unchanged, so the cleanup age counts from the
     * job's last other change.
     */
    private void archiveJob(long jobId) {
        Trace.i(TAG, "archive job: " + jobId);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql = "update Job" +
                     " set ArchiveFlag=1" +
                     " where ID=?";
        db.execSQL(sql, new Object[] {jobId});
    }

    /**
     * Looks up "<jobtypId>/<stateId>/Prio" in the ack groups config; JobtypID 7 with state 3 gives
     * the path 7/3/Prio. A null input, a missing config or a missing path yields null, which
     * callers read as no priority.
     */
    private String getStatePrio(String stateId, String jobtypId) {
        if (stateId == null) {
            Trace.w(TAG, "getStatePrio: state == null");
            return null;
        }
        if (jobtypId == null) {
            Trace.w(TAG, "getStatePrio: jobtypID == null");
            return null;
        }
        if (mAckGroups == null) {
            Trace.w(TAG, "getStatePrio: mAckGroups == null");
            return null;
        }
        StringBuilder path = new StringBuilder();
        path.append(jobtypId).append("/").append(stateId).append("/Prio");
        try {
            return mAckGroups.findItemOrThrow(path.toString()).getValue();
        } catch (FvDataException e) {
            Trace.w(TAG, "getStatePrio: prio not found for jobtypID " + jobtypId + ", state " + stateId, e);
            return null;
        }
    }

    /**
     * Loads the view's config from the assets on first use and caches it by view name. loadConfig
     * reports failure as null instead of throwing, and a null stored in the map reads back as
     * absent, so a failed load is tried again on the next request.
     */
    private void createView(FvDataList parameters) {
        String viewName = parameters.getValueAsString("Name", null);
        FvDataList config = mViewConfigs.get(viewName);
        if (config == null) {
            try {
                config = (FvDataList) loadConfig(viewName);
            } catch (Exception e) {
                Trace.e(TAG, "could not unstream config", e);
                return;
            }
            mViewConfigs.put(viewName, config);
        }
        createViewContext(viewName, config, parameters);
    }

    /**
     * Builds the context in a fixed order because later parts are resolved against it: config,
     * request parameters and ack groups go in before the model's query arguments are printed, the
     * model before the ack config, and both before the view data. The finished context replaces
     * any earlier one for the name and its ViewData is published; an exception is logged and keeps
     * the old context.
     */
    private void createViewContext(String viewName, FvDataList viewConfig, FvDataList params) {
        FvDataList viewCtx = new FvDataList("ViewCtx");
        try {
            viewCtx.insertItem(viewConfig);
            viewCtx.insertItem(params);

            if (mAckGroups != null)
                viewCtx.insertItem(mAckGroups);

            FvDataList viewModel = createViewModel(viewConfig, viewCtx);
            viewCtx.insertItem(viewModel);
            FvDataList ackConfig = createAckConfig(viewConfig, viewCtx);
            if (ackConfig != null) {
                viewCtx.insertItem(ackConfig);
            }
            FvDataList viewData = createViewData(viewConfig, ackConfig, viewCtx);
            // Copies the model's empty flag into the published view data as EmptyModel.
            String isEmpty = viewModel.getValueAsString("IsEmpty", "false");
            if (isEmpty.equals("true")) {
                viewData.insertItem(new FvDataString("EmptyModel", "true"));
            }
            viewCtx.insertItem(viewData);
            mViewContexts.put(viewName, viewCtx);
            sendPublicAppEventMessage("Orders", "View", "Update_IND", viewData);
        } catch (Exception e) {
            final String msg = "createViewContex: ";
            Trace.e(TAG, msg + viewCtx.toString(), e);
        }
    }

    /**
     * Runs each list under the config's Query in order; each gives SQL and optional Args, and
     * every arg is printed by StringPrinter against the view context, which holds the request
     * parameters. A non-empty result is added under the query's own name; if all are empty the
     * model holds only IsEmpty=true. A missing Query throws FvDataException.
     */
    private FvDataList createViewModel(FvDataList viewConfig, IFvData viewCtx) throws FvDataException {
        FvDataList viewModel = new FvDataList("ViewModel");
        boolean isEmpty = true;
        FvDataList query = viewConfig.getItemOrThrow("Query", FvDataList.class);
        for (IFvData d : query) {
            if (d instanceof FvDataList) {
                FvDataList q = (FvDataList)d;

                String sql = q.getValueAsString("SQL", null);
                String[] args = null;
                FvDataList fvArgs = q.getItem("Args", FvDataList.class);
                if (fvArgs != null) {
                    args = new String[fvArgs.getNumItems()];
                    int i = 0;
                    for (IFvData a : fvArgs) {
                        args[i] = mStringPrinter.print(a.getValue(), viewCtx);
                        i++;
                    }
                }
                final FvDataList result = DbToFv.query(mDbHelper.getWritableDatabase(),
                                                       sql, args,
                                                       q.getFeature());
                if (result.getNumItems() > 0) {
                    isEmpty = false;
                    viewModel.insertItem(result);
                }
            }
        }
        if (isEmpty) {
            viewModel.insertItem(new FvDataString("IsEmpty", "true"));
        }
        return viewModel;
    }

    /**
     * Returns the config's AckConfig resolved against the view context, or null when the view has
     * none.
     */
    private FvDataList createAckConfig(FvDataList viewConfig, IFvData viewCtx) {
        FvDataList ackConfig = viewConfig.getItem("AckConfig", FvDataList.class);
        if (ackConfig != null) {
            return (FvDataList)mStringPrinter.translateData(ackConfig, viewCtx);
        }
        return null;
    }

    /**
     * Assembles what receivers get: the config's Name as ViewName, the resolved ack config, the
     * layout bindings from LayoutBinder and the resolved ActionDef when present.
     */
    private FvDataList createViewData(FvDataList viewConfig, IFvData ackConfig,
                                      FvDataList viewCtx) {
        FvDataList viewData = new FvDataList("ViewData");
        String name = viewConfig.getValueAsString("Name", "n/a");
        viewData.insertItem(new FvDataString("ViewName", name));
        if (ackConfig != null) {
            viewData.insertItem(ackConfig);
        }
        FvDataList viewBindings = new FvDataList("ViewBindings");
        mLayoutBinder.translateViewBindings(viewBindings, viewConfig, viewCtx);
        viewData.insertItem(viewBindings);

        FvDataList actionDef = viewConfig.getItem("ActionDef", FvDataList.class);
        if (actionDef != null) {
            IFvData actionData = mStringPrinter.translateData(actionDef, viewCtx);
            if (actionData != null) {
                viewData.insertItem(actionData);
            }
        }
        return viewData;
    }

    /**
     * Re-runs the queries and, only when the model differs from the cached one, replaces model,
     * ack config and view data and publishes Update_IND; an unchanged model sends nothing. When
     * the config has no AckConfig, no ack config is replaced. Errors, including a context without
     * ViewConfig, are only logged.
     */
    private void updateViewContext(FvDataList viewCtx) {
        try {
            FvDataList viewConfig = viewCtx.getItemOrThrow("ViewConfig",
                    FvDataList.class);
            FvDataList viewModel = createViewModel(viewConfig, viewCtx);
            IFvData oldViewModel = viewCtx.getItem("ViewModel");

            // only update if the view model has actually changed
            if (!viewModel.equals(oldViewModel)) {
                viewCtx.replaceOrInsertItem(viewModel);
                FvDataList ackConfig = createAckConfig(viewConfig, viewCtx);
                if (ackConfig != null) {
                    viewCtx.replaceOrInsertItem(ackConfig);
                }
                FvDataList viewData = createViewData(viewConfig, ackConfig, viewCtx);
                String isEmpty = viewModel.getValueAsString("IsEmpty", "false");
                if (isEmpty.equals("true")) {
                    viewData.insertItem(new FvDataString("EmptyModel", "true"));
                }
                viewCtx.replaceOrInsertItem(viewData);
                sendPublicAppEventMessage("Orders", "View", "Update_IND", viewData);
            }
        } catch (Exception e) {
            Trace.e(TAG, "Failed to update view context", e);
        }
    }

    /**
     * Walks unprocessed acks in ID order and stamps each with a location. It stops at the first
     * ack that cannot be processed and returns true, leaving it and every later ack for the next
     * run so acks keep their order; false means the queue was empty or fully processed.
     */
    private boolean processAcks() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.query(
                "Ack",
                PROCESS_PROJECTION,
                "ProcessedFlag=0",
                null,
                null, null,
                "ID ASC");
        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    boolean dataModified = processLocationData(c, db);
                    if (!dataModified) {
                        // if we get an error, bail out to not lose
                        // the order of the acks; the queue stays active
                        return true;
                    }
                    c.moveToNext();
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    /**
     * Marks one ack processed and adds the current best location when one is available; an ack
     * without a location is still processed. Returns false and leaves the row unprocessed when
     * AckDateTime cannot be parsed or anything else throws.
     */
    private boolean processLocationData(Cursor c, SQLiteDatabase db) {
        try {
            String ackId = c.getString(0);
            String ackDate = DbHelper.getEntryOrNullString(c, "AckDateTime");
            try {
                // validate the ack date
                DateTimeUtils.parseMachineReadableDateTime(ackDate);
                Location loc = queryCurrentBestLocation();
                ContentValues vals = new ContentValues();
                vals.put("ProcessedFlag", Integer.valueOf(1));
                if (loc != null) {
                    // Locale.US keeps a dot as decimal separator and %f gives six decimals, so a
                    // latitude of 48.1 is stored as "48.100000".
                    vals.put("LocationLat", String.format(Locale.US,"%f", loc.getLatitude()));
                    vals.put("LocationLon", String.format(Locale.US,"%f", loc.getLongitude()));
                    Date locDate = new Date(loc.getTime());
                    vals.put("LocationDateTime", DateTimeUtils.formatMachineReadableDateTime(locDate));
                }
                Trace.i(TAG, "processLocationData: update " + vals);
                db.update("Ack", vals, "ID=" + ackId, null);
                return true;
            } catch (ParseException e) {
                Trace.e(TAG, "processLocationData: unable to parse date/time " + ackDate, e);
            }
        } catch (Exception e) {
            Trace.e(TAG, "processLocationData: Unexpected Error", e);
        }
        return false;
    }

    /**
     * Returns null when the Location component is not registered; callers then store no position.
     */
    private Location queryCurrentBestLocation() {
        Location location = null;
        ILocation locationComp = (ILocation) com.torlerel.rt.core.Runtime.getComponent("Location");
        if (locationComp != null) {
            location = locationComp.getCurrentBestLocation();
        } else {
            Trace.e(TAG, "queryCurrentBestLocation: Location component not found");
        }

        return location;
    }

    /**
     * Hands each processed ack with SendState 0 to sendAck in ID order. Rows marked 1 (handed
     * off), 2 (sent) or 99 (failed) are not picked again.
     */
    private void sendAcks() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor c = db.query(
                "Ack",
                SEND_PROJECTION,
                "ProcessedFlag=1 and " +
                "SendState=0",
                null,
                null, null,
                "ID ASC");
        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    sendAck(c, db);
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Reads the queued ack's columns, restores Doc and DocContext from light XML, and marks the
     * row SendState 1 once Comm accepted the message; if the hand-off fails the row keeps 0 and
     * the next run retries it.
     */
    private void sendAck(Cursor c, SQLiteDatabase db) {
        String ackId = c.getString(0);
        String ackState = DbHelper.getEntryOrNullString(c, "StateID");
        String uniqueId = DbHelper.getEntryOrNullString(c, "UniqueID");
        String ackUri = DbHelper.getEntryOrNullString(c, "AckUri");
        String ackNamespace = DbHelper.getEntryOrNullString(c, "AckNamespace");
        String ackDate = DbHelper.getEntryOrNullString(c, "AckDateTime");
        String locLat = DbHelper.getEntryOrNullString(c, "LocationLat");
        String locLon = DbHelper.getEntryOrNullString(c, "LocationLon");
        String locDate = DbHelper.getEntryOrNullString(c, "LocationDateTime");

        int docIdx = c.getColumnIndex("Doc");
        IFvData doc = null;
        if (!c.isNull(docIdx)) {
            doc = FvDataXmlStreamer.unstreamLight(new StringReader(c.getString(docIdx)));
        }
        int docContextIdx = c.getColumnIndex("DocContext");
        IFvData docContext = null;
        if (!c.isNull(docContextIdx)) {
            docContext = FvDataXmlStreamer.unstreamLight(new StringReader(c.getString(docContextIdx)));
        }

        // TODO: Is there a better way, when acks are sent without Ctx?
        String ctx = "Orders:" + ackId;
        if (sendAckImpl(ctx, ackState, uniqueId, ackUri,
                ackNamespace, ackDate, locLat, locLon, locDate,
                doc, docContext)) {
            ContentValues vals = new ContentValues();
            vals.put("SendState", Integer.valueOf(1));
            db.update(
                    "Ack",
                    vals,
                    "ID=?", new String[]{ackId});
        }
    }

    /**
     * Builds a Comm message for one ack and returns whether Comm accepted it. The ackId parameter
     * carries the state value, StateID or 4 for a cancel. A fleetdev URI gets a CommSrvFleetDev
     * message with the state as Macro and times in milliseconds; any other URI needs AckNamespace
     * and UniqueID and gets a CommSrvSoap SaveFahrzeugRueckmeldung call whose times stay formatted
     * strings. Any exception, such as a non-numeric state in the fleetdev branch, is logged and
     * returns false.
     */
    private boolean sendAckImpl(String ctx, String ackId, String uniqueId,
                                String ackUri, String ackNamespace,
                                String eventDate, String locLat, String locLon, String locDate,
                                final IFvData doc, final IFvData docContext) {
        if (ackId != null && ackUri != null) {
            try {
                FvDataList params = new FvDataList("MainList");
                Uri u = Uri.parse(ackUri);
                if ("fleetdev".equals(u.getScheme())) {
                    params.insertItem(new FvDataList("ServiceData")
                            .insertItem(new FvDataString("Name", "CommSrvFleetDev"))
                            .insertItem(new FvDataString("Ctx", ctx))
                            .insertItem(new FvDataString("Uri", ackUri))
                            .insertItem(new FvDataLong("TTL", 0L)));

                    final long macro = Long.valueOf(ackId);
                    FvDataList messageData = new FvDataList("MessageData");
                    messageData.insertItem(new FvDataLong("Macro", macro));
                    if (eventDate != null) {
                        try {
                            Date d = DateTimeUtils.parseMachineReadableDateTime(eventDate);
                            messageData.insertItem(new FvDataLong("EventTime", d.getTime()));
                        } catch (Exception e) {
                            Trace.e(TAG, "Failed to set event time", e);
                        }
                    }
                    if (locDate != null) {
                        try {
                            Date d = DateTimeUtils.parseMachineReadableDateTime(locDate);
                            messageData.insertItem(new FvDataLong("PosTime", d.getTime()));
                        } catch (Exception e) {
                            Trace.e(TAG, "Failed to set location time", e);
                        }
                    }
                    if (locLat != null) {
                        messageData.insertItem(new FvDataString("PosLat", locLat));
                    }
                    if (locLon != null) {
                        messageData.insertItem(new FvDataString("PosLon",  locLon));
                    }
                    messageData.insertItem(new FvDataLong("MessageType", 4L));

                    // DocContext is copied in only when it is a list; otherwise the message
                    // carries no Context.
                    if (docContext instanceof FvDataList) {
                        messageData.insertItem(new FvDataList("Context").insertAll((FvDataList) docContext));
                    }

                    FvDataList tokens = new FvDataList("Tokens");

                    // Tokens 160 and 165 get fallback values only when Doc does not already
                    // contain them, so Doc's own values are the ones sent.
                    boolean hasDriverToken = false;
                    boolean hasVehicleToken = false;
                    if(doc instanceof FvDataList) {
                        hasDriverToken = ((FvDataList) doc).findItem("160") != null;
                        hasVehicleToken = ((FvDataList) doc).findItem("165") != null;
                    }

                    if(!hasDriverToken) {
                        String driverId = DriverIdHelper.getDriver1IdFromDataMgr();
                        // A null or empty driver ID is sent as "unknown".
                        tokens.insertItem(new FvDataString("160", StringUtils.isEmpty(driverId) ? "unknown" : driverId));
                    }

                    if(!hasVehicleToken) {
                        String totalVehDist = "0";
                        IDataMgr comp = (IDataMgr) com.torlerel.rt.core.Runtime.getComponent("DataMgr");
                        if(null != comp) {
                            Signal sig = comp.getSignal("int_TotalVehDist");
                            if (sig.getStatus() == SignalStatus.VALID &&
                                    sig.getValue() instanceof FvDataFloat) {
                                FvDataFloat f = (FvDataFloat) sig.getValue();
                                // The distance is floored to a whole number: 12345.9 becomes
                                // "12345". It stays "0" when DataMgr is missing or the signal is
                                // not a valid float.
                                totalVehDist = String.valueOf((long) (Math.floor(f.mValue)));
                            }
                        }
                        tokens.insertItem(new FvDataString("165", totalVehDist));
                    }

                    if(doc instanceof FvDataList) {
                        // Doc items follow the fallback tokens.
                        tokens.insertAll((FvDataList)doc);
                    }

                    // Token 240 is always appended last, with an empty value.
                    tokens.insertItem(new FvDataString("240", ""));


                    messageData.insertItem(tokens);
                    params.insertItem(messageData);
                } else if (ackNamespace != null && uniqueId != null) {
                    params.insertItem(new FvDataList("ServiceData")
                            .insertItem(new FvDataString("Name", "CommSrvSoap"))
                            .insertItem(new FvDataString("Ctx", ctx))
                            .insertItem(new FvDataString("Uri", ackUri))
                            .insertItem(new FvDataLong("TTL", 0L)));
                    FvDataList messageData = new FvDataList("MessageData")
                            .insertItem(new FvDataString("Namespace", ackNamespace))
                            .insertItem(new FvDataString("Method", "SaveFahrzeugRueckmeldung"));
                    FvDataList body = new FvDataList("Body");
                    FvDataList fe = new FvDataList("fahrzeugRueckmeldung");
                    body.insertItem(fe);
                    fe.insertItem(new FvDataString("Uuid", uniqueId));
                    fe.insertItem(new FvDataString("AppVersion", getAppVersion()));
                    fe.insertItem(new FvDataString("DeviceImei", getDeviceImei()));
                    fe.insertItem(new FvDataString("DriverName", getDriverName()));
                    if (eventDate != null) {
                        fe.insertItem(new FvDataString("QuittungZeitExt_ObuZeit", eventDate));
                    }
                    fe.insertItem(new FvDataString("QuittungTyp_Passomakro_Typ_State", ackId));
                    if (locDate != null) {
                        fe.insertItem(new FvDataString("PositionZeit", locDate));
                    }
                    if (locLat != null) {
                        fe.insertItem(new FvDataString("Latitude", locLat));
                    }
                    if (locLon != null) {
                        fe.insertItem(new FvDataString("Longitude", locLon));
                    }

                    if (doc instanceof FvDataList) {
                        fe.insertAll((FvDataList) doc);
                    }

                    messageData.insertItem(body);
                    params.insertItem(messageData);
                } else {
                    // Caught below and turned into a false result, so the ack stays queued with
                    // SendState 0.
                    throw new RuntimeException("AckNamespace or UniqueID not found");
                }

                ICommunication comm = (ICommunication) com.torlerel.rt.core.Runtime.getComponent("Comm");
                if (comm != null) {
                    boolean res = comm.sendMessage(params);
                    if (!res) {
                        Trace.e(TAG, "sendAckImpl: comm.sendMessage() failed.");
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    Trace.e(TAG, "sendAckImpl: unable to get reference to communication component");
                    return false;
                }
            } catch (Exception e) {
                Trace.e(TAG, "Unable to send Ack Ctx " + ctx + ": " + e.getMessage());
            }
        } else {
            Trace.e(TAG, "AckState or AckUri not found for Ack Ctx " + ctx);
        }
        return false;
    }

    /**
     * ACTIVE and IDLE_CHARGING reset the interval to 10 ticks; IDLE_BATTERY doubles it, capped at
     * half the shutdown timeout and never above 120. With a shutdown timeout of 100 the interval
     * goes 10, 20, 40, then 50 instead of 80. Other states and a missing SystemCtrl leave it
     * unchanged.
     */
    private void updateProcessInterval() {
        int prevInterval = mProcessInterval;
        ISystemCtrl sysctrl = (ISystemCtrl) com.torlerel.rt.core.Runtime.getComponent("SystemCtrl");
        if (sysctrl != null) {
            switch (sysctrl.getCurrentState()) {
                case ACTIVE:
                case IDLE_CHARGING:
                    mProcessInterval = MIN_PROCESS_INTERVAL;
                    break;

                case IDLE_BATTERY:
                    mProcessInterval *= 2;
                    long maxInterval = sysctrl.getShutdownTimeout() / 2;
                    if (maxInterval > 120) {
                        maxInterval = 120;
                    }
                    if (mProcessInterval > maxInterval) {
                        mProcessInterval = (int)maxInterval;
                    }
                    break;
            }
        }
        if (mProcessInterval != prevInterval) {
            Trace.d(TAG, "Setting process interval to " + mProcessInterval);
        }
    }

    /**
     * Returns the versionCode as text, or an empty string when the package lookup fails.
     */
    private String getAppVersion() {
        try {
            return String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns an empty string without READ_PHONE_STATE or when the device reports no ID, so the
     * SOAP body always gets a value.
     */
    private String getDeviceImei() {
        if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei == null) {
                imei = "";
            }
            return imei;
        }
        return "";
    }

    // TODO: are there better ways of doing this?
    private String getDriverName() {
        AccountManager manager = AccountManager.get(mContext);
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }
        if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String email = possibleEmails.get(0);
            String[] parts = email.split("@");
            if (parts.length > 0 && parts[0] != null)
                return parts[0];
        }
        return "";
    }

    /**
     * Uses a fixed notification ID on the channel named default, so a later rejection replaces the
     * earlier notification instead of adding one; the text includes the value from getDeviceImei.
     */
    private void showAckRejectedNotification() {
        Resources res = mContext.getResources();
        int ID = 1;
        NotificationManager mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext, "default")
                        .setSmallIcon(R.drawable.ic_statusbar_warning)
                        .setContentTitle(res.getString(R.string.orders_ack_rejected_notif_title))
                        .setContentText(res.getString(R.string.orders_ack_rejected_notif_text,
                                getDeviceImei()));
        mNotificationManager.notify(ID, mBuilder.build());
    }


    /**
     * Throws when no job has the ID, so the caller's transaction rolls back and the request is
     * reported as failed; with a null appState only ModificationTime changes.
     */
    private void updateAppStateInDb(String jobId, String appState, SQLiteDatabase db)
            throws Exception {
        String[] whereArgs = {jobId};
        ContentValues vals = new ContentValues();
        vals.put("ModificationTime", System.currentTimeMillis());
        if (appState != null) {
            vals.put("AppState", appState);
        }
        int n = db.update("Job", vals, "ID=?", whereArgs);
        if (n <= 0) {
            Trace.e(TAG, "updateAppStateInDb: Failed to update AppState in job " + jobId);
            throw new Exception("no rows updated");
        }
    }


    /**
     * Matches archived jobs too, so an archived job still blocks importing its UniqueID again.
     */
    private static final String SQL_SELECT_ID_BY_UNIQUE_ID =
            "select ID from Job" +
                    " where UniqueID=?";

    /**
     * Used for KeepOrderId partial imports, so only unarchived jobs are updated in place.
     */
    private static final String SQL_SELECT_ID_BY_AUFTRAG =
            "select ID from Job" +
                    " where ArchiveFlag <> 1" +
                    " and ItemNo=?";

    /**
     * INSERT ... SELECT copies the ack's identity and routing columns from the job, so nothing is
     * inserted when the job row is absent.
     */
    private static final String INSERT_ACK_SQL =
            "insert into Ack (JobID,ProcessedFlag,SendState,StateID,UniqueID,EquipmentID,AckDateTime,AckUri," +
                    "AckNamespace,DocContext,Doc) select ID,0,0,StateID,UniqueID,EquipmentID,?,AckUri,AckNamespace," +
                    "DocContext,?  from Job where ID=?";

    /**
     * onOrdersJobCancelReq reads these by index in this order: ID, ClassID, ItemNo, AppState.
     */
    private static final String[] CANCEL_PROJECTION = {
        "ID",
        "ClassID",
        "ItemNo",
        "AppState"
    };

    private static final String[] JOBTYP_ID_PROJECTION = {
        "JobtypID",
    };

    private static final String[] SOAP_PROJECTION = {
        "JobID",
    };

    private static final String[] PROCESS_PROJECTION = {
            "ID",               // 0
            "AckDateTime"       // 1
    };

    /**
     * sendAck reads ID by index 0 and the rest by name, so only the position of ID matters.
     */
    private static final String[] SEND_PROJECTION = {
            "ID",
            "StateID",
            "UniqueID",
            "EquipmentID",
            "AckDateTime",
            "AckUri",
            "AckNamespace",
            "LocationLat",
            "LocationLon",
            "LocationDateTime",
            "DocContext",
            "Doc"
    };

    /**
     * Fewest timer ticks between ack queue runs; restored when the system is active or charging,
     * or when an ack could not be processed.
     */
    private static final int MIN_PROCESS_INTERVAL = 10;

    /**
     * Returns every column of one job; onOrdersViewShipmentByIdReq wraps the row as Shipment.
     */
    static final String VIEW_SHIPMENT_BY_ID_SQL = "select * from Job where ID=?";

}
