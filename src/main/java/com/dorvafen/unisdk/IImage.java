/*
 * Image plugin calls: take a photo, download an image, and upload one from a path.
 */
package com.dorvafen.unisdk;

/**
 * Image plugin (type 11).
 */
public interface IImage extends IPlugin {
	void takePhoto(int heightRatio, int quality, int compress, boolean isOriginal);

	void downloadImage(String encodeString);

	void uploadImage(String imagePath);
}
