package com.mm.audiotalk.target;

/**
 * Whom a talker talks to. The native talker is created from the JSON text of the target.
 */
public interface ITalkTarget {
	String toJsonString();
}
