package h264.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in of the device's H.264 decoder library, which cannot be had here. It decodes nothing:
 * after h264Play each sendStream is taken as one frame, counted, and its number and size are drawn
 * into the picture that vv shows; h264Stop ends that.
 */
public class H264Android extends Activity {

	/**
	 * 播放时显示的视图
	 */
	protected FrameLayout main;

	/**
	 * 画面
	 */
	protected ImageView vv;

	private Bitmap image;

	private boolean playing = false;

	private int frameCount = 0;

	private long maxInterval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = new FrameLayout(this);
		vv = new ImageView(this);
		main.addView(vv);
		image = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
	}

	public void h264Play() {
		frameCount = 0;
		playing = true;
	}

	public void h264Stop() {
		playing = false;
	}

	public void sendStream(byte[] data) {
		if (!playing)
			return;
		frameCount++;
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.DKGRAY);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		canvas.drawText(frameCount + ": " + data.length + " bytes", 8, 72, paint);
		vv.post(new Runnable() {
			public void run() {
				vv.setImageBitmap(image);
			}
		});
		reviceFrame(String.valueOf(frameCount));
	}

	public int getFrameCount() {
		return frameCount;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setMaxInterval(long maxInterval) {
		this.maxInterval = maxInterval;
	}

	public void reviceFrame(String frameNumber) {
	}
}
