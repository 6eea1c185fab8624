/*
 * Moves a running work item into the foreground and completes future with the outcome. Unless
 * future is already cancelled, it loads the WorkSpec for id through the updater's DAO, rejects
 * work that is missing or finished, asks the updater's processor to start foreground for that id,
 * and sends an intent to the system foreground service with the same ForegroundInfo. A cancelled
 * future skips all of this but is still set to null; any throwable along the way goes to future
 * instead of propagating.
 */
package app.work.progress;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.foreground.SystemForegroundDispatcher;

import futures.FutureState;
import futures.SettableFuture;
import workapi.ForegroundInfo;
import workimpl.ForegroundProcessor;
import workmodel.WorkSpec;
import workspec.Analytics;

import java.util.UUID;

public final class SetForegroundRunnable implements Runnable {
    public final WorkForegroundUpdater updater;
    public final SettableFuture<Void> future;
    public final UUID id;
    public final ForegroundInfo foregroundInfo;
    public final Context context;

    public SetForegroundRunnable(WorkForegroundUpdater workForegroundUpdater, SettableFuture<Void> settableFuture, UUID uuid, ForegroundInfo foregroundInfo, Context context) {
        this.updater = workForegroundUpdater;
        this.future = settableFuture;
        this.id = uuid;
        this.foregroundInfo = foregroundInfo;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            if (!(this.future.state instanceof FutureState.Cancelled)) {
                String idString = this.id.toString();
                WorkSpec workSpec = this.updater.workSpecDao.getWorkSpec(idString);
                // Foreground info set after the work has finished or been removed is rejected, and
                // the exception reaches future through the catch below.
                if (workSpec == null || workSpec.state.isFinished()) {
                    throw new IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.");
                }
                ((ForegroundProcessor) this.updater.processor).startForeground(idString, this.foregroundInfo);
                Intent intent = SystemForegroundDispatcher.createStartForegroundIntent(this.context, Analytics.getWorkSpecId(workSpec), this.foregroundInfo);
                this.context.startService(intent);
            }
            this.future.set(null);
        } catch (Throwable th) {
            this.future.setException(th);
        }
    }
}
