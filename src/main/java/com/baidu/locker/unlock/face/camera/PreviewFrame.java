/*
 * Carries one camera frame's bytes with its width, height, rotation and mirror values; the
 * constructor stores the array reference without copying it.
 */
package com.baidu.locker.unlock.face.camera;

final public class PreviewFrame {
	public byte[] data; //帧数据
	public int width;   //帧宽度
	public int height;  //帧高度

	public int rotation = 0;
	public int mirror = 0;

	public PreviewFrame(byte[] data, int width, int height, int rotation, int mirror) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
		this.mirror = mirror;
	}
}
