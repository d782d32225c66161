// Stand-in for the player engine's local file camera (com.mm.Api.FileCamera): plays a recording
// file written by the engine (see Player for the file layout).
package com.mm.Api;

public class FileCamera extends Camera {
	public String filePath;

	public FileCamera(String filePath) {
		this.filePath = filePath;
	}
}
