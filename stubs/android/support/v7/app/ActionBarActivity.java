// Stand-in for the support library's ActionBarActivity, a Google library that no registry here
// serves: a plain Activity, whose platform action bar holds the options menu.
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
