/*
 * Shows a grid of background choices and applies the picked one at once. PictureAdapter pairs the
 * titles with Constant.BackgroundImage. The index stored through LinsenaUtil paints the root
 * layout when the screen opens. A tap saves the position under a per-user key and reads the index
 * back to repaint the layout. It then reports the position to the caller as the result code.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class BackGround extends Activity {
    /**
     * The four titles pair by index with Constant.BackgroundImage, so a grid position is also the
     * stored background index.
     */
    private String[] titles = new String[] { "背景1","背景2","背景3","背景4"};
    private GridView gridView;

    private RelativeLayout Background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background);
        gridView = (GridView)findViewById(R.id.gridview);
        PictureAdapter p = new PictureAdapter(titles, Constant.BackgroundImage,BackGround.this);
        Background = (RelativeLayout) findViewById(R.id.Background);
        int bg = LinsenaUtil.GetBackGroundImageIndex(this);
        Background.setBackgroundResource(Constant.BackgroundImage[bg]);
        p.setForeColor(Color.BLACK);
        gridView.setAdapter(p);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The key includes the user name, so each user keeps a separate background choice.
                String keyUserBackGround = LinsenaUtil.getUserName()+"_BackGroundImage";
                LinsenaUtil.WriteIniInt(BackGround.this,keyUserBackGround,position);
                // Reading the index back, rather than using position directly, makes the layout
                // show exactly what was saved.
                int bg = LinsenaUtil.GetBackGroundImageIndex(BackGround.this);
                Background.setBackgroundResource(Constant.BackgroundImage[bg]);
                // The position travels as the result code, and the caller receives it in
                // onActivityResult when this screen finishes.
                setResult(position);
            }
        });
    }
}
