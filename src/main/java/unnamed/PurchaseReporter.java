/*
 * Reports a completed purchase to a backend URL read from the app config. Creating a
 * PurchaseReporter starts a PurchaseSendTask. Its background step builds PurchaseData from the
 * purchase, the SKU details and device identifiers. Its main-thread step merges that data with
 * entries already waiting in PurchaseQueue and hands the list to PurchaseSender. The sender issues
 * one Volley request per entry: SuccessListener removes an entry from the queue and
 * PurchaseErrorListener adds a new one to it, so failed reports are retried by a later flush.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velvitra.billing.backend.PurchaseData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class PurchaseReporter {

    /**
     * Carries the inputs of one report between the task's steps; purchaseData stays null until
     * enrichJobData builds it.
     */
    public static final class JobData {

        private Context context;

        private SkuDetails skuDetails;

        private Purchase purchase;

        private String appsFlyerId;

        private ArrayList<String> features;

        private PurchaseData purchaseData;

        public JobData(Context context, SkuDetails skuDetails, Purchase purchase, String appsFlyerId, ArrayList<String> features) {
            super();
            this.context = context;
            this.skuDetails = skuDetails;
            this.purchase = purchase;
            this.appsFlyerId = appsFlyerId;
            this.features = features;
            this.purchaseData = (PurchaseData) null;
        }

        public final Context getContext() {
            return this.context;
        }

        public final SkuDetails getSkuDetails() {
            return this.skuDetails;
        }

        public final Purchase getPurchase() {
            return this.purchase;
        }

        public final String getAppsFlyerId() {
            return this.appsFlyerId;
        }

        public final ArrayList<String> getFeatures() {
            return this.features;
        }

        public JobData(Context context, SkuDetails skuDetails, Purchase purchase, String appsFlyerId, ArrayList<String> features, PurchaseData purchaseData) {
            super();
            this.context = context;
            this.skuDetails = skuDetails;
            this.purchase = purchase;
            this.appsFlyerId = appsFlyerId;
            this.features = features;
            this.purchaseData = purchaseData;
        }

        /**
         * Called on the background thread; onPostExecute reads the value after doInBackground
         * returns.
         */
        public final void setPurchaseData(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
        }

        public final PurchaseData getPurchaseData() {
            return this.purchaseData;
        }

        /**
         * Equal when both are the same instance, or when each of the six fields matches under
         * Objects.equals, which treats two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof JobData) {
                    JobData that = (JobData) o;
                    if (Objects.equals(this.context, that.context) && Objects.equals(this.skuDetails, that.skuDetails) && Objects.equals(this.purchase, that.purchase) && Objects.equals(this.appsFlyerId, that.appsFlyerId) && Objects.equals(this.features, that.features) && Objects.equals(this.purchaseData, that.purchaseData)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        /**
         * Folds the six fields in declaration order as ((((h1*31+h2)*31+h3)*31+h4)*31+h5)*31+h6,
         * with a null field counting as 0. For example, field hashes 1,2,0,0,0,0 give 33*31^4 =
         * 33*923521 = 30476193. Because purchaseData is mutable, the hash changes after
         * setPurchaseData.
         */
        @Override
        public int hashCode() {
            int result;
            Context context2 = this.context;
            if (context2 != null) {
                result = context2.hashCode();
            } else {
                result = 0;
            }
            int result2 = result * 31;
            SkuDetails skuDetails2 = this.skuDetails;
            if (skuDetails2 != null) {
                result = skuDetails2.hashCode();
            } else {
                result = 0;
            }
            int result3 = (result2 + result) * 31;
            Purchase purchase2 = this.purchase;
            if (purchase2 != null) {
                result = purchase2.hashCode();
            } else {
                result = 0;
            }
            int result4 = (result3 + result) * 31;
            String str = this.appsFlyerId;
            if (str != null) {
                result = str.hashCode();
            } else {
                result = 0;
            }
            int result5 = (result4 + result) * 31;
            ArrayList<String> arrayList = this.features;
            if (arrayList != null) {
                result = arrayList.hashCode();
            } else {
                result = 0;
            }
            int result6 = (result5 + result) * 31;
            PurchaseData purchaseData2 = this.purchaseData;
            if (purchaseData2 != null) {
                result = purchaseData2.hashCode();
            } else {
                result = 0;
            }
            return result6 + result;
        }

        @Override
        public String toString() {
            return "JobData(context=" + this.context + ", skuDetails=" + this.skuDetails + ", purchase=" + this.purchase + ", appsFlyerId=" + this.appsFlyerId + ", features=" + this.features + ", purchaseData=" + this.purchaseData + ")";
        }
    }

    /**
     * Runs enrichJobData off the main thread in doInBackground, then sendPurchase on the main
     * thread in onPostExecute, passing the same JobData through.
     */
    static final class PurchaseSendTask extends AsyncTask<JobData, Void, JobData> {
        public PurchaseSendTask() {
        }

        @Override
        protected void onPreExecute() {
            Logger.logInfo(PurchaseReporter.TAG, "Preparing purchase info...");
        }

        @Override
        public JobData doInBackground(JobData... params) {
            return enrichJobData(params);
        }

        @Override
        public void onPostExecute(JobData jobData) {
            sendPurchase(jobData);
        }

        protected JobData enrichJobData(JobData ... params) {
            // Only the first argument is used; the constructor passes exactly one.
            JobData jobData = params[0];
            Context ctx = jobData.getContext();
            PurchaseDataBuilder builder = new PurchaseDataBuilder(ctx);
            PurchaseDataBuilder withAdvertisingId = builder.withAdvertisingId(AppInfoUtil.getAdvertisingId(ctx));
            PurchaseDataBuilder withVelvitraId = withAdvertisingId.withVelvitraId(new DeviceIdProvider(ctx).getDeviceId());
            PurchaseDataBuilder withVelvitraId2 = withVelvitraId.withAppsflyerId(jobData.getAppsFlyerId()).withFeatures(jobData.getFeatures());
            String sku = jobData.getPurchase().getSku();
            String priceCurrencyCode = jobData.getSkuDetails().getPriceCurrencyCode();
            // The price is in micros, millionths of the currency unit, so 1990000 means 1.99 in
            // the currency given by priceCurrencyCode.
            long priceAmountMicros = jobData.getSkuDetails().getPriceAmountMicros();
            String purchaseToken = jobData.getPurchase().getPurchaseToken();
            withVelvitraId2.withProduct(sku, priceCurrencyCode, priceAmountMicros, purchaseToken);
            // If build throws NameNotFoundException, purchaseData stays null and sendPurchase
            // aborts.
            try {
                jobData.setPurchaseData(builder.build());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return jobData;
        }

        protected void sendPurchase(JobData jobData) {
            PurchaseData purchaseData = jobData.getPurchaseData();
            // Null means enrichJobData could not build the data; no request is sent and nothing is
            // queued.
            if (purchaseData == null) {
                Logger.logInfo(PurchaseReporter.TAG, "Unable to load info, aborting.");

            } else {
                PurchaseQueue queue = new PurchaseQueue(jobData.getContext());
                // The new purchase joins the queued entries, which are marked stored. The new
                // purchase stays unmarked, so if its request fails the error listener enqueues it.
                ArrayList<PurchaseData> purchaseQueue = queue.getPurchaseQueue2();
                purchaseQueue.add(purchaseData);
                PurchaseReporter.companion.send(jobData.getContext(), purchaseQueue);
            }
        }
    }

    public PurchaseReporter(Context context, SkuDetails skuDetails, Purchase purchase, String appsFlyerId, ArrayList<String> features) {
        super();
        JobData jobData;
        jobData = new JobData(context, skuDetails, purchase, appsFlyerId, features);
        // THREAD_POOL_EXECUTOR lets this report run in parallel with other AsyncTasks instead of
        // waiting on the default serial executor.
        new PurchaseSendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JobData[]{jobData});
    }

    public static final PurchaseSender companion;

    private static final String TAG;

    static {
        // The shared sender and TAG are created once at class load; getTag exposes TAG to the
        // listeners in this package.
        companion = new PurchaseSender();
        TAG = PurchaseReporter.class.getSimpleName();
    }

    public static final String getTag() {
        return TAG;
    }

    public static final class PurchaseSender {
        private PurchaseSender() {
            super();
        }

        /**
         * Builds a new Volley RequestQueue on every call. The URL comes from section
         * purchaseBackend, key url. When it is null or blank, nothing is sent and nothing is added
         * to the queue.
         */
        public final void send(Context context, List<PurchaseData> purchaseDataList) {
            RequestQueue queue = Volley.newRequestQueue(context);
            String url = AppConfig2.getDefault(context).getString("purchaseBackend", "url");
            if (url == null || StringsKt.isBlank(url)) {
                Logger.logInfo(PurchaseReporter.TAG, "Unable to load backend URL from config.cfg, aborting.");
            } else {
                // One PurchaseQueue is shared by all listeners in this batch, and each listener is
                // bound to its own entry.
                PurchaseQueue purchaseQueue = new PurchaseQueue(context);
                Iterator<PurchaseData> purchaseDataIterator = purchaseDataList.iterator();
                while (true) {
                    if (!purchaseDataIterator.hasNext()) {
                        break;
                    }
                    PurchaseData purchaseData = purchaseDataIterator.next();
                    Object requestCompanion = PurchaseRegisterRequest.Companion;
                    PurchaseRegisterRequest request = new PurchaseRegisterRequest(url, purchaseData, new SuccessListener(purchaseQueue, purchaseData), new PurchaseErrorListener(purchaseData, purchaseQueue));
                    // Starts with a 10000 ms timeout, allows 3 retries, and adds twice the current
                    // timeout on each retry. That gives timeouts of 10000, 30000, 90000 and 270000
                    // ms, so there are at most four attempts before the error listener runs.
                    request.setRetryPolicy(new DefaultRetryPolicy(10000, 3, 2.0f));
                    queue.add(request);
                    Logger.logInfo(PurchaseReporter.TAG, "Sending purchase data to backend. Data: " + purchaseData.toString());
                }
            }
        }
    }

}
