/*
 * Offers two choices, each shown as an icon and a label. Tapping either element of the first pair
 * returns result code 10, the second pair 11, and closes the screen; leaving without a tap returns
 * 0.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valdalix.model.R;

public class ShareFriend extends Activity implements View.OnClickListener {
    private ImageView ivFriend, ivFriends;
    private TextView tvFriend, tvFriends;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharefriend);
        ivFriend = (ImageView) findViewById(R.id.mIcon0ImageView);
        ivFriends = (ImageView) findViewById(R.id.mIcon1ImageView);
        tvFriend = (TextView) findViewById(R.id.textview_home);
        tvFriends = (TextView) findViewById(R.id.textview_goods);
        tvFriend.setTextColor(Color.BLACK);
        tvFriends.setTextColor(Color.BLACK);
        ivFriend.setOnClickListener(this);
        ivFriends.setOnClickListener(this);
        tvFriend.setOnClickListener(this);
        tvFriends.setOnClickListener(this);
        // Tags carry the result codes; onClick casts each tag to Integer, so any view given this
        // listener needs an Integer tag.
        ivFriend.setTag(10);
        ivFriends.setTag(11);
        tvFriend.setTag(10);
        tvFriends.setTag(11);
        // Default result 0 for when the user backs out without choosing.
        this.setResult(0);
    }

    @Override
    public void onClick(View v) {
        Integer tag = (Integer) v.getTag();
        this.setResult(tag);
        finish();
    }
}
