/*
 * Turns system broadcasts into app-internal ones. The audio-becoming-noisy action (such as
 * headphones being unplugged) is rebroadcast as "noisy", and every other intent this receiver gets
 * is rebroadcast as "PHONECALL".
 */
package player.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

public class NoisyAudio extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
			Log.d("Mesage", "Unplug");
			constructIntentAction(context, "noisy");
		} else {
			Log.d("DEBUG", "phone call");
			constructIntentAction(context, "PHONECALL");
		}
	}

	private void constructIntentAction(Context context, String cmd) {
		Intent updateIntent = new Intent(cmd);
		// Only receivers registered at runtime get the rebroadcast.
		updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		context.sendBroadcast(updateIntent);
	}

}
