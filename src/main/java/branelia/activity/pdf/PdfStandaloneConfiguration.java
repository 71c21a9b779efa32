package branelia.activity.pdf;

import control.Control;

import branelia.activity.config.ConfigurationActivity;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;

/**
 * General settings of the standalone probability lab, opened from the contract screen's menu. It
 * is the configuration screen without the navigation menu, so BACK returns to the lab.
 */
public class PdfStandaloneConfiguration extends ConfigurationActivity implements INavMenuConditionalHeaderContainer {
    @Override public boolean allowNavMenu() { return ! Control.standaloneProbLab(); }
}
