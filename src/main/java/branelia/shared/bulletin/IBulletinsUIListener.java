package branelia.shared.bulletin;

/**
 * Implemented by screens that show bulletin state; called on the UI thread when the bulletins or
 * their read state change.
 */
public interface IBulletinsUIListener {
	void onBulletinsUpdated(BulletinsMessageHandler handler);
}
