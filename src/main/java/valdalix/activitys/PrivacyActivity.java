/*
 * Shows the privacy text. The raw privacy resource is written out as privacy.txt under
 * Main.APP_PATH, that file is read back as a string, and the text is shown in black at size 18
 * over the background image the user chose.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class PrivacyActivity extends Activity {

	private String sText = "";

	private TextView tvLrc;
	private LinearLayout linearLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_layout);

		// The text is read from the file rather than the resource, so this copy must finish before
		// readString3 below.
		StoreFile.CreateNoteBook(Main.APP_PATH, "privacy.txt", R.raw.privacy);
		
		File txtFile=new File(Main.APP_PATH + "privacy.txt");
		// Only asks for the copy to be removed when the VM exits; the file is still read on the
		// next line.
		txtFile.deleteOnExit();
		
		sText= StoreFile.readString3(Main.APP_PATH + "privacy.txt");
		tvLrc = (TextView) findViewById(R.id.tvLyric);
		tvLrc.setTextColor(Color.BLACK);
		tvLrc.setTextSize(18);
		linearLayout = (LinearLayout) findViewById(R.id.backgroundListeningDetail);
		// GetBackGroundImageIndex must return a valid index into Constant.BackgroundImage, or this
		// lookup throws.
		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		tvLrc.setText(sText);
	
	}

}
