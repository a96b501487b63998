/*
 * Activity that loads a raw video resource, named by the VIDEO_NAME intent extra, into a VideoView
 * centred on a black full-window layout. The extra's extension is dropped to find the raw resource
 * id, which is turned into an android.resource URI for the view. The prepare and completion
 * listeners each call finish, and a native videoFinish method is declared alongside.
 */
package jp.cytatix.pocolondungeons.lib;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class GRVideoActivity extends Activity {
	VideoView video;

	private native int videoFinish();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// タイトルを非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// レイアウトの土台となるViewを作成
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);

		// 再生用ビューの作成
		video = new VideoView(this);

		// このViewがフォーカスを得られるようにする
		video.requestFocus();

		// 中央に配置
		RelativeLayout.LayoutParams lpVideo = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		video.setLayoutParams(lpVideo);
		
		// 再生ビューを追加
		layout.addView(video);
		
		//ビデオのパスを設定
		String vidoeName = this.getIntent().getStringExtra("VIDEO_NAME");
		// Everything from the first dot on is dropped, so "opening.mp4" becomes "opening". A name
		// with no dot makes indexOf return -1, and substring then throws.
		String videoBaseName = vidoeName.substring(0, vidoeName.indexOf("."));
		Resources res = this.getResources();
		// getIdentifier returns 0 when no raw resource has this name, which gives a URI ending in
		// "/0".
		int id = res.getIdentifier(videoBaseName, "raw", this.getPackageName());
		String uripath = "android.resource://" + this.getPackageName() + "/" + id;
		video.setVideoPath(uripath);
		Log.d("video", "uripath:" + uripath);

		// 再生を待たずにアクティビティを終了する
		finish();
		
		// ビデオ再生終了時に自動的にActivityを終了する
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Log.d("video", "video finish");
				video.setBackgroundColor(Color.WHITE);
				// アクティビティを終了させる
				finish();
			}
		});
		
		// ビデオビューの再生準備が終了したタイミングで、アクティビティを終了する
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				Log.d("video", "video start");
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
}
