/*
 * Row-major 3x3 float matrix whose inverse supports only scale-and-translate matrices.
 */
package com.lordavia.doutu.util;

/**
 * Matrix3
 * 3*3的矩阵<br>
 * 以行优先的方式存储矩阵
 */
public class Matrix3 {

	private float[] values = new float[9];

	public Matrix3() {
	}

	public Matrix3(float[] values) {
		this();
		this.setValues(values);
	}

	/**
	 * Copies only as many values as the given array holds; more than nine values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setValues(float[] values) {
		int length = values.length;
		for (int i = 0; i < length; i++) {
			this.values[i] = values[i];
		}
	}

	public float[] getValues() {
		float[] temp = new float[9];
		System.arraycopy(this.values, 0, temp, 0, 9);
		return temp;
	}

	public Matrix3 copy() {
		return new Matrix3(getValues());
	}

	/**
	 * Treats the matrix as a 0 tx / 0 e ty / 0 0 1 and ignores the other entries. For example, a
	 * scale of 2 with a translate of 10 gives 0.5 and -5 on the first row.
	 */
	public Matrix3 invert() {

		Matrix3 returnMatrix = copy();
		float[] temp = returnMatrix.getValues();

		float a = temp[0];
		float e = temp[4];

		temp[0] = 1 / a;
		temp[1] = 0f;
		temp[2] = -1f * (this.values[2] / a);
		temp[3] = 0f;

		temp[4] = 1 / e;
		temp[5] = -1f * (this.values[5] / e);
		temp[6] = 0f;
		temp[7] = 0f;
		temp[8] = 1f;
		return new Matrix3(temp);
	}

}
