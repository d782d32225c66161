/*
 * Holds a width and height in pixels; equals(int, int) compares with raw dimensions and is
 * separate from Object.equals, which stays identity.
 */
package com.mm.params;

/**
 * Width and height in pixels.
 */
public class Resolution {
	private int width;
	private int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean equals(int width, int height) {
		return this.width == width && this.height == height;
	}
}
