package com.ralvatix.core;

import java.util.ArrayList;

/**
 * Request parameters: name and value pairs, as GPNetwork sends them.
 */
public class GPRequestParams extends ArrayList<GPNetwork.NameValuePairEx> {
}
