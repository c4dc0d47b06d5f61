/*
 * Lists book categories from stored JSON as a tappable grid and opens SelectedBooks for the chosen
 * one. InitialInterface reads the "LinsenaCategoryJsonItem" array and builds parallel label and
 * icon arrays for PictureAdapter. A click then sends a one-based category ID.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCategory extends Activity {
    public static final int CONTENT_TYPE_Harvest = 110;
    public static final int CONTENT_TYPE_Demand = 120;
    public static final int CONTENT_TYPE_Feedback = 130;
    public static final int CONTENT_TYPE_SysMessage = 150;
    public static final int CONTENT_TYPE_Help = 160;
    public static int MobileDirValueLength;
    private GridView gridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_category);

        // Permits all work on the main thread, so disk or network access made from these calls is
        // not stopped by the platform's default thread policy.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        InitialInterface();
    }

    private void InitialInterface() {
        try {
            JSONArray objSub = LinsenaUtil.ReadJsonArray("LinsenaCategoryJsonItem");
            // Both arrays are sized to the JSON array, so index i in each refers to the same
            // category, and every tile gets the same book icon.
            String[] sCategory = new String[objSub.length()];
            int[] displayImage = new int[objSub.length()];

            for (int i = 0; i < objSub.length(); i++) {
                JSONObject obj = objSub.getJSONObject(i);
                sCategory[i] = obj.getString("Category_Desc");
                displayImage[i] = R.drawable.book;
            }

            gridView = (GridView) findViewById(R.id.gridview);
            PictureAdapter p = new PictureAdapter(sCategory, displayImage,BookCategory.this);
            p.setForeColor(Color.BLACK);
            gridView.setAdapter(p);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Intent intent = new Intent();
                    // The ID comes from grid order, not from a field of the JSON object. Position
                    // 0 sends CategoryID 1, position 2 sends 3.
                    intent.putExtra("CategoryID", position + 1);
                    // Mode 5 is the same value Center sends when it opens SelectedBooks for a
                    // first pick of books.
                    intent.putExtra("GetBooksType", 5);
                    intent.setClass(BookCategory.this, SelectedBooks.class);
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
