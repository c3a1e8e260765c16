package com.brarotra.sdk.internal.history;

import java.io.Serializable;

/**
 * One record of the {@link History}.
 */
public class Entry implements Serializable {
}
