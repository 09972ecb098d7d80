/*
 * Overrides getSDK so that RoN gets a new Sdk_english tied to this activity on each call.
 */
package weldavel;

import com.garrivo.ron.RoN;
import com.garrivo.ron.util.IChannelSDK;

/**
 * 英文渠道的启动Activity：把Sdk_english交给RoN
 */
public class RoN_english extends RoN {
	@Override
	protected IChannelSDK getSDK() {
		return new Sdk_english(this);
	}
}
