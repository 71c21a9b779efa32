package command;

/**
 * Marker: the Dispatcher keeps such a command registered after a reply.
 */
public interface IContinuousCommand {

    /**
     * A continuous command that the Dispatcher unregisters once finished() is true.
     */
    public interface IFinalableContinuousCommand extends IContinuousCommand {
        boolean finished();
    }
}
