/*
 * Singleton that queues BI events and feature state changes onto one background thread and stores
 * them through content providers. init must run first: it keeps the application context,
 * endpoints, profile and session config, starts the session tracker and starts the "BI"
 * HandlerThread, and postToHandler throws IllegalStateException until appContext is set. logEvent
 * captures the time and copies the maps on the caller's thread. Then, on the handler thread, it
 * fills session data, adds the app version, and either merges with a matching stored row or
 * inserts under a per-endpoint count limit. setState keeps one row per feature and endpoint. All
 * work runs on a single looper in posting order, which is what waitUntilIdle relies on.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Application
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.velvitra.psafebi.EndPointInfo
import com.velvitra.psafebi.report.BiReportService
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.Semaphore
import unnamed.ReportUtils.hasFlag
import unnamed.ReportUtils.mapToJson

class BiReportManager private constructor() {

    companion object {
        private val TAG = BiReportManager::class.java.simpleName

        /**
         * The lazy delegate reads the holder only on the first getInstance call, and the holder
         * object creates its instance once, so every caller shares the same manager.
         */
        private val instanceLazy = lazy { InstanceHolder.sharedInstance }
        fun getInstance(): BiReportManager {
            return instanceLazy.value
        }

    }

    object InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        val sharedInstance = BiReportManager()
    }

    /**
     * Set only in init, and null until then; postToHandler uses it as the "initialized" check, and
     * the query and insert helpers do nothing while it is null.
     */
    private var appContext: Context? = null

    var config: SessionConfig? = null
        /**
         * Obtain session config
         *
         * @return Session config
         */
        get() {
            return field
        }
        private set


    /**
     * Obtain user profile. Default is null
     *
     * @return User Profile or null
     */
    var userProfile: ProfileProvider? = null
        get() {
            return field
        }
        private set


    /**
     * The handler is bound to this thread's looper, so every posted Runnable runs on that one
     * thread, one at a time, in the order it was posted.
     */
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null

    /**
     * Obtain endpoints info. Can be null. This list is initialized in [init]
     *
     * @return EndPoints or null
     */
    var endPoints: Array<EndPointInfo>? = null
        private set

    /**
     * Obtain report config. Can be null.
     *
     * @return Report Config
     */
    var reportConfig: Task2? = null
        get() = field
        private set

    /**
     * Debug mode enabler. If enabled, will be logged all events to debug console. Default is false.
     */
    /**
     * Set debug mode enabler. Debug is disabled by default.
     */
    var debugEnabled: Boolean = false

    private var appVersion: String? = null
    /**
     * Events are timestamped from this clock at call time, before they are queued.
     */
    private val clock = Clock()
    private val sessionManager = SessionTracker()
    /**
     * eventLock wraps each check-then-write on the event and count tables, and stateLock wraps the
     * query-then-write on the state table, so each runs as one step for anyone holding the same
     * lock.
     */
    val eventLock = Any()
    val stateLock = Any()
    private val sessionLock = Any()

    /**
     * Initialize BI report.
     *
     * @param application Application
     * @param endPoints   EndPoints info
     */
    fun init(
        application: Application,
        endPoints: Array<EndPointInfo>,
        userProfile: ProfileProvider,
        biReportConfig: SessionConfig
    ) {

        this.appContext = application.applicationContext
        this.endPoints = endPoints
        this.userProfile = userProfile
        this.config = biReportConfig

        // The session tracker is started with the same config before the BI thread exists; events
        // logged with flag 1 later read their session from it.
        sessionManager.start(application, biReportConfig)

        handlerThread = HandlerThread("BI")
        handlerThread?.let {
            it.start()
            handler = Handler(it.looper)
        }

    }


    /**
     * Schedule Job for periodical sending reports.
     */
    fun scheduleJob() {
        ReportJob.scheduleReport()
    }

    /**
     * Send BI report for given endPoints
     *
     * @param endPoints endPoints
     */
    fun sendReports(vararg endPoints: EndPointInfo) {

        // Each listed endpoint's last-sent time is reset through BiReportService before
        // ReportJob.sendReport starts a send; with no endpoints given, only the send runs.
        for (endPointInfo in endPoints) {
            BiReportService.resetLastSentTime(appContext, endPointInfo)
        }
        // Before init, appContext is null and nothing is sent.
        appContext?.let { ReportJob.sendReport(it) }
    }

    /**
     * Wait until all enqueued actions are completed
     */
    @Throws(InterruptedException::class)
    fun waitUntilIdle() {
        // The semaphore starts with zero permits, so acquire blocks until the posted Runnable
        // releases one; because the handler runs work in order, every action posted earlier has
        // finished by then. It must not be called on the BI thread itself, since the Runnable
        // could never run while that thread waits.
        val semaphore = Semaphore(0)

        postToHandler(Runnable {
            // release it
            semaphore.release()
        })

        // wait to be released
        semaphore.acquire()
    }

    /**
     * Find endPoints with given id.
     *
     * @param id endPoints id
     * @return endPoints info or null
     */
    fun findEndPoint(id: Int): EndPointInfo? {
        // Linear search that returns the first endpoint whose id matches; null when init has not
        // set endpoints or no id matches.
        val endPointsTmp = endPoints ?: return null

        for (endPointInfo in endPointsTmp) {
            if (endPointInfo.id == id) {
                return endPointInfo
            }
        }

        return null
    }

    /**
     * Log BI event
     *
     * @param biEvent     BI event
     * @param params      Optional params
     * @param ignoredKeys Optional ignored keys
     */
    fun logEvent(biEvent: BiEvent2, params: Map<String, Any?>?, ignoredKeys: Map<String, Any?>?) {

        // Taking the time here, on the caller's thread, records when the event was logged rather
        // than when the queue reaches it.
        val time = clock.currentTimeMillis
        // The maps are copied so later changes by the caller do not reach the queued work; a null
        // map becomes an empty one.
        val paramsCopy = params?.let { HashMap(it) } ?: HashMap()
        val ignoredKeysCopy = ignoredKeys?.let { HashMap(it) } ?: HashMap()

        postToHandler(Runnable {
            // flag 1: attach the event to the current session
            val session = if (hasFlag(biEvent, 1))
                sessionManager.getSession()
            else
                SessionTracker.NO_SESSION

            // The session's fillParams gets both mutable copies and the event before they are
            // turned into JSON, so whatever it puts in them is stored.
            session.apply {
                fillParams(
                    paramsCopy, ignoredKeysCopy, biEvent
                )
            }
            val params = mapToJson(paramsCopy)
            val exParams = mapToJson(ignoredKeysCopy)

            session.addRefTriggers(biEvent, params)

            // addAppVersion may return a new JSONObject when params converted to null, so the
            // record and the debug log use its result, not params.
            val fillAppVersion = addAppVersion(params)
            val generate = EventRecord(
                biEvent.endPoint, session.id, time, biEvent.code, fillAppVersion, exParams
            )

            // Under eventLock, an event with flag 4 is merged into a stored row with the same code
            // and params; any other event goes through the per-endpoint count limit.
            synchronized(eventLock) {
                // flag 4: aggregate into an existing record
                if (hasFlag(biEvent, 4)) {
                    upsertEvent(generate)
                } else {
                    insertLimited(generate)
                }
            }

            if (debugEnabled) {
                // This puts "count" into the record's params only after the record has already
                // been written above, so it shows the merged count in the debug log alone.
                if (generate.isAggregated && fillAppVersion != null) {
                    try {
                        fillAppVersion.put(
                            "count", generate.aggregatedCount
                        )
                    } catch (ignore: JSONException) {

                    }

                }

                Log.d(
                    BiReporter.TAG, "logEvent " + biEvent.name + " session=" + session.id + "; params=" + fillAppVersion + "; extraParams=" + exParams)
            }

            // flag 2: send the reports right away
            if (hasFlag(biEvent, 2)) {
                this@BiReportManager.sendReports(biEvent.endPoint)
            }
        })
    }

    @SuppressLint("Recycle")
    fun setState(stateInfo: StateInfo, enabled: Boolean, params: Map<String, Any>? = null) {
        // Unlike logEvent, params is not copied before posting, so the map is read on the BI
        // thread when this runs.
        postToHandler(Runnable {
            val params1 = mapToJson(params)

            // The enabled flag is stored as 1 or 0 together with the feature id and endpoint that
            // identify the row.
            val stateRecord = StateRecord(
                stateInfo.endPoint, stateInfo.featureId, if (enabled) 1 else 0, params1
            )

            if (debugEnabled) {
                Log.d(
                    BiReporter.TAG, "setState " + stateInfo.name + " enabled=" + enabled + "; params=" + params1
                )
            }

            appContext?.apply {
                val contentResolver: ContentResolver = contentResolver
                val uri = VelvitraBiContract.StateTable.getContentUri(this)
                val selectionArgs = arrayOf(
                    stateInfo.featureId.toString(),
                    stateInfo.endPoint.id.toString()
                )

                var cursor: Cursor? = null
                try {
                    synchronized(stateLock) {
                        cursor = contentResolver.query(
                            uri, VelvitraBiContract.StateTable.COLUMN_NAMES, "feature_id=? AND endpoint=?", selectionArgs, null
                        )

                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                val stateRecord1 = (StateRecord(cursor))
                                // An existing row is rewritten only when differsFrom reports a
                                // change, a missing row is inserted, and a null cursor writes
                                // nothing.
                                if (stateRecord1.differsFrom(stateRecord)) {
                                    contentResolver.update(
                                        uri, stateRecord.toContentValues(), "feature_id=? AND endpoint=?", selectionArgs
                                    )
                                }
                            } else {
                                contentResolver.insert(uri, stateRecord.toContentValues())
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                } finally {
                    cursor?.close()
                }
            }
        })
    }

    private fun queryEvent(contentResolver: ContentResolver, record: EventRecord): Cursor? {
        // Rows match on event code plus params text; a null params is compared as an empty string,
        // and ifnull in the selection does the same for stored NULL params, so both count as
        // equal.
        val params = if (record.params == null) "" else record.params.toString()
        val selectionArgs = arrayOf(record.eventCode.toString(), params)
        return contentResolver.query(
            VelvitraBiContract.EventTable.getContentUri(appContext),
            VelvitraBiContract.EventTable.COLUMN_NAMES,
            "event_code=? AND ifnull(params, '')=?;",
            selectionArgs,
            null
        )
    }

    /**
     * Adds "app_version" only when the version is known, creating an object only then, so null
     * params stay null if the version is unknown. Any exception, such as from the package lookup,
     * is logged and params is returned as it was.
     */
    private fun addAppVersion(params: JSONObject?): JSONObject? {
        var params = params
        try {
            val appVersion = getAppVersion()
            if (appVersion != null) {
                if (params == null) {
                    params = JSONObject()
                }
                params!!.put("app_version", appVersion)
            }
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }

        return params
    }

    /**
     * Cached after the first lookup that yields a non-null versionName; while appContext or
     * versionName is null, every call looks it up again.
     */
    private fun getAppVersion(): String? {
        if (appVersion == null) {
            appContext?.apply {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                appVersion = packageInfo.versionName
            }
        }
        return appVersion
    }

    /**
     * The new record counts as one occurrence before merge folds in the stored row found by
     * queryEvent; that row is then updated by its _id, read from column 0. With no match, the
     * record is inserted as a new row.
     */
    private fun upsertEvent(record: EventRecord) {

        appContext?.apply {
            val contentResolver: ContentResolver = contentResolver
            record.aggregatedCount = 1
            val cursor = queryEvent(contentResolver, record)
            try {
                if (cursor != null && cursor.moveToNext()) {
                    val oldRecord = EventRecord(cursor)

                    record.merge(oldRecord)

                    contentResolver.update(
                        VelvitraBiContract.EventTable.getContentUri(this),
                        record.toContentValues(),
                        "_id=?",
                        arrayOf(cursor.getInt(0).toString())
                    )
                } else {
                    contentResolver.insert(VelvitraBiContract.EventTable.getContentUri(this), record.toContentValues())
                }
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            } finally {
                cursor?.close()
            }
        }
    }

    /**
     * A limit of -1 from the endpoint means no limit. Otherwise the record is stored only while
     * the saved count for its endpoint and event code is below the limit, and the count is then
     * raised by one. For example, with limit 3, a saved count of 2 inserts and saves 3, and the
     * next call with 3 drops the event silently.
     */
    private fun insertLimited(record: EventRecord) {
        try {
            appContext?.apply {
                val contentResolver: ContentResolver = contentResolver
                val maxEventCount = record.endPoint.getEventCountLimit(this)
                if (maxEventCount != -1) {
                    var count = countEvents(contentResolver, record)

                    if (count < maxEventCount) {
                        contentResolver.insert(VelvitraBiContract.EventTable.getContentUri(this), record.toContentValues())
                        saveCount(contentResolver, record, ++count)
                    }
                } else {
                    // limit disabled
                    contentResolver.insert(VelvitraBiContract.EventTable.getContentUri(this), record.toContentValues())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "", e)
        }
    }

    /**
     * Reads column index 2 of the first count row for this endpoint and event code; returns 0 when
     * there is no row, no cursor or no context.
     */
    private fun countEvents(contentResolver: ContentResolver, record: EventRecord): Int {
        appContext?.apply {
            val selectionArgs = arrayOf(
                record.endPoint.id.toString(),
                record.eventCode.toString()
            )
            val cursor = contentResolver.query(
                VelvitraBiContract.EventCountTable.getContentUri(this),
                VelvitraBiContract.EventCountTable.COLUMN_NAMES, "endpoint=? AND event_code=?", selectionArgs, null
            )

            cursor?.use {
                return if (it.moveToNext()) it.getInt(2) else 0
            }

        }

        return 0
    }

    /**
     * The new count is always written through insert on the count table, keyed by endpoint id and
     * event code.
     */
    private fun saveCount(contentResolver: ContentResolver, record: EventRecord, count: Int) {
        val contentValues = ContentValues()
        contentValues.put("endpoint", record.endPoint.id)
        contentValues.put("event_code", record.eventCode)
        contentValues.put("count", count)
        contentResolver.insert(VelvitraBiContract.EventCountTable.getContentUri(appContext), contentValues)
    }

    /**
     * Throws before init, so callers learn immediately that nothing can be queued; after init the
     * work goes to the BI thread.
     */
    private fun postToHandler(work: Runnable) {
        if (appContext == null) {
            throw IllegalStateException("Not initialized")
        } else {
            handler?.post(work)
        }

    }
}
