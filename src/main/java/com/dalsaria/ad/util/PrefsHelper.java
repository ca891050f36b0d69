package com.dalsaria.ad.util;

import com.dalsaria.dangbeipaysdknew.support.SharedPrefs;

/**
 * Settings of the ad SDK, kept like the pay SDK's (static get/put on the prefs file share_data).
 */
public class PrefsHelper extends SharedPrefs {
}
