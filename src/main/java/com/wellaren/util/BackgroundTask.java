/*
 * status is the only state a task carries. execute sets RUNNING before onPreExecute, and the
 * main-thread post sets FINISHED after onPostExecute, so a reader sees FINISHED only once the
 * result has been handled. One executor is shared by all tasks, so a slow task holds up every
 * later one.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Work for one background thread, run in the order the tasks were started: onPreExecute on the caller's thread,
 * doInBackground on the background thread, then onPostExecute with its result on the main thread.
 */
public abstract class BackgroundTask {
	public enum Status { PENDING, RUNNING, FINISHED }

	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

	public volatile Status status = Status.PENDING;

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}

	public final void execute() {
		status = Status.RUNNING;
		onPreExecute();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// doInBackground has to handle its own exceptions: a throw here ends the runnable
				// before the post, so onPostExecute never runs and status stays RUNNING.
				final Object result = doInBackground();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}
}
