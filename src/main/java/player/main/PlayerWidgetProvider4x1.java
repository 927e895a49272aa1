package player.main;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The 4x1 home screen widget: title, artist, play state and the previous, play/pause and next
 * buttons. PlayerService redraws it through notifyChange.
 */
public class PlayerWidgetProvider4x1 extends AppWidgetProvider {

	private static PlayerWidgetProvider4x1 sInstance;

	public static synchronized PlayerWidgetProvider4x1 getInstance() {
		if (sInstance == null) {
			sInstance = new PlayerWidgetProvider4x1();
		}
		return sInstance;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, null));
		// a running service answers with the current song
		context.sendBroadcast(new Intent("UPDATE"));
	}

	/**
	 * Redraws every placed widget of this kind from the service; nothing when none is placed.
	 */
	public void notifyChange(PlayerService service, String what) {
		AppWidgetManager manager = AppWidgetManager.getInstance(service);
		int[] ids = manager.getAppWidgetIds(new ComponentName(service, getClass()));
		if (ids != null && ids.length > 0) {
			manager.updateAppWidget(ids, buildViews(service, service));
		}
	}

	protected int getLayout() {
		return R.layout.widget_4x1;
	}

	/**
	 * The views of one widget; without a service only the buttons are set.
	 */
	protected RemoteViews buildViews(Context context, PlayerService service) {
		RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
		if (service != null) {
			views.setTextViewText(R.id.widget_title, service.getTitle());
			views.setTextViewText(R.id.widget_artist, service.getArtist());
			views.setImageViewResource(R.id.widget_play,
					service.isPlaying() ? R.drawable.btn_widget_pause : R.drawable.btn_widget_play);
		} else {
			views.setImageViewResource(R.id.widget_play, R.drawable.btn_widget_play);
		}
		setCommand(context, views, R.id.widget_previous, PlayerService.CMD_PREVIOUS);
		setCommand(context, views, R.id.widget_play, PlayerService.CMD_PAUSE);
		setCommand(context, views, R.id.widget_next, PlayerService.CMD_NEXT);
		views.setOnClickPendingIntent(R.id.widget_info,
				PendingIntent.getActivity(context, 0, new Intent(context, PlayerActivity.class), 0));
		return views;
	}

	/**
	 * A tap on the view starts PlayerService with the command, as the notification's buttons do.
	 * Request code 1 keeps these apart from the notification's (code 0), which each song cancels.
	 */
	protected void setCommand(Context context, RemoteViews views, int view, String command) {
		Intent intent = new Intent(command, null, context, PlayerService.class);
		views.setOnClickPendingIntent(view, PendingIntent.getService(context, 1, intent, 0));
	}
}
