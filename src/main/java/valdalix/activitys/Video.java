/*
 * Displays video from PlayService's shared player on a SurfaceView and offers playback controls.
 * The surface callbacks attach and detach the player's display. A Handler runnable polls
 * PlayService and MyApplication every 50 ms to update the file name, seek bar, times and play
 * icon. Buttons call PlayService's static controls and cycle MyApplication.PlayMode. The seek bar
 * listener stops polling while dragging and seeks on release.
 */
package valdalix.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import valdalix.model.FormatHelper;
import valdalix.model.MyApplication;
import valdalix.model.R;

/**
 * 视频界面：在 SurfaceView 上显示 PlayService 当前播放的文件，带进度条、播放模式、后退六秒、
 * 播放/暂停和下一个；点画面显示或隐藏控制栏。调用者以请求码 29 打开，返回后重新开始刷新
 */
public class Video extends Activity implements OnClickListener, SurfaceHolder.Callback {
	private SurfaceView surfaceView;
	private LinearLayout layoutPlay;
	private TextView tvOption, tvTotalTime;
	private ImageButton btnStart, btnBackward, btnForward, btnMode;
	private SeekBar pbDuration;
	private Handler handler;
	private Runnable runnable;
	private boolean isChangeSeekbarP = false;
	/**
	 * Icons indexed by MyApplication.PlayMode, which onClick keeps within 0 to 2.
	 */
	private int[] modes = new int[] {R.drawable.listcycle,R.drawable.singlecycle, R.drawable.random_play };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vedio1);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnClickListener(this);
		layoutPlay = (LinearLayout) findViewById(R.id.layoutPlay);
		tvOption = (TextView) findViewById(R.id.VideoOption);
		tvTotalTime = (TextView) findViewById(R.id.totalTime);
		btnStart = (ImageButton) findViewById(R.id.start);
		btnBackward = (ImageButton) findViewById(R.id.backward);
		btnForward = (ImageButton) findViewById(R.id.forward);
		btnMode = (ImageButton) findViewById(R.id.mode);
		// PlayMode must already be 0, 1 or 2 when the screen opens, or this lookup fails.
		btnMode.setImageResource(modes[MyApplication.PlayMode]);
		btnStart.setOnClickListener(this);
		btnBackward.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnMode.setOnClickListener(this);
		pbDuration = (SeekBar) findViewById(R.id.llProgress);
		pbDuration.setOnSeekBarChangeListener(new onSeekBarListener());

		handler = new Handler();
		// 每50毫秒刷新一次文件名、进度和播放按钮，拖动进度条时暂停刷新
		runnable = new Runnable() {
			public void run() {
				// Player reads are skipped while stopped, but the play icon is still refreshed on
				// every tick.
				if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
					tvOption.setText(PlayService.FileName);
					// The max is reset on every tick, so a new file's duration takes effect
					// without reopening the screen.
					pbDuration.setMax(PlayService.player.getDuration());
					pbDuration.setProgress(PlayService.player.getCurrentPosition());
					tvTotalTime.setText(FormatHelper.formatDuration(PlayService.player.getCurrentPosition())
							+ "/" + FormatHelper.formatDuration(PlayService.player.getDuration()));
				}
				// Reschedules itself, so polling continues until onDestroy or a seek drag removes
				// it.
				handler.postDelayed(this, 50);
				btnStart.setImageResource(MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING ? R.drawable.linsena_pause : R.drawable.linsena_play);
			}
		};
		handler.postDelayed(runnable, 50);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surfaceView:// 显示或隐藏控制栏
			// The new state is chosen from the control bar's current visibility, and the file name
			// follows the same state.
			int visibility = layoutPlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			layoutPlay.setVisibility(visibility);
			tvOption.setVisibility(visibility);
			break;
		case R.id.start:
			// Playing pauses and paused resumes; any other status starts the item at
			// MyApplication.musicPosition.
			if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)
				PlayService.pause();
			else if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE)
				PlayService.goon();
			else
				PlayService.playMusic(MyApplication.musicPosition);
			break;
		case R.id.backward:
			PlayService.playPrior6s();
			break;
		case R.id.forward:
			// Skipped when the play list is empty.
			if (MyApplication.getPlayMusicList().size() > 0)
				PlayService.playNext(1);
			break;
		case R.id.mode:
			// Cycles 0, 1, 2 and back to 0, matching the order of the modes icon array.
			MyApplication.PlayMode = (MyApplication.PlayMode + 1) % 3;
			btnMode.setImageResource(modes[MyApplication.PlayMode]);
			break;
		default:
			break;
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The player can render only once this surface exists, so the display is attached here
		// rather than in onCreate.
		PlayService.player.setDisplay(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	// 画面消失后只放声音
	public void surfaceDestroyed(SurfaceHolder holder) {
		PlayService.player.setDisplay(null);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending poll so it stops touching this activity's views after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private class onSeekBarListener implements OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Polling stops only when something is loaded, so the runnable cannot move the thumb
			// during a drag. With status stopped, a drag has no effect on playback.
			if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
				handler.removeCallbacks(runnable);
				isChangeSeekbarP = true;
			}
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isChangeSeekbarP) {
				// Progress was set from getCurrentPosition in milliseconds, so it goes straight to
				// seekTo.
				PlayService.player.seekTo(seekBar.getProgress());
				// Restarts polling at once rather than after the usual 50 ms.
				handler.post(runnable);
				isChangeSeekbarP = false;
			}
		}
	}
}
