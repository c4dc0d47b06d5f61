package valdalix.activitys;

import android.app.Activity;
import android.os.Bundle;

public class Video extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
