/*
 * Schedules a persisted periodic job that runs JobPushService every intervalTime milliseconds; a
 * null context schedules nothing.
 */
package com.obbenex.sdk.plugin.push;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public class PushUtils {

	/**
	 * 开启推送
	 *
	 * @param intervalTime 间隔时间
	 */
	@TargetApi(21)
	public static void startPush(Context context, long intervalTime) {
		if (context != null) {
			JobScheduler jobScheduler = (JobScheduler) context
					.getSystemService(Context.JOB_SCHEDULER_SERVICE);
			// Job id 1 is fixed, so a later call replaces the job scheduled by an earlier one
			// instead of adding a second job.
			JobInfo.Builder builder = new JobInfo.Builder(1,
					new ComponentName(context, JobPushService.class));
			builder.setPeriodic(intervalTime);
			builder.setPersisted(true);
			jobScheduler.schedule(builder.build());
		}
	}
}
