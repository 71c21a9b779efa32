package connect;

/** class descendants do not need to use ConnectionLogic for their messages */
public interface IDoNotNeedLoginMessage {
}
