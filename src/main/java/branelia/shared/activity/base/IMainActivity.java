package branelia.shared.activity.base;

/**
 * Marks activity as main for application.
 */
public interface IMainActivity {
}
