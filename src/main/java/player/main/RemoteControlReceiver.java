package player.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Media buttons: a key press starts PlayerService with the matching command.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		String command;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			command = PlayerService.CMD_PAUSE;
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			command = PlayerService.CMD_NEXT;
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			command = PlayerService.CMD_PREVIOUS;
			break;
		default:
			return;
		}
		context.startService(new Intent(command, null, context, PlayerService.class));
	}
}
