// Stand-in for the Airpush ad SDK, which is not rebuilt here: it takes the calls MainActivity
// makes and shows no ads.
package com.PyMol.sebvQ118365;

import android.content.Context;

public class Airpush {
	public Airpush(Context context) {
	}

	public void startPushNotification(boolean test) {
	}

	public void startSmartWallAd() {
	}

	public void startIconAd() {
	}
}
