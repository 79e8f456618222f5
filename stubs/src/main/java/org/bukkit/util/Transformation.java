// Stand-in of Bukkit's Transformation (JOML vectors and rotations; the getters give the live objects), written for MrSellChests' host.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    private final Vector3f translation, scale;
    private final Quaternionf leftRotation, rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        // There are no null checks here, unlike Bukkit, whose constructor rejects a null argument.
        this.translation = translation;
        this.leftRotation = leftRotation;
        this.scale = scale;
        this.rightRotation = rightRotation;
    }

    /** Stand-in only: the identity a new display starts with. */
    public Transformation() {
        this(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    }

    public Vector3f getTranslation() { return translation; }
    public Quaternionf getLeftRotation() { return leftRotation; }
    public Vector3f getScale() { return scale; }
    public Quaternionf getRightRotation() { return rightRotation; }

    /** Stand-in only: a deep copy, as a display hands out and keeps. */
    public Transformation copy() {
        return new Transformation(new Vector3f(translation), new Quaternionf(leftRotation), new Vector3f(scale), new Quaternionf(rightRotation));
    }

    @Override
    public String toString() {
        return "Transformation{translation=" + translation + ", leftRotation=" + leftRotation + ", scale=" + scale + ", rightRotation=" + rightRotation + "}";
    }
}
