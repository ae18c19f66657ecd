/*
 * Stand-in for libGDX's native half (no Arm build exists): Matrix4's natives the game reaches,
 * done in Java on column-major 4x4 matrices.
 */
package device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Matrix4.class, callNativeMethodsByDefault = true)
public class ShadowMatrix4 {
	/** mata = mata x matb */
	@Implementation
	protected static void mul(float[] mata, float[] matb) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++)
				for (int k = 0; k < 4; k++)
					product[row + 4 * col] += mata[row + 4 * k] * matb[k + 4 * col];
		System.arraycopy(product, 0, mata, 0, 16);
	}

	@Implementation
	protected static boolean inv(float[] values) {
		Matrix4 matrix = new Matrix4(values);
		if (matrix.det() == 0)
			return false;
		System.arraycopy(matrix.inv().val, 0, values, 0, 16);
		return true;
	}

	/** Projects each vector (x, y, z) through mat, dividing by w. */
	@Implementation
	protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		for (int i = 0, v = offset; i < numVecs; i++, v += stride) {
			float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
			float w = x * mat[3] + y * mat[7] + z * mat[11] + mat[15];
			for (int row = 0; row < 3; row++)
				vecs[v + row] = (x * mat[row] + y * mat[row + 4] + z * mat[row + 8] + mat[row + 12]) / w;
		}
	}
}
