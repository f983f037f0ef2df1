package com.solvefen.push.tool.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Does Android's part for the tests: hands each started NetworkRequest intent to the service, one at a time. */
public final class Services {
	private Services() {
	}

	/** Runs every NetworkRequest intent started so far, and those they start in turn; returns them in order. */
	public static List<Intent> runStarted(Application app) {
		NetworkRequest service = Robolectric.buildService(NetworkRequest.class).create().get();
		List<Intent> run = new ArrayList<Intent>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null
					&& NetworkRequest.class.getName().equals(intent.getComponent().getClassName())) {
				service.onHandleIntent(intent);
				run.add(intent);
			}
		}
		return run;
	}
}
