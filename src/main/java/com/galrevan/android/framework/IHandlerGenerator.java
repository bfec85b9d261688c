/*
 * Commander passes each generator its five settings and registers every returned handler under its
 * identify.
 */
package com.galrevan.android.framework;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds handlers from the settings of one generator entry.
 */
public interface IHandlerGenerator {
	ArrayList<IFMHandler> generator(HashMap<String, String> nfo);
}
