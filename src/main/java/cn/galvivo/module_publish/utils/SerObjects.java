/*
 * Wraps an android.graphics.Matrix so it can go through Java serialization: writeObject stores the
 * matrix as its nine float values, and readObject builds a new Matrix from them.
 */
package cn.galvivo.module_publish.utils;

import android.graphics.Matrix;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerObjects {

    public static class SerMatrix implements Serializable {
        private static final long serialVersionUID = -3006754024429736722L;
        private Matrix mMatrix;

        public SerMatrix(Matrix matrix) {
            mMatrix = matrix;
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            // Reads back the array writeObject wrote, then rebuilds a new Matrix from it.
            float[] matrixValues = (float[]) in.readObject();
            mMatrix = new Matrix();
            mMatrix.setValues(matrixValues);
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            // getValues fills the nine entries of the 3x3 matrix, so the array needs at least nine
            // slots.
            float[] matrixValues = new float[9];
            mMatrix.getValues(matrixValues);
            out.writeObject(matrixValues);
        }

        public Matrix getMatrix() {
            return mMatrix;
        }
    }
}
