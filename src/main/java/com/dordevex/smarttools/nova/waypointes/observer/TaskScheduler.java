/*
 * Queues TaskInfo items and hands them out one at a time on a repeating AppTimer tick, publishing
 * each through a LiveData that observers get from getAppTask. scheduleTask only adds to
 * pendingTasks. On each tick, one item already in pendingValues is published first, then
 * doPendings takes one item from pendingTasks. That item is either moved to pendingValues for a
 * later tick or, for progress messages, acted on at once. The lifecycle callbacks drive the timer:
 * resume starts or restarts it, pause cancels it and marks it paused, and destroy drops it along
 * with the LiveData.
 */
package com.dordevex.smarttools.nova.waypointes.observer;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.dordevex.smarttools.nova.waypointes.WayPointsMainActivity;
import com.dordevex.smarttools.nova.waypointes.common.AppTimer;
import com.dordevex.smarttools.nova.waypointes.common.Consts;
import com.dordevex.smarttools.nova.waypointes.model.TaskInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedList;
import java.util.Queue;

@SuppressWarnings("unused")
public class TaskScheduler implements LifecycleObserver {
    /**
     * Built lazily by startTimer and set back to null by destroy; its paused flag is what lets
     * startTimer restart it after a pause.
     */
    private AppTimer appTimer;
    /**
     * Set while doPendings runs so that an overlapping call returns without taking a task.
     */
    private Boolean busy = false;
    private BillingClient billingClient;

    /**
     * Replaced by destroy, so getAppTask returns a different instance afterwards.
     */
    private MutableLiveData<TaskInfo> isTask = new MutableLiveData<>();
    /**
     * Filled by scheduleTask; doPendings removes one item per tick.
     */
    private final Queue<TaskInfo> pendingTasks = new LinkedList<>();
    /**
     * Items waiting to be published; onTick publishes one per tick.
     */
    private final Queue<TaskInfo> pendingValues = new LinkedList<>();

    /**
     * Used only for ShowProgress and DismissProgress tasks.
     */
    private WayPointsMainActivity context;

    //region Constructors
    public TaskScheduler() {
    }

    public TaskScheduler(WayPointsMainActivity context) {
        this.context = context;
    }
    //endregion

    //region LifeCycle Callbacks
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void create() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        // Also cancels the timer and nulls it, so the next resume builds a fresh timer through
        // startTimer.
        isTask = new MutableLiveData<>();

        if (appTimer != null) {
            appTimer.cancel();
            appTimer = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void pause() {
        // Cancelling alone would leave startTimer unable to restart the timer; the paused flag
        // marks it for restart on the next resume.
        if (appTimer != null) {
            appTimer.cancel();
            appTimer.paused = true;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void stop() {
    }
    //endregion

    //region Private Methods
    private void doPendings() {

        // A second call that arrives while a run is in progress returns here and leaves its task
        // for a later tick.
        synchronized (busy) {
            if (busy)
                return;

            busy = true;
        }
        try {

            // Takes at most one task per call. On an empty queue it returns, and the finally block
            // still clears busy.
            TaskInfo taskInfo = pendingTasks.poll();
            if (taskInfo == null)
                return;

            // Listed kinds are deferred to pendingValues and reach observers on a later tick.
            // Progress messages are handled here and never published. Any kind not listed is
            // polled and dropped.
            switch (taskInfo.liveDataMsg) {
                case ShowToastMsg:
                case Share:
                case AddMark:
                case PinCurrentLocation:
                case PinUseMap:
                case SetLongClickPin:
                case UpdateUnits:
                case UpdateWayPoints:
                case UpdatePinColor:
                case NavigatePin:
                case NavigateRadioBtn:
                case Rename:
                case EditDelete:
                case UpdatePinLocation:
                case UpdateScreenTimeOut:
                case UpdateLocationFormat:
                case IntroFinished:
                case NextPage:
                case PreviousPage:
                case ShowInterstitialAd:
                case EnableGps:
                case GoToMyLocation:
                case BillingDone:
                    synchronized (pendingValues) {
                        pendingValues.add(taskInfo);
                    }
                    break;
                case ShowProgress:
                    context.commonUtility.showProgressDialog();
                    break;
                case DismissProgress:
                    context.commonUtility.dismissProgressDialog();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            synchronized (busy) {
                busy = false;
            }
        }
    }

    private void startTimer() {
        if (appTimer == null) {
            // Uses Long.MAX_VALUE as the total length so the timer keeps ticking every
            // Consts.TIMER_REQUEST_DELAY; onFinish restarts it regardless.
            appTimer = new AppTimer(Long.MAX_VALUE, Consts.TIMER_REQUEST_DELAY) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    start();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    super.onTick(millisUntilFinished);
                    // Publishing comes before doPendings, so a scheduled AddMark is moved on the
                    // first tick and published on the second.
                    TaskInfo taskInfo = pendingValues.poll();

                    if (taskInfo != null) {
                        isTask.setValue(taskInfo);
                    }

                    doPendings();
                }
            };
        }

        // Starts the timer only when paused is set.
        if (appTimer.paused) {
            appTimer.start();
            appTimer.paused = false;
        }
    }
    //endregion

    //region Public Methods
    public LiveData<TaskInfo> getAppTask() {
        return isTask;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        startTimer();
    }

    /**
     * Only enqueues the task; nothing is delivered until the timer ticks after resume.
     */
    public void scheduleTask(TaskInfo task) {
        try {
            synchronized (pendingTasks) {
                pendingTasks.add(task);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    //endregion
}
