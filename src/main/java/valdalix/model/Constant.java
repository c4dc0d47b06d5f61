/*
 * Holds shared drawable arrays and label colors used across screens. Callers index these arrays
 * directly, for example Test picks a background by LinsenaUtil.GetBackGroundImageIndex, so any
 * index they compute must stay within the array's length.
 */
package valdalix.model;

import android.graphics.Color;

/**
 * 全局常量：功能图标、背景图片和标签颜色
 */
public class Constant {
	// 主界面十六个功能的图标，顺序与 MainDoor 的标题一致
	public static final int[] CategoryImage = new int[] { R.drawable.time01,
			R.drawable.time02, R.drawable.time03, R.drawable.time04,
			R.drawable.time05, R.drawable.time06, R.drawable.time07,
			R.drawable.time08, R.drawable.time09, R.drawable.time10,
			R.drawable.time11, R.drawable.time12, R.drawable.time13,
			R.drawable.time14, R.drawable.time15, R.drawable.time16 };

	// 背景1 到 背景4
	public static final int[] BackgroundImage = new int[] { R.drawable.lin1,
			R.drawable.lin2, R.drawable.lin3, R.drawable.lin4 };

	// 标签：未选中、选中的底色和文字颜色
	public static final int CandidateColor = Color.rgb(0xD8, 0xD8, 0xD8);
	public static final int SelectedColor = Color.rgb(0x7F, 0xB8, 0xE8);
	public static final int RelativeTextColor = Color.rgb(0x20, 0x20, 0x20);
}
