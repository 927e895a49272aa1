package player.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import player.Utils.Utils;

/**
 * The 4x2 home screen widget: the 4x1 widget with the album, its art and the repeat and shuffle
 * buttons.
 */
public class PlayerWidgetProvider4x2 extends PlayerWidgetProvider4x1 {

	private static PlayerWidgetProvider4x2 sInstance;

	public static synchronized PlayerWidgetProvider4x2 getInstance() {
		if (sInstance == null) {
			sInstance = new PlayerWidgetProvider4x2();
		}
		return sInstance;
	}

	@Override
	protected int getLayout() {
		return R.layout.widget_4x2;
	}

	@Override
	protected RemoteViews buildViews(Context context, PlayerService service) {
		RemoteViews views = super.buildViews(context, service);
		Bitmap art = null;
		if (service != null) {
			views.setTextViewText(R.id.widget_album, service.getAlbum());
			views.setTextViewText(R.id.widget_repeat,
					context.getString(service.getRepeat() ? R.string.repeat_on : R.string.repeat_off));
			views.setTextViewText(R.id.widget_shuffle,
					context.getString(service.getShuffle() ? R.string.shuffle_on : R.string.shuffle_off));
			art = Utils.getSongImage(context, service.getSongId(), service.getAlbumId());
		}
		if (art != null) {
			views.setImageViewBitmap(R.id.widget_art, art);
		} else {
			views.setImageViewResource(R.id.widget_art, R.drawable.adele);
		}
		setCommand(context, views, R.id.widget_repeat, PlayerService.CMD_REPEAT);
		setCommand(context, views, R.id.widget_shuffle, PlayerService.CMD_SHUFFLE);
		return views;
	}
}
