package com.elvator.push;

/**
 * Alert level of a push message (JSON property "ma"); URGENT messages are marked "(重要)".
 */
public enum MessageAlert {
	URGENT
}
