package branelia.shared;

public final class R {
	public static boolean enabled;
}
