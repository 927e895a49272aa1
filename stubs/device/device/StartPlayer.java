/*
 * The start of the program on the stand-in phone (not part of the tests): lays out a music folder
 * (-Dmusic=DIR, default the test MP3s), starts PlayerActivity as the launcher does, prints what
 * the screen shows once the service is ready and writes target/player.png.
 * Run: mvn -B test -Dtest=StartPlayer [-Dmusic=DIR]
 */
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import player.main.PlayerActivity;
import player.main.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		phone.addMusicFolder(new File(System.getProperty("music", "src/test/resources/music")));
		PlayerActivity activity = phone.start();
		TextView title = (TextView) activity.findViewById(R.id.title);
		for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
			Thread.sleep(50);
			phone.idle();
		}
		System.out.println("Title:  " + title.getText());
		System.out.println("Artist: " + ((TextView) activity.findViewById(R.id.artist)).getText());
		System.out.println("Album:  " + ((TextView) activity.findViewById(R.id.album)).getText());
		System.out.println("Button: " + ((Button) activity.findViewById(R.id.play_pause)).getText());

		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/player.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: target/player.png");
	}
}
