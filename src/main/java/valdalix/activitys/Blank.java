/*
 * Shows a full-screen layout painted with the user's saved background, and any tap on it closes
 * the screen.
 */
package valdalix.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class Blank extends Activity implements View.OnClickListener {
    RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank);

        layout = (RelativeLayout) findViewById(R.id.SettingLayoutB);
        // The whole layout is the click target, so a tap anywhere reaches onClick and finishes the
        // activity.
        layout.setOnClickListener(this);

        int bg = LinsenaUtil.GetBackGroundImageIndex(this);
        layout.setBackgroundResource(Constant.BackgroundImage[bg]);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
