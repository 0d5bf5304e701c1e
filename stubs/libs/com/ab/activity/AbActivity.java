// Stand-in for AndBase's AbActivity: the app's screens extend it and use nothing of its own.
package com.ab.activity;

import android.app.Activity;

public class AbActivity extends Activity {
}
