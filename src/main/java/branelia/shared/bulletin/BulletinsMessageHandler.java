package branelia.shared.bulletin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import notify.IBulletinsListener;
import notify.NotifyBulletinMessage;

import branelia.shared.R;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.UserPersistentStorage;

import utils.ArrayList;
import utils.S;

/**
 * Keeps the bulletins received in this session, in arrival order, with a current position for the
 * bulletins dialog. Read state comes from ReadBulletinsData in the user storage and is saved there
 * whenever a bulletin is read for the first time. The header indicator shows while any bulletin is
 * unread, and an unread popup bulletin opens the dialog at once.
 */
public class BulletinsMessageHandler implements IBulletinsListener {
	private final StatefullSubscription<?> m_subscription;
	private final ArrayList m_bulletins = new ArrayList();
	private ReadBulletinsData m_readData = new ReadBulletinsData(null);
	private int m_currentInd;
	private BulletinDetailsDialog m_dialog;

	public BulletinsMessageHandler(StatefullSubscription<?> subscription) {
		m_subscription = subscription;
	}

	/** Called on the connection thread. A bulletin with a known server ID replaces the older copy. */
	@Override
	public void bulletinNotify(NotifyBulletinMessage bulletin) {
		boolean showPopup;
		synchronized (m_bulletins) {
			int ind = indexOf(bulletin);
			if (ind >= 0) {
				m_bulletins.set(ind, bulletin);
			} else {
				m_bulletins.add(bulletin);
			}
			showPopup = bulletin.isPopup() && m_readData.unread(bulletin);
		}
		S.log("Bulletins: received " + bulletin, true);
		notifyUI();
		final Activity activity = m_subscription.activity();
		if (showPopup && activity != null && m_dialog == null) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					activity.showDialog(SharedDialogId.BULLETINS);
				}
			});
		}
	}

	private int indexOf(NotifyBulletinMessage bulletin) {
		if (bulletin.hasValidMsgId()) {
			for (int i = 0; i < m_bulletins.size(); i++) {
				NotifyBulletinMessage b = (NotifyBulletinMessage) m_bulletins.get(i);
				if (b.hasValidMsgId() && b.serverId().equals(bulletin.serverId())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * @param shiftToUnreadBulletin moves the position to the first unread bulletin, if there is one
	 * @return the bulletin at the current position, or null when there are none
	 */
	public NotifyBulletinMessage currentBulletin(boolean shiftToUnreadBulletin) {
		synchronized (m_bulletins) {
			int size = m_bulletins.size();
			if (size == 0) {
				return null;
			}
			if (shiftToUnreadBulletin) {
				for (int i = 0; i < size; i++) {
					if (m_readData.unread((NotifyBulletinMessage) m_bulletins.get(i))) {
						m_currentInd = i;
						break;
					}
				}
			}
			m_currentInd = Math.max(0, Math.min(m_currentInd, size - 1));
			return (NotifyBulletinMessage) m_bulletins.get(m_currentInd);
		}
	}

	/** The first read of a bulletin is saved, acknowledged to the server and shown in the UI. */
	public void markAsRead(NotifyBulletinMessage m) {
		boolean changed;
		synchronized (m_bulletins) {
			changed = m_readData.markAsRead(m);
		}
		if (changed) {
			IUserPersistentStorage storage = UserPersistentStorage.instance();
			if (storage != null) {
				storage.saveLastReadBulletins(m_readData);
			}
			NotifyBulletinMessage.sendBulletinAckedMessage(m);
			notifyUI();
		}
	}

	public boolean hasNextBulletin() {
		synchronized (m_bulletins) {
			return m_currentInd < m_bulletins.size() - 1;
		}
	}

	public boolean hasPrevtBulletin() {
		synchronized (m_bulletins) {
			return m_currentInd > 0 && m_bulletins.size() > 0;
		}
	}

	public int bulletinsCount() {
		return m_bulletins.size();
	}

	public int currentBulletinInd() {
		return m_currentInd;
	}

	public boolean hasBulletins() {
		return m_bulletins.size() > 0;
	}

	private boolean hasUnreadBulletins() {
		synchronized (m_bulletins) {
			for (int i = 0; i < m_bulletins.size(); i++) {
				if (m_readData.unread((NotifyBulletinMessage) m_bulletins.get(i))) {
					return true;
				}
			}
			return false;
		}
	}

	/** Shows the header indicator of the bound activity while bulletins are unread, hides it otherwise. */
	public void startStopNotifyIfNeeded() {
		final Activity activity = m_subscription.activity();
		if (activity == null) {
			return;
		}
		final boolean notify = hasUnreadBulletins();
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				View indicator = activity.findViewById(R.id.bulletin_indicator);
				if (indicator == null) {
					return;
				}
				indicator.setVisibility(notify ? View.VISIBLE : View.GONE);
				indicator.setOnClickListener(!notify ? null : new View.OnClickListener() {
					@Override public void onClick(View v) {
						activity.showDialog(SharedDialogId.BULLETINS);
					}
				});
				Drawable bg = indicator.getBackground();
				if (bg instanceof AnimationDrawable) {
					if (notify) {
						((AnimationDrawable) bg).start();
					} else {
						((AnimationDrawable) bg).stop();
					}
				}
			}
		});
	}

	/** Creates the dialog for dialog id SharedDialogId.BULLETINS, opened on the first unread bulletin. */
	public Dialog createDialog(final Activity a) {
		m_dialog = new BulletinDetailsDialog(a, this,
			new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) {
					BulletinDetailsDialog shown = m_dialog;
					m_dialog = null;
					if (shown != null) {
						shown.destroy();
					}
					// Removed so the next showDialog builds a dialog with the current bulletins.
					a.removeDialog(SharedDialogId.BULLETINS);
					startStopNotifyIfNeeded();
				}
			},
			new View.OnClickListener() {
				@Override public void onClick(View v) { step(1); }
			},
			new View.OnClickListener() {
				@Override public void onClick(View v) { step(-1); }
			},
			new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (m_dialog != null) {
						m_dialog.dismiss();
					}
				}
			},
			true);
		return m_dialog;
	}

	private void step(int delta) {
		synchronized (m_bulletins) {
			if (delta > 0 ? hasNextBulletin() : hasPrevtBulletin()) {
				m_currentInd += delta;
			}
		}
		if (m_dialog != null) {
			m_dialog.updateFromBulletinHandler(currentBulletin(false));
		}
	}

	/** Loads the read state of the logged-in user. */
	public void readBulletinsFromPersistent() {
		IUserPersistentStorage storage = UserPersistentStorage.instance();
		ReadBulletinsData data = storage != null ? storage.readBulletinData() : null;
		synchronized (m_bulletins) {
			m_readData = data != null ? data : new ReadBulletinsData(null);
		}
		notifyUI();
	}

	/**
	 * Forgets the read popups that the server no longer sends, saves the read state and drops the
	 * session's bulletins.
	 */
	public void onLogout() {
		synchronized (m_bulletins) {
			m_readData.cleanUpReadPopups(m_bulletins);
			IUserPersistentStorage storage = UserPersistentStorage.instance();
			if (storage != null) {
				storage.saveLastReadBulletins(m_readData);
			}
			m_bulletins.clear();
			m_currentInd = 0;
		}
		final Activity activity = m_subscription.activity();
		if (activity != null && m_dialog != null) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (m_dialog != null) {
						m_dialog.dismiss();
					}
				}
			});
		}
		notifyUI();
	}

	private void notifyUI() {
		startStopNotifyIfNeeded();
		final Activity activity = m_subscription.activity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (activity instanceof IBulletinsUIListener) {
						((IBulletinsUIListener) activity).onBulletinsUpdated(BulletinsMessageHandler.this);
					}
					if (m_dialog != null) {
						m_dialog.updateFromBulletinHandler(null);
					}
				}
			});
		}
	}
}
