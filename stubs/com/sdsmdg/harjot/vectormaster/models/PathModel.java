// Stand-in for VectorMaster's PathModel: one named <path> of a vector drawable, in the drawable's bounds.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Matrix;
import android.graphics.Path;

public class PathModel {

    private final Path mOriginalPath;
    private final Path mPath;

    /** originalPath is in viewport units. */
    public PathModel(Path originalPath) {
        mOriginalPath = originalPath;
        mPath = new Path(originalPath);
    }

    /** Sets the path to the viewport path mapped by scaleMatrix. */
    public void scale(Matrix scaleMatrix) {
        mPath.set(mOriginalPath);
        mPath.transform(scaleMatrix);
    }

    public Path getPath() {
        return mPath;
    }
}
