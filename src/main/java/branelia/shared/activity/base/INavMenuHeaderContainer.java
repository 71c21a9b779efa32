package branelia.shared.activity.base;

/**
 * Implementers only need to declare the type; it has no methods, so adding one would touch every
 * implementer.
 */
public interface INavMenuHeaderContainer {
	// This interface is just a mark
}
