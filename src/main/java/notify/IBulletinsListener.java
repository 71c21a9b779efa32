/*
 * Callback through which a bulletin message is handed to an interested listener.
 */
package notify;

public interface IBulletinsListener {
    
    void bulletinNotify(NotifyBulletinMessage bulletin);

}
