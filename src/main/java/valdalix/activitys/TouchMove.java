package valdalix.activitys;

import android.app.Activity;
import android.os.Bundle;

/**
 * 透明的中转界面：立即结束，把调用者给的 ResultCode 作为结果返回，
 * 调用者在 onActivityResult 中按请求码（菜单项、滑动 81/82、难度 83）处理
 */
public class TouchMove extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(getIntent().getIntExtra("ResultCode", -1));
		finish();
	}
}
