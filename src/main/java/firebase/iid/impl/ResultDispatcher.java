/*
 * A multi-role object whose int type, fixed by the constructor, decides how the shared delegate
 * and payload slots are read. Type 0 holds the map of in-flight token requests and the executor
 * their final step runs on. Type 1 builds a local store, and type 2 starts an in-app review
 * request. Types 3 and 5 and the default branch handle responses in a(). The int constructor
 * leaves both slots null for the caller to fill. TokenRequestContinuation reads and writes the
 * in-flight map only under a lock on this instance.
 */
package firebase.iid.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.razorpay.F_2;
import com.razorpay.b0_2;
import com.razorpay.e0_2;
import com.razorpay.p0;
import com.razorpay.q0_2;
import com.razorpay.q_2;
import com.razorpay.r0_2;
import com.razorpay.s_2;
import com.razorpay.u0_2;

import adapter.TaskAdapter;
import collection.CompactMap;
import inject.ValueProvider;
import playcore.BindingTask;
import playcore.PlayLogger;
import playcore.ServiceBinder;
import review.ReviewClient;
import review.ReviewFailure;
import review.ReviewRequest;
import reviewerrors.ReviewErrors;
import scheduling.LocalStore;
import scheduling.StoreSettings;
import text.TextUtil;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResultDispatcher
        implements ValueProvider, com.razorpay.l_2, com.razorpay.n_2 {

    // Selects which of the roles below this instance plays.
    public final int type;
    /**
     * Its meaning depends on type: for example, the in-flight request map for type 0 or a
     * main-looper handler for type 2.
     */
    public Object delegate;
    public Object payload;

    /**
     * Dispatches on type. Only 3 and 5 have their own cases, so every other type runs the default
     * file-saving branch.
     */
    @Override
    public void a(b0_2 response) {
        switch (this.type) {
            case 3:
                // Any body other than "true" in some letter case, such as "false" or "yes", counts
                // as disabled and reports error code 3 with a message.
                boolean isEnabled = response.b.equalsIgnoreCase("true");
                q0_2 handler = (q0_2) this.payload;

                if (isEnabled) {
                    // On enable, config.h is recomputed, config.v is set, and the key
                    // "optimizer_hosted" with "true" is passed to e0_2.g before the checkout's
                    // follow-up call.
                    q_2 config = (p0) this.delegate;
                    config.h = s_2.b(config.e, null);
                    config.v = true;
                    com.razorpay.h_2 checkout = handler.a;
                    e0_2.g(checkout, "optimizer_hosted", "true");
                    F_2.a().getClass();
                    checkout.e.N("");
                } else {
                    handler.a.a(3, "Dynamic URL Config is disabled. Please contact the administrator if you believe this is wrong.");
                }
                return;
            case 5:
                // Forwards to the delegate dispatcher only when the body parses and has
                // features.data.optimizer_hosted. For example,
                // {"features":{"data":{"optimizer_hosted":true}}} sets the payload body to "true".
                // A null response or body, status 400 or above, or a missing key forwards nothing,
                // while malformed JSON forwards "false".
                ResultDispatcher resultDispatcher = (ResultDispatcher) this.delegate;
                b0_2 value = (b0_2) this.payload;
                try {
                    if (response != null && response.a < 400 && response.b != null) {
                        JSONObject root = new JSONObject(response.b);
                        if (root.has("features")) {
                            JSONObject features = root.getJSONObject("features");
                            if (features.has("data")) {
                                JSONObject data = features.getJSONObject("data");
                                if (data.has("optimizer_hosted")) {
                                    value.b = String.valueOf(data.getBoolean("optimizer_hosted"));
                                    resultDispatcher.a(value);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    com.razorpay.c_2.i(s_2.class.getName(), "S0", e.getMessage());
                    value.b = "false";
                    resultDispatcher.a(value);
                }
                return;
            default:
                // Saves the body to a private file whose name starts with the version with dots
                // turned into dashes, so "1.2.3" becomes "1-2-3", then "-" and a suffix. A null
                // body skips all of this.
                if (response.b != null) {
                    String suffix = u0_2.f().l;
                    String version = (String) this.payload;
                    String fileName = TextUtil.concat(version.replaceAll("\\.", "-"), "-", suffix);
                    com.razorpay.k_2 configCache = (com.razorpay.k_2) this.delegate;
                    Context context = (com.razorpay.i) configCache.b;
                    String data = response.b;
                    // Try-with-resources closes the stream. MODE_PRIVATE replaces any earlier file
                    // of that name, and getBytes uses the platform default charset.
                    try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                        fos.write(data.getBytes());
                    } catch (Exception e) {
                        com.razorpay.c_2.i(e.getMessage(), "S1", "Error in saving file: " + fileName);
                        com.razorpay.c_2.m(com.razorpay.a_2.OTPELF_LOCAL_SAVE_FAILED);
                        // Returning here leaves the cached value and stored version unchanged when
                        // the write fails.
                        return;
                    }

                    // Reached only after a successful write. The body becomes the cached value and
                    // the version is passed on under "otpelf_version".
                    configCache.a = response.b;
                    e0_2.g((com.razorpay.i) configCache.b, "otpelf_version", version
                    );
                }
                return;
        }
    }

    /**
     * Both slots start null. a() and b() dereference them, so they must be assigned before either
     * runs.
     */
    public ResultDispatcher(int type) {
        this.type = type;
    }

    /**
     * Requires delegate to hold the listener and payload a String, or the casts throw; the string
     * is handed to the listener's a.e.
     */
    @Override

    public void b() {
        com.razorpay.o_2 listener = (com.razorpay.o_2) this.delegate;
        listener.a.e((String) this.payload);
    }

    /**
     * Type 0: an empty map keyed by sender/scope pair for in-flight token tasks, plus the executor
     * on which each request's final continuation runs.
     */
    public ResultDispatcher(ThreadPoolExecutor executor) {
        this.type = 0;
        this.delegate = new CompactMap<>();
        this.payload = executor;
    }

    /**
     * Without a binder, it fails at once with a completed failed task carrying status code -1. The
     * message adds a documentation anchor only when the error table has an entry for -1. Otherwise
     * it posts a binding task and returns a task that stays pending until the request code sets
     * it.
     */
    public Task requestReview() {
        ReviewClient reviewClient = (ReviewClient) this.payload;
        PlayLogger logger = ReviewClient.logger;
        logger.log("requestInAppReview (%s)", reviewClient.callerName);
        ServiceBinder binder = reviewClient.binder;
        if (binder == null) {
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", PlayLogger.format(logger.prefix, "Play Store app is either not installed or not the official version"));
            }
            HashMap messages = ReviewErrors.messages;
            Integer errorCode = -1;
            String message = String.format(Locale.getDefault(), "Review Error(%d): %s", new Object[]{Integer.valueOf(-1),
                    !messages.containsKey(errorCode) ? ""
                    : (String) messages.get(errorCode)
                    + " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#"
                    + (String) ReviewErrors.docAnchors.get(errorCode) + ")"});
            Status status = new Status(-1, message, null);
            return Tasks.forException(new ReviewFailure(status));
        }
        // The same completion source fills two parameter slots of both the request and the binding
        // task; the caller only gets its task.
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ReviewRequest request = new ReviewRequest(reviewClient, taskCompletionSource, taskCompletionSource);
        BindingTask bindingTask = new BindingTask(binder, taskCompletionSource, taskCompletionSource, request);
        // Posting to the binder's handler runs the binding on that handler's thread, so this
        // method returns without waiting.
        binder.getHandler().post(bindingTask);
        return taskCompletionSource.getTask();
    }

    /**
     * Type 1: provider role. get() builds a store from the adapter target's context and the
     * settings provider.
     */
    public ResultDispatcher(TaskAdapter adapter, ValueProvider provider) {
        this.type = 1;
        this.payload = adapter;
        this.delegate = provider;
    }

    /**
     * Type 2: a main-looper handler in delegate and the review client in payload, which
     * requestReview reads.
     */
    public ResultDispatcher(ReviewClient reviewClient) {
        this.type = 2;
        this.delegate = new Handler(Looper.getMainLooper());
        this.payload = reviewClient;
    }

    /**
     * Creates a new store on each call and asks the settings provider again each time.
     */
    @Override
    public Object get() {
        return new LocalStore((Context) ((r0_2) ((TaskAdapter) this.payload).target).a, (StoreSettings) ((ValueProvider) this.delegate).get());
    }
}
