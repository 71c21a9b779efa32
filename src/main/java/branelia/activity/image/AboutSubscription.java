/*
 * Points the ad-image subscription at the ABOUT image source; getTorveNia returns a constant,
 * which suits the base constructor's call to it.
 */
package branelia.activity.image;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.torvenia.ATorveNia;

public class AboutSubscription extends BaseAdImageSubscription {

	public AboutSubscription(BaseSubscription.SubscriptionKey key) {
		super(key);
	}

	@Override
	protected ATorveNia getTorveNia() {
		return ATorveNia.ABOUT;
	}
}
