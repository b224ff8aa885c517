package app.common.broadcast.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process broadcast of (action, code, bundle) notifications. A notification goes to every receiver
 * registered with a filter that matches its action, on the main thread, after the send returns. Receivers
 * always get a Bundle (an empty one when the sender gave none).
 * The many send names are the ones the callers use; each is send(action, code[, bundle]).
 */
public class LocalBroadcast {
	private static final String EXTRA_CODE = "local_broadcast_code";
	private static final String EXTRA_BUNDLE = "local_broadcast_bundle";

	/** Receives the notifications of a registered receiver. */
	public interface Listener {
		void onReceive(String action, int code, Bundle bundle);
	}

	public interface Receiver extends Listener {
	}

	public interface NotifyReceiver extends Listener {
	}

	public interface BroadcastListener extends Listener {
	}

	private static class Entry {
		final BroadcastReceiver receiver;
		final IntentFilter filter;

		Entry(BroadcastReceiver receiver, IntentFilter filter) {
			this.receiver = receiver;
			this.filter = filter;
		}
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Entry> mEntries = new ArrayList<Entry>();

	public LocalBroadcast(Context context) {
		mContext = context;
	}

	public BroadcastReceiver createReceiver(final Listener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
				listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_CODE, 0),
						bundle == null ? new Bundle() : bundle);
			}
		};
	}

	public BroadcastReceiver newReceiver(Listener listener) {
		return createReceiver(listener);
	}

	public BroadcastReceiver attach(Listener listener) {
		return createReceiver(listener);
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null || filter == null) {
			return;
		}
		synchronized (mEntries) {
			mEntries.add(new Entry(receiver, filter));
		}
	}

	public void register(BroadcastReceiver receiver, IntentFilter filter) {
		registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		synchronized (mEntries) {
			for (int i = mEntries.size() - 1; i >= 0; i--) {
				if (mEntries.get(i).receiver == receiver) {
					mEntries.remove(i);
				}
			}
		}
	}

	public void unregister(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	public void send(String action, int code, Bundle bundle) {
		final Intent intent = new Intent(action);
		intent.putExtra(EXTRA_CODE, code);
		if (bundle != null) {
			intent.putExtra(EXTRA_BUNDLE, bundle);
		}
		final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
		synchronized (mEntries) {
			for (Entry e : mEntries) {
				if (e.filter.hasAction(action)) {
					targets.add(e.receiver);
				}
			}
		}
		if (targets.isEmpty()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BroadcastReceiver r : targets) {
					r.onReceive(mContext, intent);
				}
			}
		});
	}

	public void send(String action, int code) {
		send(action, code, null);
	}

	public void sendNotify(String action, int code) { send(action, code, null); }
	public void sendNotification(String action, int code) { send(action, code, null); }
	public void sendBroadcast(String action, int code) { send(action, code, null); }
	public void sendAction(String action, int code) { send(action, code, null); }
	public void sendEvent(String action, int code) { send(action, code, null); }
	public void notifyAction(String action, int code) { send(action, code, null); }
	public void postAction(String action, int code) { send(action, code, null); }
	public void broadcastStatus(String action, int code) { send(action, code, null); }
	public void c(String action, int code) { send(action, code, null); }

	public void sendNotifyWithData(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendNotifyWithBundle(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendBroadcast(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendBroadcastWithData(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendBroadcastWithBundle(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendActionWithBundle(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void sendEventWithData(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void notifyActionWithData(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void broadcast(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void post(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void dispatch(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void notify(String action, int code, Bundle bundle) { send(action, code, bundle); }
	public void d(String action, int code, Bundle bundle) { send(action, code, bundle); }
}
