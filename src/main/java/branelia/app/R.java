package branelia.app;

public final class R {
}
