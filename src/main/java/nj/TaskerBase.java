package nj;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.zalrolix.taskmanager.TaskerParameters;

/** A unit of background work run by the task manager; startWork hands back its result. */
public abstract class TaskerBase {
    private final Context appContext;
    private final TaskerParameters parameters;

    public TaskerBase(Context appContext, TaskerParameters parameters) {
        this.appContext = appContext;
        this.parameters = parameters;
    }

    public final Context getAppContext() {
        return appContext;
    }

    public final TaskerParameters getParameters() {
        return parameters;
    }

    public abstract ListenableFuture<Result> startWork();

    /** Called when the task is cancelled while it runs. */
    public void onStopped() {
    }

    /** How a task ended, with its output. */
    public abstract static class Result {
        private final Data outputData;

        Result(Data outputData) {
            this.outputData = outputData;
        }

        public final Data getOutputData() {
            return outputData;
        }

        public static Result success() {
            return new Success(Data.EMPTY);
        }

        public static Result failure() {
            return new Failure(Data.EMPTY);
        }

        public static final class Success extends Result {
            public Success(Data outputData) {
                super(outputData);
            }
        }

        public static final class Failure extends Result {
            public Failure(Data outputData) {
                super(outputData);
            }
        }
    }
}
