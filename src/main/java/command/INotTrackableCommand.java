package command;

/**
 * Marker: the Dispatcher does not register such a command by request id.
 */
public interface INotTrackableCommand {
}
