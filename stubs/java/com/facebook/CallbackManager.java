// Stand-in for the Facebook Android SDK (com.facebook), which is not served by any registry here
// and whose servers can't be reached. The stand-in's login opens no screen, so no activity result
// belongs to Facebook and onActivityResult only says so.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
