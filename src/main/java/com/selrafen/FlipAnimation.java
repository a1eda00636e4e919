package com.selrafen;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
public final class FlipAnimation extends Animation {
    private float fromDegrees;
    private float toDegrees;
    private float pivotX;
    private float pivotY;
    private Camera camera;

    /**
     * Creates a new 3D rotation.
     *
     * @param fromDegrees the start angle of the 3D rotation
     * @param toDegrees the end angle of the 3D rotation
     * @param pivotX the X center of the 3D rotation
     * @param pivotY the Y center of the 3D rotation
     */
    public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        float centerX = pivotX;
        float centerY = pivotY;
        Camera camera = this.camera;

        Matrix matrix = t.getMatrix();

        if (degrees <= -76.0F) {
            camera.save();
            camera.rotateY(-90f);
            camera.getMatrix(matrix);
            camera.restore();
        } else if (degrees >= 76.0F) {
            camera.save();
            camera.rotateY(90f);
            camera.getMatrix(matrix);
            camera.restore();
        } else {
            camera.save();
            camera.translate(0.0f, 0.0f, centerX);
            camera.rotateY(degrees);
            camera.translate(0.0f, 0.0f, -centerX);
            camera.getMatrix(matrix);
            camera.restore();
        }

        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
